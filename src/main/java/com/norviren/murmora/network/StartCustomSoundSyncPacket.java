/*
 * Starts a custom sound sync on the client. Nothing is written or read, so it travels as 0 bytes,
 * and the handler queues ClientCustomSoundReceiver.startSync on the client's main thread.
 */
package com.norviren.murmora.network;

import com.norviren.murmora.client.ClientCustomSoundReceiver;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Opens a custom sound sync; it carries no data.
 */
public class StartCustomSoundSyncPacket {

    public static void encode(StartCustomSoundSyncPacket packet, FriendlyByteBuf buffer) {
    }

    public static StartCustomSoundSyncPacket decode(FriendlyByteBuf buffer) {
        return new StartCustomSoundSyncPacket();
    }

    public static void handle(StartCustomSoundSyncPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();

        context.enqueueWork(() -> {
            // The inner supplier here is the method reference itself rather than a lambda that
            // calls it; either way startSync runs only on the client.
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> ClientCustomSoundReceiver::startSync);
        });

        context.setPacketHandled(true);
    }
}
