/*
 * Builds the single Murmora network channel and registers its four message types with their
 * encode, decode and handle methods. Each side accepts the peer only if it reports exactly the
 * same protocol string. register must run before any of these messages is sent, since a type gets
 * its id only when it is registered.
 */
package com.norviren.murmora.network;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

public class MurmoraNetwork {

    private static final String PROTOCOL_VERSION = "1";

    public static final SimpleChannel CHANNEL = NetworkRegistry.ChannelBuilder
            .named(ResourceLocation.fromNamespaceAndPath("murmora", "main"))
            .networkProtocolVersion(() -> PROTOCOL_VERSION)
            .clientAcceptedVersions(version -> PROTOCOL_VERSION.equals(version))
            .serverAcceptedVersions(version -> PROTOCOL_VERSION.equals(version))
            .simpleChannel();

    /**
     * Each registration takes the current value and then increments it, so the four types get ids
     * 0 to 3 in the order written. Both sides must register in this same order, or an id would map
     * to the wrong type.
     */
    private static int packetId = 0;

    public static void register() {
        CHANNEL.registerMessage(
                packetId++,
                PlayMurmoraSoundPacket.class,
                PlayMurmoraSoundPacket::encode,
                PlayMurmoraSoundPacket::decode,
                PlayMurmoraSoundPacket::handle
        );

        CHANNEL.registerMessage(
                packetId++,
                SyncCustomSoundChunkPacket.class,
                SyncCustomSoundChunkPacket::encode,
                SyncCustomSoundChunkPacket::decode,
                SyncCustomSoundChunkPacket::handle
        );

        CHANNEL.registerMessage(
                packetId++,
                StartCustomSoundSyncPacket.class,
                StartCustomSoundSyncPacket::encode,
                StartCustomSoundSyncPacket::decode,
                StartCustomSoundSyncPacket::handle
        );

        CHANNEL.registerMessage(
                packetId++,
                FinishCustomSoundSyncPacket.class,
                FinishCustomSoundSyncPacket::encode,
                FinishCustomSoundSyncPacket::decode,
                FinishCustomSoundSyncPacket::handle
        );
    }
}
