/*
 * Turns a player and a data map into a CloudEvents 1.0 event with a random UUID id, the current
 * time, the configured source, the player's UUID as subject and the name as the playername
 * extension; the map becomes JSON bytes through one shared Jackson mapper.
 */
package games.dmg.spigotevents.event;

import com.fasterxml.jackson.databind.ObjectMapper;

import io.cloudevents.CloudEvent;
import io.cloudevents.core.builder.CloudEventBuilder;

import java.io.IOException;
import java.net.URI;
import java.time.OffsetDateTime;
import java.util.Map;
import java.util.UUID;

public final class CloudEventFactory {
    private static final ObjectMapper MAPPER = new ObjectMapper();

    private final URI source;

    public CloudEventFactory(URI source) {
        this.source = source;
    }

    public CloudEvent create(String type, PlayerIdentity player, Map<String, ?> data) {
        try {
            return CloudEventBuilder.v1().withId(UUID.randomUUID().toString()).withSource(source).withType(type)
                .withTime(OffsetDateTime.now()).withSubject(player.id().toString()).withExtension("playername", player.name())
                .withData("application/json", MAPPER.writeValueAsBytes(data)).build();
        } catch (IOException e) {
            // A map Jackson cannot write surfaces unchecked.
            throw new IllegalArgumentException(e);
        }
    }
}
