// Stand-in for the Bukkit API.
package org.bukkit;

public enum Statistic {
    JUMP, USE_ITEM, MINE_BLOCK, KILL_ENTITY;

    public enum Type { UNTYPED, ITEM, BLOCK, ENTITY }

    // the constants follow the order of the types
    public Type getType() { return Type.values()[ordinal()]; }

    public NamespacedKey getKey() { return NamespacedKey.minecraft(name()); }
}
