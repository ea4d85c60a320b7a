/*
 * Builds player snapshot events and hands them to the delivery pipeline. captureLocation reads and
 * publishes a location event in a single call. Statistics are gathered incrementally instead:
 * beginStatistics returns a StatisticsCapture, and repeated process calls walk the Statistic enum,
 * and for typed statistics each Material or EntityType, spending at most a given operation budget
 * per call and resuming from saved indices. When the walk ends, each of the four category maps is
 * split into chunks and published as numbered parts that share one snapshot id.
 */
package games.dmg.spigotevents.stats;

import games.dmg.spigotevents.delivery.EventPipeline;
import games.dmg.spigotevents.event.CloudEventFactory;
import games.dmg.spigotevents.event.PlayerIdentity;

import java.time.Instant;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Statistic;
import org.bukkit.block.Biome;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;

public final class PlayerSnapshotCollector {

    /**
     * The values() methods of Statistic, Material and EntityType each allocate a
     * fresh array on every call. The collector iterates all three enums many
     * times per snapshot, so their value arrays are cached once.
     */
    private static final Statistic[] STATISTICS = Statistic.values();
    private static final Material[] MATERIALS = Material.values();
    private static final EntityType[] ENTITY_TYPES = EntityType.values();

    private final CloudEventFactory eventFactory;
    private final EventPipeline pipeline;
    /**
     * Size limit passed to MapChunker.chunk for every statistics category; how the limit is
     * measured is decided there.
     */
    private final int statisticChunkBytes;

    public PlayerSnapshotCollector(
        CloudEventFactory eventFactory,
        EventPipeline pipeline,
        int statisticChunkBytes
    ) {
        this.eventFactory = eventFactory;
        this.pipeline = pipeline;
        this.statisticChunkBytes = statisticChunkBytes;
    }

    /**
     * Reads the player's position, game mode and biome and publishes them immediately as one
     * "player.location" event.
     */
    public void captureLocation(Player player) {
        Location location = player.getLocation();
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("world_id", location.getWorld().getUID().toString());
        data.put("world_name", location.getWorld().getName());
        data.put("x", location.getX());
        data.put("y", location.getY());
        data.put("z", location.getZ());
        data.put("yaw", location.getYaw());
        data.put("pitch", location.getPitch());
        // The enum constant name is lowercased, so SURVIVAL becomes "survival".
        data.put("game_mode", player.getGameMode().name().toLowerCase());
        Biome biome = location.getBlock().getBiome();
        // When the biome has no namespaced key, its toString is sent instead.
        NamespacedKey biomeKey = biome.getKeyOrNull();
        data.put("biome", biomeKey == null ? biome.toString() : biomeKey.toString());
        publish("player.location", identity(player), data);
    }

    public StatisticsCapture beginStatistics(Player player) {
        return new StatisticsCapture(identity(player));
    }

    /**
     * statisticIndex points at the next Statistic to read, and subtypeIndex at the next Material
     * or EntityType within the current typed statistic. Together they let process stop anywhere
     * and resume on the next call.
     */
    public final class StatisticsCapture {
        private final PlayerIdentity player;
        /**
         * The id and start time are fixed at construction, so every published part of this capture
         * carries the same values.
         */
        private final UUID snapshotId = UUID.randomUUID();
        private final String startedAt = Instant.now().toString();
        private final Map<String, Integer> untyped = new LinkedHashMap<>();
        private final Map<String, Integer> blocks = new LinkedHashMap<>();
        private final Map<String, Integer> items = new LinkedHashMap<>();
        private final Map<String, Integer> entities = new LinkedHashMap<>();
        private int statisticIndex;
        private int subtypeIndex;
        private boolean complete;

        private StatisticsCapture(PlayerIdentity player) {
            this.player = player;
        }

        public UUID playerId() {
            return player.id();
        }

        /**
         * Returns true once all statistics are read. One operation is counted per untyped
         * statistic and per subtype examined. For example, with a budget of 100 on a block
         * statistic, one call examines materials 0 to 99 and the next resumes at index 100. Calls
         * after completion return true without publishing again.
         */
        public boolean process(Player currentPlayer, int operationBudget) {
            if (complete) {
                return true;
            }
            // Values are read from currentPlayer, so a different player would mix their counters
            // into this snapshot.
            if (!currentPlayer.getUniqueId().equals(player.id())) {
                throw new IllegalArgumentException("Statistics player does not match this capture");
            }

            int operations = 0;
            while (operations < operationBudget && statisticIndex < STATISTICS.length) {
                Statistic statistic = STATISTICS[statisticIndex];
                switch (statistic.getType()) {
                    case UNTYPED -> {
                        readUntyped(currentPlayer, statistic, untyped);
                        operations++;
                        advanceStatistic();
                    }
                    // Only the remaining budget is passed on, and the helper returns what it used,
                    // so a single call never exceeds operationBudget.
                    case BLOCK -> operations += processMaterials(currentPlayer, statistic, blocks, true, operationBudget - operations);
                    case ITEM -> operations += processMaterials(currentPlayer, statistic, items, false, operationBudget - operations);
                    case ENTITY -> operations += processEntities(currentPlayer, statistic, entities, operationBudget - operations);
                    default -> {
                    }
                }
            }

            // complete is set before publishing, so if finishStatistics throws, later calls still
            // return true and publishing is not retried.
            if (statisticIndex >= STATISTICS.length) {
                complete = true;
                finishStatistics(this);
            }
            return complete;
        }

