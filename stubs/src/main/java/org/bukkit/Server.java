// Stand-in for the Bukkit API.
package org.bukkit;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.block.Biome;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;

public class Server {
    /**
     * Public so tests can take a player offline by removal; Bukkit's Server interface exposes no
     * such field.
     */
    public final Map<UUID, Player> players = new LinkedHashMap<>();
    private final List<Runnable> tasks = new ArrayList<>();
    private long tick;

    public Collection<Player> getOnlinePlayers() { return players.values(); }

    public Player getPlayer(UUID id) { return players.get(id); }

    public Server getScheduler() { return this; }

    /**
     * Ignores the plugin argument and returns no BukkitTask, unlike Bukkit.
     */
    public void runTaskTimer(Object plugin, Runnable task, long delay, long period) {
        long first = tick + delay;
        tasks.add(() -> {
            if (tick >= first && (tick - first) % period == 0) {
                task.run();
            }
        });
    }

    /**
     * Time advances only when tick() is called, whereas a real server ticks by itself.
     */
    public void tick() {
        tasks.forEach(Runnable::run);
        tick++;
    }

    /** Host side: a player joins, with two statistics set. */
    public Player join(String name, Biome biome) {
        // Not a Bukkit method: every player gets a new world, the same position and mode, and only
        // JUMP 42 and MINE_BLOCK on STONE 7, so other statistics read 0.
        var player = new Player(UUID.randomUUID(), name,
            new Location(new World(UUID.randomUUID(), "world"), 10, 64, -5, 90, 0, new Block(biome)), GameMode.SURVIVAL,
            Map.of(List.of(Statistic.JUMP), 42, List.of(Statistic.MINE_BLOCK, Material.STONE), 7));
        players.put(player.getUniqueId(), player);
        return player;
    }
}
