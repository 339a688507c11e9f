// Stand-in for Minecraft's PacketByteBuf (class_2540): a packet's bytes over a Netty buffer, with the game's
// VarInt and VarLong encodings (seven bits a byte, low bits first, the high bit set while more follow).
package net.minecraft;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufUtil;

public class class_2540 {
    private final ByteBuf buf;

    public class_2540(ByteBuf buf) {
        this.buf = buf;
    }

    public class_2540 method_52940(double value) {
        buf.writeDouble(value);
        return this;
    }

    public double readDouble() {
        return buf.readDouble();
    }

    public class_2540 method_52974(long value) {
        buf.writeLong(value);
        return this;
    }

    public long readLong() {
        return buf.readLong();
    }

    public class_2540 method_10804(int value) {
        return method_10791(value & 0xFFFFFFFFL);
    }

    public int method_10816() {
        return (int) readVar(5);
    }

    public class_2540 method_10791(long value) {
        while ((value & ~0x7FL) != 0) {
            buf.writeByte((int) (value & 0x7F) | 0x80);
            value >>>= 7;
        }
        buf.writeByte((int) value);
        return this;
    }

    public long method_10792() {
        return readVar(10);
    }

    private long readVar(int maxBytes) {
        long value = 0;
        for (int i = 0; i < maxBytes; i++) {
            byte b = buf.readByte();
            value |= (long) (b & 0x7F) << (7 * i);
            if ((b & 0x80) == 0) return value;
        }
        throw new IllegalArgumentException("Variable-length number longer than " + maxBytes + " bytes");
    }

    public void writeBytes(byte[] bytes) {
        buf.writeBytes(bytes);
    }

    public void readBytes(byte[] bytes) {
        buf.readBytes(bytes);
    }

    /** The bytes written and not yet read. */
    public byte[] toByteArray() {
        return ByteBufUtil.getBytes(buf);
    }
}
