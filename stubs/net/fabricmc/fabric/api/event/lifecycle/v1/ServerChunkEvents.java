// Stand-in for Fabric API's ServerChunkEvents: a chunk loaded into, or unloaded from, a server world.
package net.fabricmc.fabric.api.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_2818;
import net.minecraft.class_3218;

public final class ServerChunkEvents {
    private ServerChunkEvents() {}

    public static final Event<Load> CHUNK_LOAD =
            new Event<>(listeners -> (world, chunk) -> listeners.forEach(l -> l.onChunkLoad(world, chunk)));
    public static final Event<Unload> CHUNK_UNLOAD =
            new Event<>(listeners -> (world, chunk) -> listeners.forEach(l -> l.onChunkUnload(world, chunk)));

    @FunctionalInterface
    public interface Load {
        void onChunkLoad(class_3218 world, class_2818 chunk);
    }

    @FunctionalInterface
    public interface Unload {
        void onChunkUnload(class_3218 world, class_2818 chunk);
    }
}
