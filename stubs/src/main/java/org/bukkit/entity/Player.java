// Stand-in for the Bukkit API.
package org.bukkit.entity;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Statistic;

public record Player(UUID getUniqueId, String getName, Location getLocation, GameMode getGameMode, Map<List<?>, Integer> statistics) {

    /**
     * Skips Bukkit's checks that the statistic's type fits this overload, which throw
     * IllegalArgumentException there; unset values read 0.
     */
    public int getStatistic(Statistic statistic) { return statistics.getOrDefault(List.of(statistic), 0); }

    /**
     * Bukkit also rejects a non-block material for block statistics and a non-item one for item
     * statistics.
     */
    public int getStatistic(Statistic statistic, Material material) { return statistics.getOrDefault(List.of(statistic, material), 0); }

    public int getStatistic(Statistic statistic, EntityType type) { return statistics.getOrDefault(List.of(statistic, type), 0); }
}
