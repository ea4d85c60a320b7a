// Stand-in for the service that receives the events: answers 202 to each POST.
package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.function.Consumer;

public final class EventReceiver {

    public static void main(String[] args) throws IOException {
        start(8080, System.out::println);
    }

    public static HttpServer start(int port, Consumer<String> bodies) throws IOException {
        var server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", exchange -> {
            bodies.accept(new String(exchange.getRequestBody().readAllBytes()));
            exchange.sendResponseHeaders(202, -1);
        });
        server.start();
        return server;
    }
}
