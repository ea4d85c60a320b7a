// Stand-in for the Bukkit API.
package org.bukkit;

public record NamespacedKey(String namespace, String key) {

    public static NamespacedKey minecraft(String key) {
        // Lowercases the key, where Bukkit's NamespacedKey rejects uppercase letters with an
        // exception.
        return new NamespacedKey("minecraft", key.toLowerCase());
    }

    @Override
    public String toString() {
        return namespace + ":" + key;
    }
}
