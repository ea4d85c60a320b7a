// Stand-in for the Bukkit API.
package org.bukkit;

public enum Material {
    /**
     * Only three materials here, where the Bukkit enum lists every block and item.
     */
    STONE, WATER, DIAMOND;

    public boolean isBlock() { return this != DIAMOND; }

    public boolean isItem() { return this != WATER; }

    public NamespacedKey getKeyOrThrow() { return NamespacedKey.minecraft(name()); }
}
