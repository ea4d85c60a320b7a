/*
 * Posts each CloudEvent as structured JSON to one HTTP endpoint from a single background thread,
 * so publish returns at once and sends happen one at a time. A send that fails because of its
 * status, an I/O error or an interrupt is logged with the event id and dropped without retry.
 * close lets queued sends drain for a bounded time.
 */
package games.dmg.spigotevents.delivery;

import io.cloudevents.CloudEvent;
import io.cloudevents.jackson.JsonFormat;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse.BodyHandlers;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

/** Sends off the server thread, in publish order. */
public final class EventPipeline {
    private final HttpClient client = HttpClient.newHttpClient();
    private final ExecutorService sender = Executors.newSingleThreadExecutor();
    private final URI endpoint;
    private final Logger logger;

    public EventPipeline(URI endpoint, Logger logger) {
        this.endpoint = endpoint;
        this.logger = logger;
    }

    public void publish(CloudEvent event) {
        sender.execute(() -> send(event));
    }

    private void send(CloudEvent event) {
        try {
            int status = client.send(HttpRequest.newBuilder(endpoint).header("Content-Type", JsonFormat.CONTENT_TYPE)
                .POST(HttpRequest.BodyPublishers.ofByteArray(new JsonFormat().serialize(event))).build(),
                BodyHandlers.discarding()).statusCode();
            // Integer division groups codes by hundreds: 202 gives 2 and passes, while 404 gives 4
            // and is thrown, to be logged below.
            if (status / 100 != 2) {
                throw new IOException("HTTP " + status);
            }
        } catch (IOException | InterruptedException e) {
            logger.warning("Event " + event.getId() + " not sent: " + e);
        }
    }

    public void close() {
        sender.shutdown();
        try {
            // If sends are still queued after five seconds, close returns anyway.
            sender.awaitTermination(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
