// Stand-in for Minecraft's player config entry (1.21.9+): the name and id by which the operator list knows a
// player. The mod never names this type, so the stand-in uses its readable name.
package net.minecraft.server;

import java.util.UUID;

public record PlayerConfigEntry(UUID id, String name) {
}
