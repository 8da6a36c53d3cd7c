/*
 * Closes a custom sound sync on the client. The packet holds one boolean, written as a single byte
 * and read back into a new packet, and its handler queues ClientCustomSoundReceiver.finishSync
 * with that flag, run only on the client side.
 */
package com.norviren.murmora.network;

import com.norviren.murmora.client.ClientCustomSoundReceiver;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public class FinishCustomSoundSyncPacket {

    /**
     * The whole payload; encode and decode each touch it once, so a field added here must be
     * written and read in the same order.
     */
    private final boolean forceReload;

    public FinishCustomSoundSyncPacket(boolean forceReload) {
        this.forceReload = forceReload;
    }

    public static void encode(FinishCustomSoundSyncPacket packet, FriendlyByteBuf buffer) {
        buffer.writeBoolean(packet.forceReload);
    }

    public static FinishCustomSoundSyncPacket decode(FriendlyByteBuf buffer) {
        return new FinishCustomSoundSyncPacket(buffer.readBoolean());
    }

    public static void handle(FinishCustomSoundSyncPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();

        context.enqueueWork(() -> {
            // enqueueWork moves the call off the network thread onto the main thread; on a server
            // side DistExecutor runs nothing.
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientCustomSoundReceiver.finishSync(packet.forceReload));
        });

        context.setPacketHandled(true);
    }
}
