// Stand-in for Minecraft's PacketCodecs (class_9135): a fixed eight-byte long, and a string as a VarInt
// byte count followed by its UTF-8 bytes.
package net.minecraft;

import java.nio.charset.StandardCharsets;

public final class class_9135 {
    private class_9135() {}

    public static final class_9139<class_2540, Long> field_54505 =
            class_9139.method_56437(class_2540::method_52974, class_2540::readLong);

    public static final class_9139<class_2540, String> field_48554 = class_9139.method_56437((buf, value) -> {
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        buf.method_10804(bytes.length);
        buf.writeBytes(bytes);
    }, buf -> {
        byte[] bytes = new byte[buf.method_10816()];
        buf.readBytes(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    });
}
