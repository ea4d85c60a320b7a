// Stand-in for the Bukkit API.
package org.bukkit;

import org.bukkit.block.Block;

public record Location(World getWorld, double getX, double getY, double getZ, float getYaw, float getPitch, Block getBlock) {
}
