/*
 * Player UUID and name, used as event subject and playername extension.
 */
package games.dmg.spigotevents.event;

import java.util.UUID;

public record PlayerIdentity(UUID id, String name) {
}
