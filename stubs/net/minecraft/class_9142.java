// Stand-in for Minecraft's PacketEncoder (class_9142): writes a value to a buffer.
package net.minecraft;

@FunctionalInterface
public interface class_9142<B, V> {
    void encode(B buf, V value);
}
