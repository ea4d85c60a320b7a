// Stand-in for the Bukkit API.
package org.bukkit.block;

import org.bukkit.NamespacedKey;

public enum Biome {
    PLAINS, CUSTOM;

    public NamespacedKey getKeyOrNull() { return this == CUSTOM ? null : NamespacedKey.minecraft(name()); }
}
