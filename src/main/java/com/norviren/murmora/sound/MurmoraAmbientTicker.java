/*
 * Plays a random Murmora sound to online players at a fixed tick interval while both the global
 * switch and the ambient switch are on. onServerTick counts down a shared static timer once per
 * tick, at the END phase. At zero it resets the timer from config and picks one sound for the
 * whole round. Each selected player gets a PlayMurmoraSoundPacket sent only to them.
 */
package com.norviren.murmora.sound;

import com.norviren.murmora.config.MurmoraServerConfig;
import com.norviren.murmora.network.MurmoraNetwork;
import com.norviren.murmora.network.PlayMurmoraSoundPacket;
import com.norviren.murmora.sound.custom.MurmoraCustomSoundManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

@Mod.EventBusSubscriber(modid = "murmora")
public class MurmoraAmbientTicker {

    private static final Random RANDOM = new Random();

    /**
     * The first sound comes after 18000 ticks whatever the configured interval, since the config
     * value is read only on reset.
     */
    private static int ticksUntilNextSound = 18000;

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        MinecraftServer server = event.getServer();
        if (server == null) {
            return;
        }

        if (!MurmoraServerConfig.ENABLED.get()) {
            return;
        }

        if (!MurmoraServerConfig.AMBIENT_ENABLED.get()) {
            return;
        }

        // The countdown advances only while both switches are on, so turning ambient off pauses it
        // rather than restarting it.
        ticksUntilNextSound--;

        if (ticksUntilNextSound > 0) {
            return;
        }

        // The timer is reset before the attempt, so a round with no players or no sounds still
        // waits a full interval.
        resetTimer();
        playRandomAmbientSound(server);
    }

    private static void resetTimer() {
        int seconds = MurmoraServerConfig.AMBIENT_INTERVAL_SECONDS.get();
        ticksUntilNextSound = seconds * 20;
    }

    private static void playRandomAmbientSound(MinecraftServer server) {
        List<ServerPlayer> players = server.m_6846_().m_11314_();

        if (players.isEmpty()) {
            return;
        }

        List<String> sounds = new ArrayList<>();

        for (String sound : MurmoraServerConfig.ENABLED_SOUNDS.get()) {
            if (sound != null && !sound.isBlank()) {
                sounds.add(sound);
            }
        }

        // Built-in and custom ids are merged without removing duplicates, so an id in both lists
        // is twice as likely to be picked.
        for (String sound : MurmoraCustomSoundManager.getEnabledSoundIds()) {
            if (sound != null && !sound.isBlank()) {
                sounds.add(sound);
            }
        }

        if (sounds.isEmpty()) {
            return;
        }

        String soundId = sounds.get(RANDOM.nextInt(sounds.size()));

        float volume = MurmoraServerConfig.DEFAULT_VOLUME.get().floatValue();
        float pitch = MurmoraServerConfig.DEFAULT_PITCH.get().floatValue();

        for (ServerPlayer player : players) {
            // The night check runs per player, so in one round some players may hear the sound and
            // others may not.
            if (MurmoraServerConfig.ONLY_AT_NIGHT.get() && !isNight(player)) {
                continue;
            }

            PlayMurmoraSoundPacket packet = new PlayMurmoraSoundPacket(
                    soundId,
                    player.m_20185_(),
                    player.m_20186_(),
                    player.m_20189_(),
                    volume,
                    pitch
            );

            MurmoraNetwork.CHANNEL.send(
                    PacketDistributor.PLAYER.with(() -> player),
                    packet
            );
        }
    }

    private static boolean isNight(ServerPlayer player) {
        // The value is reduced to one 24000 cycle, and 13000 through 23000 inclusive count as
        // night; for example, 37000 reduces to 13000, which counts as night.
        long dayTime = player.m_9236_().m_46468_() % 24000L;

        return dayTime >= 13000L && dayTime <= 23000L;
    }
}
