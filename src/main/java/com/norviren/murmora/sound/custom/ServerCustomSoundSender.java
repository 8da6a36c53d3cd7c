/*
 * Streams the enabled custom sounds to players as raw file bytes split into fixed-size packets.
 * Each sync is wrapped between a start packet and a finish packet that carries a force-reload
 * flag. Callers can reload and send to everyone, send to everyone without reloading, or schedule a
 * delayed reload and send for one player. Log output goes to the standard streams, and debug lines
 * are off.
 */
package com.norviren.murmora.sound.custom;

import com.norviren.murmora.network.FinishCustomSoundSyncPacket;
import com.norviren.murmora.network.MurmoraNetwork;
import com.norviren.murmora.network.StartCustomSoundSyncPacket;
import com.norviren.murmora.network.SyncCustomSoundChunkPacket;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.PacketDistributor;

public class ServerCustomSoundSender {

    /**
     * Maximum bytes per chunk packet: a 250,000-byte file goes out as 100,000, 100,000 and 50,000
     * bytes.
     */
    private static final int CHUNK_SIZE = 100_000;

    private static final boolean DEBUG_LOGS = false;

    /**
     * Sends with forceReload true, whereas sendAllToAll sends the already loaded list with false.
     */
    public static void reloadAndSendAllToAll(MinecraftServer server) {
        MurmoraCustomSoundManager.reloadWithoutSending();

        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            sendLoadedSoundsTo(player, true);
        }
    }

    public static void sendAllToAll(MinecraftServer server) {
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            sendLoadedSoundsTo(player, false);
        }
    }

    /**
     * The sleeping happens on a separate thread for 2000 ms, then work hops back onto the server
     * executor, so the reload and all packets run there. Each call reloads the whole list from
     * disk before sending, picking up files added since startup, and sends only if
     * f_8906_.m_6198_() is true at that moment.
     */
    public static void sendAllTo(ServerPlayer player) {
        player.m_20194_().execute(() -> {
            new Thread(() -> {
                try {
                    Thread.sleep(2000);

                    player.m_20194_().execute(() -> {
                        if (player.f_8906_.m_6198_()) {
                            MurmoraCustomSoundManager.reloadWithoutSending();
                            sendLoadedSoundsTo(player, false);
                        }
                    });

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }).start();
        });
    }

    /**
     * Sends the start packet, then the chunks of each enabled sound in list order, then the finish
     * packet. Sounds that fail are skipped, so the finish packet still goes out with the flag
     * given.
     */
    private static void sendLoadedSoundsTo(ServerPlayer player, boolean forceReload) {
        List<MurmoraCustomSound> sounds = MurmoraCustomSoundManager.getSounds();

        MurmoraNetwork.CHANNEL.send(
                PacketDistributor.PLAYER.with(() -> player),
                new StartCustomSoundSyncPacket()
        );

        int sent = 0;

        for (MurmoraCustomSound sound : sounds) {
            if (!sound.isEnabled()) {
                continue;
            }

            if (sendSoundTo(player, sound)) {
                sent++;
            }
        }

        MurmoraNetwork.CHANNEL.send(
                PacketDistributor.PLAYER.with(() -> player),
                new FinishCustomSoundSyncPacket(forceReload)
        );

        debug("Sincronizacion custom enviada a " + player.m_7755_().getString()
                + ". Sonidos enviados: " + sent
                + " | ForceReload: " + forceReload);
    }

    /**
     * A missing or empty file returns false with a warning and sends no packets for that sound.
     * Each chunk carries the id, file name, its index and the total count. Any exception returns
     * false, but chunks already sent are not recalled.
     */
    public static boolean sendSoundTo(ServerPlayer player, MurmoraCustomSound sound) {
        try {
            Path soundPath = MurmoraCustomSoundManager.getCustomSoundsDir().resolve(sound.getFile());

            if (!Files.exists(soundPath)) {
                warn("No se pudo sincronizar. Falta archivo: " + soundPath);
                return false;
            }

            byte[] fullData = Files.readAllBytes(soundPath);

            if (fullData.length <= 0) {
                warn("El archivo custom esta vacio: " + soundPath);
                return false;
            }

            // Rounds up so a partial last chunk is still sent: 250,000 / 100,000 = 2.5 gives 3.
            int totalChunks = (int) Math.ceil(fullData.length / (double) CHUNK_SIZE);

            for (int i = 0; i < totalChunks; i++) {
                int start = i * CHUNK_SIZE;
                // Clamps the last chunk to the file end, so only that chunk can be shorter than
                // CHUNK_SIZE.
                int end = Math.min(fullData.length, start + CHUNK_SIZE);

                byte[] chunk = Arrays.copyOfRange(fullData, start, end);

                SyncCustomSoundChunkPacket packet = new SyncCustomSoundChunkPacket(
                        sound.getId(),
                        sound.getFile(),
                        i,
                        totalChunks,
                        chunk
                );

                MurmoraNetwork.CHANNEL.send(
                        PacketDistributor.PLAYER.with(() -> player),
                        packet
                );
            }

            debug("Sonido custom enviado a " + player.m_7755_().getString()
                    + ": " + sound.getId()
                    + " | chunks: " + totalChunks);

            return true;

        } catch (Exception e) {
            error("Error enviando sonido custom al cliente: " + sound.getId(), e);
            return false;
        }
    }

    @SuppressWarnings("ConstantConditions")
    private static void debug(String message) {
        if (!DEBUG_LOGS) {
            return;
        }

        System.out.println("[Murmora] " + message);
    }

    private static void warn(String message) {
        System.err.println("[Murmora] " + message);
    }

    private static void error(String message, Exception exception) {
        System.err.println("[Murmora] " + message);
        exception.printStackTrace();
    }
}
