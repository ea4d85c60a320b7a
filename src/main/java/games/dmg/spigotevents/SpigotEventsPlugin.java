/*
 * Turns server ticks into outgoing player events: config supplies the endpoint, event source and
 * tuning numbers, one EventPipeline carries every event, and two repeating scheduler tasks feed it
 * through a single PlayerSnapshotCollector. The captures map, keyed by player UUID, is shared by
 * both tasks and holds at most one statistics capture per player.
 */
package games.dmg.spigotevents;

import games.dmg.spigotevents.delivery.EventPipeline;
import games.dmg.spigotevents.event.CloudEventFactory;
import games.dmg.spigotevents.stats.PlayerSnapshotCollector;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.plugin.java.JavaPlugin;

public final class SpigotEventsPlugin extends JavaPlugin {
    private final Map<UUID, PlayerSnapshotCollector.StatisticsCapture> captures = new HashMap<>();
    private EventPipeline pipeline;

    @Override
    public void onEnable() {
        saveDefaultConfig();
        var config = getConfig();
        pipeline = new EventPipeline(URI.create(config.getString("endpoint")), getLogger());
        var collector = new PlayerSnapshotCollector(
            new CloudEventFactory(URI.create(config.getString("source"))), pipeline, config.getInt("statistic-chunk-bytes"));
        int budget = config.getInt("statistic-operations-per-tick");
        getServer().getScheduler().runTaskTimer(this, () -> {
            for (var player : getServer().getOnlinePlayers()) {
                collector.captureLocation(player);
                // A capture still running when the next interval fires is kept, not restarted.
                captures.computeIfAbsent(player.getUniqueId(), id -> collector.beginStatistics(player));
            }
        }, 0, config.getInt("snapshot-interval-ticks"));
        getServer().getScheduler().runTaskTimer(this, () -> captures.values().removeIf(capture -> {
            var player = getServer().getPlayer(capture.playerId());
            // A capture leaves the map once process reports it done or once its player is offline.
            return player == null || capture.process(player, budget);
        }), 0, 1);
    }

    @Override
    public void onDisable() {
        pipeline.close();
    }
}
