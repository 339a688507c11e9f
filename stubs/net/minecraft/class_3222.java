// Stand-in for Minecraft's ServerPlayerEntity (class_3222): a player on the server, whose connection carries
// the bytes of each packet sent to its client.
package net.minecraft;

import java.util.function.Consumer;

import net.minecraft.server.PlayerConfigEntry;

public class class_3222 extends class_1297 {
    private final PlayerConfigEntry entry;
    private final Consumer<byte[]> connection;

    public class_3222(PlayerConfigEntry entry, class_2338 pos, Consumer<byte[]> connection) {
        super(entry.id(), pos);
        this.entry = entry;
        this.connection = connection;
    }

    public PlayerConfigEntry method_72498() {
        return entry;
    }

    public Consumer<byte[]> connection() {
        return connection;
    }
}
