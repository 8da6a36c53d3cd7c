/*
 * Carries one numbered piece of a custom sound file, tagged with the sound id, the file name and
 * the total piece count. encode and decode handle the fields in the same order: two strings, two
 * ints, then the bytes. handle passes them to ClientCustomSoundReceiver.receiveChunk on the
 * client.
 */
package com.norviren.murmora.network;

import com.norviren.murmora.client.ClientCustomSoundReceiver;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public class SyncCustomSoundChunkPacket {

    private final String soundId;
    private final String fileName;
    private final int chunkIndex;
    private final int totalChunks;
    private final byte[] data;

    public SyncCustomSoundChunkPacket(
            String soundId,
            String fileName,
            int chunkIndex,
            int totalChunks,
            byte[] data
    ) {
        this.soundId = soundId;
        this.fileName = fileName;
        this.chunkIndex = chunkIndex;
        this.totalChunks = totalChunks;
        this.data = data;
    }

    public static void encode(SyncCustomSoundChunkPacket packet, FriendlyByteBuf buffer) {
        buffer.m_130070_(packet.soundId);
        buffer.m_130070_(packet.fileName);
        buffer.writeInt(packet.chunkIndex);
        buffer.writeInt(packet.totalChunks);
        buffer.m_130087_(packet.data);
    }

    /**
     * Arguments are evaluated left to right, which matches the write order in encode; swapping any
     * two reads would assign values to the wrong fields.
     */
    public static SyncCustomSoundChunkPacket decode(FriendlyByteBuf buffer) {
        return new SyncCustomSoundChunkPacket(
                buffer.m_130277_(),
                buffer.m_130277_(),
                buffer.readInt(),
                buffer.readInt(),
                buffer.m_130052_()
        );
    }

    public static void handle(SyncCustomSoundChunkPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();

        // The receiver call is queued to run on the game's main thread rather than the network
        // thread, and only on a client; on a dedicated server the queued work does nothing.
        context.enqueueWork(() -> {
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> {
                ClientCustomSoundReceiver.receiveChunk(
                        packet.soundId,
                        packet.fileName,
                        packet.chunkIndex,
                        packet.totalChunks,
                        packet.data
                );
            });
        });

        context.setPacketHandled(true);
    }
}
