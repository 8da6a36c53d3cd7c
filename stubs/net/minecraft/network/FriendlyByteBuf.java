// Stand-in for Minecraft's packet buffer (the game is not rebuilt here): written by an encoder,
// flipped, then read back by a decoder.
package net.minecraft.network;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

public class FriendlyByteBuf {

    /**
     * Minecraft refuses custom payloads over 1 MiB, and so does this buffer.
     */
    private final ByteBuffer buffer = ByteBuffer.allocate(1 << 20);

    /**
     * Ends the writing; returns the bytes written, which the reads then give back.
     */
    public int flip() {
        buffer.flip();
        return buffer.remaining();
    }

    public void writeInt(int value) {
        buffer.putInt(value);
    }

    public int readInt() {
        return buffer.getInt();
    }

    public void writeDouble(double value) {
        buffer.putDouble(value);
    }

    public double readDouble() {
        return buffer.getDouble();
    }

    public void writeFloat(float value) {
        buffer.putFloat(value);
    }

    public float readFloat() {
        return buffer.getFloat();
    }

    public void writeBoolean(boolean value) {
        buffer.put((byte) (value ? 1 : 0));
    }

    public boolean readBoolean() {
        return buffer.get() != 0;
    }

    public void m_130087_(byte[] data) {
        buffer.putInt(data.length);
        buffer.put(data);
    }

    public byte[] m_130052_() {
        byte[] data = new byte[buffer.getInt()];
        buffer.get(data);
        return data;
    }

    public void m_130070_(String text) {
        m_130087_(text.getBytes(StandardCharsets.UTF_8));
    }

    public String m_130277_() {
        return new String(m_130052_(), StandardCharsets.UTF_8);
    }
}
