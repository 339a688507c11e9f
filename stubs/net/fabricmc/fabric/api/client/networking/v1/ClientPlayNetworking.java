// Stand-in for Fabric API's ClientPlayNetworking: decodes the bytes of a payload from the server by its
// registered codec and calls the receiver registered for its type.
package net.fabricmc.fabric.api.client.networking.v1;

import io.netty.buffer.Unpooled;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;

public final class ClientPlayNetworking {
    private static final Map<class_2960, PlayPayloadHandler<?>> RECEIVERS = new ConcurrentHashMap<>();

    private ClientPlayNetworking() {}

    public static <T extends class_8710> void registerGlobalReceiver(class_8710.class_9154<T> id, PlayPayloadHandler<T> handler) {
        RECEIVERS.put(id.id(), handler);
    }

    /** A payload with no receiver is dropped. */
    @SuppressWarnings("unchecked")
    public static void receive(byte[] bytes) {
        class_9129 buf = new class_9129(Unpooled.wrappedBuffer(bytes));
        class_2960 id = class_2960.method_60655(class_9135.field_48554.decode(buf), class_9135.field_48554.decode(buf));
        class_8710 payload = PayloadTypeRegistry.playS2C().codec(id).decode(buf);
        PlayPayloadHandler<class_8710> handler = (PlayPayloadHandler<class_8710>) RECEIVERS.get(id);
        if (handler != null) handler.receive(payload, new Context(class_310.method_1551()));
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends class_8710> {
        void receive(T payload, Context context);
    }

    public record Context(class_310 client) {
    }
}
