// Stand-in for Fabric API's ServerPlayNetworking: encodes a payload by its registered codec, after its type's
// id, and hands the bytes to the player's connection.
package net.fabricmc.fabric.api.networking.v1;

import io.netty.buffer.Unpooled;

import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;

public final class ServerPlayNetworking {
    private ServerPlayNetworking() {}

    public static void send(class_3222 player, class_8710 payload) {
        class_2960 id = payload.method_56479().id();
        class_9129 buf = new class_9129(Unpooled.buffer());
        class_9135.field_48554.encode(buf, id.namespace());
        class_9135.field_48554.encode(buf, id.path());
        PayloadTypeRegistry.playS2C().codec(id).encode(buf, payload);
        player.connection().accept(buf.toByteArray());
    }
}
