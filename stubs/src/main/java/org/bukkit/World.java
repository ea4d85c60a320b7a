// Stand-in for the Bukkit API.
package org.bukkit;

import java.util.UUID;

public record World(UUID getUID, String getName) {
}
