/*
 * Checks what one boot of the example leaves behind: both config files with their defaults, the
 * custom sounds list and pack built from the file placed before boot, the eight built-in sound
 * events, the four packet kinds sent to Steve, and the list command.
 */
package com.norviren.murmora;

import com.norviren.murmora.network.FinishCustomSoundSyncPacket;
import com.norviren.murmora.network.MurmoraNetwork;
import com.norviren.murmora.network.PlayMurmoraSoundPacket;
import com.norviren.murmora.network.StartCustomSoundSyncPacket;
import com.norviren.murmora.network.SyncCustomSoundChunkPacket;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class MurmoraStartTest extends MurmoraTestHost {

    @Test
    void bootLeavesConfigsPackSoundsChannelAndCommand() throws Exception {
        // The server config is written under the world folder, the client config under config.
        String server = Files.readString(GAME_DIR.resolve("world/serverconfig/murmora/murmora-server.toml"));
        String client = Files.readString(GAME_DIR.resolve("config/murmora/murmora-client.toml"));

        assertTrue(server.contains("#Activa o desactiva Murmora a nivel servidor.") && server.contains("ambient_interval_seconds = 900"));
        assertTrue(client.contains("#Volumen personal de Murmora.") && client.contains("volume = 1.0"));

        assertTrue(BOOT_CUSTOM_SOUNDS_JSON.contains("\"id\": \"recaja_musical\""));
        assertTrue(BOOT_CUSTOM_SOUNDS_JSON.contains("\"file\": \"Mi Canción!.ogg\""));

        Path pack = GAME_DIR.resolve("resourcepacks/MurmoraCustomSounds");
        assertTrue(Files.readString(pack.resolve("pack.mcmeta")).contains("\"pack_format\": 15"));
        assertTrue(Files.exists(pack.resolve("assets/murmora/sounds.json")));
        // The file placed as "Mi Canción!.ogg" before boot is copied into the pack byte for byte,
        // under its sanitized id.
        assertArrayEquals(SMALL_SOUND, Files.readAllBytes(PACK_SOUNDS_DIR.resolve("mi_cancion.ogg")));
        assertTrue(Files.isDirectory(CUSTOM_DIR));

        for (String sound : new String[] {"tocando_puerta", "cajita_musical", "lamento_boliviano", "suspiro",
                "grunido_screamer", "ayudame", "te_estoy_viendo", "susurro_invertido"}) {
            assertNotNull(ForgeRegistries.SOUND_EVENTS.getValue(ResourceLocation.fromNamespaceAndPath("murmora", sound)));
        }

        // The four packets are sent only to check how they are routed and encoded, not as a real
        // sync. Each printed line gives the channel, the packet's index on it and its encoded
        // size. The boolean of the Finish packet takes 1 byte and the Start packet takes none.
        String sent = output(() -> {
            send(new PlayMurmoraSoundPacket("murmora:suspiro", 0, 0, 0, 1, 1));
            send(new SyncCustomSoundChunkPacket("a", "a.ogg", 0, 1, SMALL_SOUND));
            send(new StartCustomSoundSyncPacket());
            send(new FinishCustomSoundSyncPacket(false));
        });

        assertEquals("""
                [Steve] <- murmora:main #0 PlayMurmoraSoundPacket (51 bytes)
                [Steve] <- murmora:main #1 SyncCustomSoundChunkPacket (36 bytes)
                [Steve] <- murmora:main #2 StartCustomSoundSyncPacket (0 bytes)
                [Steve] <- murmora:main #3 FinishCustomSoundSyncPacket (1 bytes)
                """, sent);

        // 8 is the count of the default enabled sounds alone, since the host's reset leaves no
        // custom sound.
        assertTrue(output(() -> assertEquals(8, run("murmora list"))).contains("§d[Murmora] Estado: §aON"));
    }

    /**
     * Only Steve, the remote player, gets the packet, so each send prints one "[Steve] <-" line.
     */
    private static void send(Object message) {
        MurmoraNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> STEVE), message);
    }
}
