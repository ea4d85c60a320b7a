// Stand-in for the Bukkit API.
package org.bukkit.entity;

import org.bukkit.NamespacedKey;

public enum EntityType {
    /**
     * Only two entity types here, where Bukkit's enum lists them all.
     */
    ZOMBIE, UNKNOWN;

    public NamespacedKey getKeyOrThrow() {
        if (this == UNKNOWN) {
            throw new IllegalArgumentException(name());
        }
        return NamespacedKey.minecraft(name());
    }
}
