package games.dmg.spigotevents.stats;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import games.dmg.spigotevents.delivery.EventPipeline;
import games.dmg.spigotevents.event.CloudEventFactory;

import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.block.Biome;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.EventReceiver;
import stubs.StandInServer;

/** Closing a pipeline waits until its events are received. */
class SpigotEventsTest {
    /**
     * Synchronized, since the receiver's handler thread appends while the test thread reads.
     */
    private final List<String> received = new Vector<>();
    private final HttpServer receiver = EventReceiver.start(0, received::add);
    private final URI endpoint = URI.create("http://localhost:" + receiver.getAddress().getPort());
    private final Logger logger = Logger.getAnonymousLogger();
    private final EventPipeline pipeline = new EventPipeline(endpoint, logger);
    /**
     * A 50-byte bound is small enough that the two block and the two item statistics each land in
     * separate parts.
     */
    private final PlayerSnapshotCollector collector = new PlayerSnapshotCollector(new CloudEventFactory(endpoint), pipeline, 50);
    private final Server server = new Server();
    private final Player alex = server.join("Alex", Biome.PLAINS);

    SpigotEventsTest() throws Exception {
    }

    @Test
    void locationEventDescribesThePlayer() {
        collector.captureLocation(alex);
        pipeline.close();
        // The regex removes everything up to and including the source attribute, and the time,
        // leaving only fields that are the same on every run.
        assertEquals("""
            "type":"player.location","datacontenttype":"application/json","subject":"%s","playername":"Alex","data":\
            {"world_id":"%s","world_name":"world","x":10.0,"y":64.0,"z":-5.0,"yaw":90.0,"pitch":0.0,"game_mode":"survival",\
            "biome":"minecraft:plains"}}""".formatted(alex.getUniqueId(), alex.getLocation().getWorld().getUID()),
            received.get(0).replaceAll(".*\"source\":\"[^\"]*\",|\"time\":\"[^\"]*\",", ""));
    }

    @Test
    void statisticsArriveInBoundedPartsOfEachCategory() {
        var capture = collector.beginStatistics(alex);
        // The first process call sits in the loop condition, so calls counts every call: four
        // false results, then true.
        int calls = 1;
        while (!capture.process(alex, 2)) {
            calls++;
        }
        assertEquals(5, calls);
        assertTrue(capture.process(alex, 2));
        pipeline.close();
        // All parts share one snapshot id, so the 40 characters after snapshot_id agree across
        // every body.
        assertEquals(1, received.stream().map(body -> body.replaceAll(".*snapshot_id(.{40}).*", "$1")).distinct().count());
        // Zero values are sent too; WATER appears only under blocks and DIAMOND only under items,
        // following the stub's isBlock and isItem.
        assertEquals("""
            untyped 1/1 {"jump":42}
            block 1/2 {"mine_block/stone":7}
            block 2/2 {"mine_block/water":0}
            item 1/2 {"use_item/stone":0}
            item 2/2 {"use_item/diamond":0}
            entity 1/1 {"kill_entity/zombie":0}""", String.join("\n", received).replace("minecraft:", "")
                .replaceAll(".*\"category\":\"(\\w+)\",\"part\":(.),\"parts\":(.),\"statistics\":(.*)}}", "$1 $2/$3 $4"));
        // Processing a capture with a player other than its own must throw.
        assertThrows(IllegalArgumentException.class, () -> collector.beginStatistics(alex).process(server.join("Steve", Biome.PLAINS), 1));
    }

    @Test
    void chunksKeepOrderWithinTheBound() {
        // {"a":1,"b":2} is 13 bytes, {"c":3,"d":44} 14
        var entries = new TreeMap<>(Map.of("a", 1, "b", 2, "c", 3, "d", 44, "oversized", 5));
        // Tracing chunk: a and b cost 6 each plus the brace, 13 in all; c opens a new map at 7;
        // adding d's 7 would make 14, so d opens another; oversized costs 14 and, too big even
        // alone, still gets its own map.
        assertEquals("[{a=1, b=2}, {c=3}, {d=44}, {oversized=5}]", MapChunker.chunk(entries, 13).toString());
        assertEquals(List.of(), MapChunker.chunk(Map.of(), 13));
    }

    @Test
    void pluginSnapshotsOnlinePlayersAndDropsThoseWhoLeave(@TempDir Path plugins) throws Exception {
        Files.writeString(Files.createDirectories(plugins.resolve("SpigotEvents")).resolve("config.yml"), """
            endpoint: %s
            source: /test
            snapshot-interval-ticks: 1200
            statistic-operations-per-tick: 1
            statistic-chunk-bytes: 1000""".formatted(endpoint));
        var plugin = StandInServer.load(server, plugins);
        // Steve joins after enable but before the first tick, and CUSTOM has no namespaced key, so
        // his biome goes out as the bare name.
        var steve = server.join("Steve", Biome.CUSTOM);
        for (int tick = 0; tick < 20; tick++) {
            // With a 1200-tick interval the snapshot task runs only at tick 0 here, sending one
            // location per player; removing Steve at tick 3 makes the per-tick task drop his
            // capture.
            if (tick == 3) {
                server.players.remove(steve.getUniqueId());
            }
            server.tick();
        }
        plugin.onDisable();
        assertEquals(6, received.size());
        assertEquals(1, received.stream().filter(body -> body.endsWith("\"biome\":\"CUSTOM\"}}")).count());
        assertEquals(4, received.stream().filter(body -> body.contains("player.statistics")).count());
    }

    @Test
    void failedPostIsLoggedAndDropped() {
        receiver.stop(0);
        // The filter stores the warning text in received and returns false, so the record itself
        // is not printed.
        logger.setFilter(record -> !received.add(record.getMessage()));
        collector.captureLocation(alex);
        pipeline.close();
        assertEquals(1, received.size()); // the warning
    }
}