        private int processMaterials(
            Player currentPlayer,
            Statistic statistic,
            Map<String, Integer> target,
            boolean blocksOnly,
            int budget
        ) {
            int operations = 0;
            // subtypeIndex advances before the filter, so skipped materials still cost an
            // operation and are never revisited.
            while (operations < budget && subtypeIndex < MATERIALS.length) {
                Material material = MATERIALS[subtypeIndex++];
                operations++;
                // BLOCK statistics read only block materials, and ITEM statistics read only item
                // materials.
                if ((blocksOnly && !material.isBlock()) || (!blocksOnly && !material.isItem())) {
                    continue;
                }
                try {
                    // Keys join the two namespaced keys with a slash, for example
                    // "minecraft:mine_block/minecraft:stone".
                    target.put(statistic.getKey() + "/" + material.getKeyOrThrow(), currentPlayer.getStatistic(statistic, material));
                } catch (IllegalArgumentException ignored) {
                    // Minecraft occasionally rejects an enum descriptor for a statistic. Omitting it is better than crashing the capture.
                }
            }
            // Moves to the next statistic only after the last material has been examined. A budget
            // that runs out exactly on the last one still advances here.
            if (subtypeIndex >= MATERIALS.length) {
                advanceStatistic();
            }
            return operations;
        }

        private int processEntities(Player currentPlayer, Statistic statistic, Map<String, Integer> target, int budget) {
            int operations = 0;
            while (operations < budget && subtypeIndex < ENTITY_TYPES.length) {
                EntityType entityType = ENTITY_TYPES[subtypeIndex++];
                operations++;
                try {
                    target.put(statistic.getKey() + "/" + entityType.getKeyOrThrow(), currentPlayer.getStatistic(statistic, entityType));
                } catch (IllegalArgumentException ignored) {
                    // Minecraft occasionally rejects an enum descriptor for a statistic. Omitting it is better than crashing the capture.
                }
            }
            // As with materials, the statistic stays current until every entity type has been
            // examined.
            if (subtypeIndex >= ENTITY_TYPES.length) {
                advanceStatistic();
            }
            return operations;
        }

        /**
         * Resetting subtypeIndex makes the next typed statistic start at its first subtype.
         */
        private void advanceStatistic() {
            statisticIndex++;
            subtypeIndex = 0;
        }
    }

    private static void readUntyped(Player player, Statistic statistic, Map<String, Integer> target) {
        try {
            // Untyped statistics are keyed by the statistic's key alone, with no subtype suffix.
            target.put(statistic.getKey().toString(), player.getStatistic(statistic));
        } catch (IllegalArgumentException ignored) {
            // Minecraft occasionally rejects an enum descriptor for a statistic. Omitting it is better than crashing the capture.
        }
    }

    private void finishStatistics(StatisticsCapture capture) {
        // One completion timestamp is shared by all four categories, which are published in a
        // fixed order.
        String completedAt = Instant.now().toString();
        publishStatisticCategory(capture, completedAt, "untyped", capture.untyped);
        publishStatisticCategory(capture, completedAt, "block", capture.blocks);
        publishStatisticCategory(capture, completedAt, "item", capture.items);
        publishStatisticCategory(capture, completedAt, "entity", capture.entities);
    }

    private void publishStatisticCategory(
        StatisticsCapture capture,
        String completedAt,
        String category,
        Map<String, Integer> statistics
    ) {
        List<Map<String, Integer>> chunks = MapChunker.chunk(statistics, statisticChunkBytes);
        // A category with no values still publishes one part with an empty map, so each snapshot
        // always yields every category.
        if (chunks.isEmpty()) {
            chunks = List.of(Map.of());
        }
        for (int index = 0; index < chunks.size(); index++) {
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("snapshot_id", capture.snapshotId.toString());
            data.put("capture_started_at", capture.startedAt);
            data.put("capture_completed_at", completedAt);
            data.put("category", category);
            // Parts are numbered from 1. Three chunks give parts 1, 2 and 3, each with "parts"
            // equal to 3.
            data.put("part", index + 1);
            data.put("parts", chunks.size());
            data.put("statistics", chunks.get(index));
            publish("player.statistics", capture.player, data);
        }
    }

    private void publish(String type, PlayerIdentity player, Map<String, ?> data) {
        // The factory wraps the type, player identity and data into an event before it enters the
        // pipeline.
        pipeline.publish(eventFactory.create(type, player, data));
    }

    private static PlayerIdentity identity(Player player) {
        // The identity captures the UUID and name at the time of the call, so a capture keeps the
        // name read when it began.
        return new PlayerIdentity(player.getUniqueId(), player.getName());
    }
}
