/*
 * Carries one sound to play at a point: the id, x, y and z, volume and pitch. encode writes them
 * in that order and decode reads them back in the same order into the constructor, so the two must
 * change together. The handler queues ClientSoundHandler.play with the whole packet on the
 * client's main thread, where the getters supply the values.
 */
package com.norviren.murmora.network;

import com.norviren.murmora.client.ClientSoundHandler;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public class PlayMurmoraSoundPacket {

    /**
     * The id as sent, namespace included, as in "murmora:suspiro".
     */
    private final String soundId;
    private final double x;
    private final double y;
    private final double z;
    private final float volume;
    private final float pitch;

    public PlayMurmoraSoundPacket(String soundId, double x, double y, double z, float volume, float pitch) {
        this.soundId = soundId;
        this.x = x;
        this.y = y;
        this.z = z;
        this.volume = volume;
        this.pitch = pitch;
    }

    public static void encode(PlayMurmoraSoundPacket packet, FriendlyByteBuf buffer) {
        buffer.m_130070_(packet.soundId);
        buffer.writeDouble(packet.x);
        buffer.writeDouble(packet.y);
        buffer.writeDouble(packet.z);
        buffer.writeFloat(packet.volume);
        buffer.writeFloat(packet.pitch);
    }

    /**
     * Java evaluates the arguments left to right, so the reads below follow the order encode wrote
     * the fields.
     */
    public static PlayMurmoraSoundPacket decode(FriendlyByteBuf buffer) {
        return new PlayMurmoraSoundPacket(
                buffer.m_130277_(),
                buffer.readDouble(),
                buffer.readDouble(),
                buffer.readDouble(),
                buffer.readFloat(),
                buffer.readFloat()
        );
    }

    public static void handle(PlayMurmoraSoundPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();

        context.enqueueWork(() -> {
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientSoundHandler.play(packet));
        });

        // The packet is marked handled at once, before the queued work has run.
        context.setPacketHandled(true);
    }

    public String getSoundId() {
        return soundId;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public float getVolume() {
        return volume;
    }

    public float getPitch() {
        return pitch;
    }
}
