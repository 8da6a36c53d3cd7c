/*
 * Checks the custom sounds flow end to end. Files dropped in custom_sounds/ become
 * custom_sounds.json entries with sanitized ids and are copied into the pack. They are synced to
 * clients as Start, chunk and Finish packets, then the local client reloads the pack. The tests
 * also cover the custom commands, the kept .bak copy, login sync delays, id cleanup and chunk
 * joining.
 */
package com.norviren.murmora.sound.custom;

import com.norviren.murmora.MurmoraTestHost;
import com.norviren.murmora.client.ClientCustomSoundReceiver;
import com.norviren.murmora.config.MurmoraServerConfig;

import example.MurmoraExample;

import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class MurmoraCustomSoundsTest extends MurmoraTestHost {

    private static final Path CUSTOM_SOUNDS_JSON = GAME_DIR.resolve("config/murmora/custom_sounds.json");

    /**
     * Printed by the local client when a sync ends by reloading the custom pack.
     */
    private static final String RELOADED = "[Client] Reloading resource packs: [file/MurmoraCustomSounds]";

    @Test
    void reloadSavesTheServerConfigAndResyncsEveryoneWithAReload() throws Exception {
        Files.write(CUSTOM_DIR.resolve("Mi Canción!.ogg"), SMALL_SOUND);
        // Changed in memory only, so finding it in the file shows that reload saved the server
        // config.
        MurmoraServerConfig.AMBIENT_INTERVAL_SECONDS.set(60);

        String out = output(() -> assertEquals(1, run("murmora reload")));

        assertTrue(Files.readString(GAME_DIR.resolve("world/serverconfig/murmora/murmora-server.toml"))
                .contains("ambient_interval_seconds = 60"));
        assertTrue(out.contains(RELOADED) && out.contains("[Steve] <- murmora:main #1 SyncCustomSoundChunkPacket"));
        assertArrayEquals(SMALL_SOUND, Files.readAllBytes(PACK_SOUNDS_DIR.resolve("mi_cancion.ogg")));
    }

    @Test
    void customReloadRegistersNewFilesAndResyncsEveryone() throws Exception {
        Files.write(CUSTOM_DIR.resolve("Mi Canción!.ogg"), SMALL_SOUND);
        Files.write(CUSTOM_DIR.resolve("vacio.ogg"), new byte[0]);

        // On the wire the order is Start, chunk, Finish; #2, #1 and #3 are the packets' indexes on
        // the channel.
        String out = output(() -> assertEquals(1, run("murmora custom reload")));

        // The empty file is registered but not sent.
        assertEquals(List.of(
                "[Steve] <- murmora:main #2 StartCustomSoundSyncPacket (0 bytes)",
                "[Steve] <- murmora:main #1 SyncCustomSoundChunkPacket (56 bytes)",
                "[Steve] <- murmora:main #3 FinishCustomSoundSyncPacket (1 bytes)"
        ), linesOf(out, "[Steve]"));
        assertTrue(out.contains(RELOADED));
        assertTrue(Files.readString(PACK_SOUNDS_DIR.resolveSibling("sounds.json")).contains("\"murmora:mi_cancion\""));
        assertTrue(Files.readString(GAME_DIR.resolve("options.txt")).contains("\"file/MurmoraCustomSounds\""));
        assertArrayEquals(SMALL_SOUND, Files.readAllBytes(PACK_SOUNDS_DIR.resolve("mi_cancion.ogg")));
    }

    @Test
    void customListRescansAddingFilesAndDroppingEntriesWithoutOne() throws Exception {
        // The list names recaja_musical, whose file is absent, while the two files on disk have no
        // entry.
        Files.writeString(CUSTOM_SOUNDS_JSON, """
                {"sounds": [{"id": "recaja_musical", "file": "recaja_musical.ogg", "enabled": true, "volume": 1.0, "pitch": 1.0}]}
                """);
        Files.write(CUSTOM_DIR.resolve("Mi Canción!.ogg"), SMALL_SOUND);
        Files.write(CUSTOM_DIR.resolve("eco.ogg"), SMALL_SOUND);

        // list rescans first: both files are added and the entry without a file is dropped from
        // memory and from the saved JSON, so the count is 2.
        String out = output(() -> assertEquals(2, run("murmora custom list")));

        assertTrue(out.contains("§7- §fmi_cancion §8[§aON§8] §7archivo: §fMi Canción!.ogg"));
        assertTrue(out.contains("§7- §feco §8[§aON§8] §7archivo: §feco.ogg"));
        assertFalse(out.contains("recaja_musical") || Files.readString(CUSTOM_SOUNDS_JSON).contains("recaja_musical"));
    }

    @Test
    void anUnreadableListIsKeptAsideBeforeTheExampleReplacesIt() throws Exception {
        // The missing comma between the two objects makes this JSON unreadable.
        String broken = "{\"sounds\": [{\"id\": \"eco\", \"file\": \"eco.ogg\"} {\"id\": \"grito\"}]}";
        Files.writeString(CUSTOM_SOUNDS_JSON, broken);

        // The reload still returns 1; the unreadable text is kept in custom_sounds.json.bak beside
        // the rewritten list.
        output(() -> assertEquals(1, run("murmora custom reload")));

        assertEquals(broken, Files.readString(CUSTOM_SOUNDS_JSON.resolveSibling("custom_sounds.json.bak")));
    }

    @Test
    void disableAndEnableSwitchOneSoundAndResync() throws Exception {
        Files.write(CUSTOM_DIR.resolve("Mi Canción!.ogg"), SMALL_SOUND);
        MurmoraCustomSoundManager.reloadWithoutSending();

        // Disabling rewrites the JSON and resyncs: the Finish packet and the reload go out, but no
        // chunk, since the only sound is now off.
        String disabled = output(() -> assertEquals(1, run("murmora custom disable mi_cancion")));

        assertTrue(Files.readString(CUSTOM_SOUNDS_JSON).contains("\"enabled\": false"));
        assertTrue(disabled.contains(RELOADED) && disabled.contains("[Steve] <- murmora:main #3"));
        assertFalse(disabled.contains("[Steve] <- murmora:main #1"));
        assertEquals(0, run("murmora play mi_cancion"));

        output(() -> assertEquals(1, run("murmora custom enable mi_cancion")));
        assertTrue(Files.readString(CUSTOM_SOUNDS_JSON).contains("\"enabled\": true"));

        assertEquals("§c[Murmora] No existe el sonido custom: §fnada\n",
                output(() -> assertEquals(0, run("murmora custom disable nada"))));
    }

    @Test
    void removeDropsTheEntryAndTheRescanRegistersTheKeptFileAgain() throws Exception {
        Files.write(CUSTOM_DIR.resolve("Mi Canción!.ogg"), SMALL_SOUND);
        MurmoraCustomSoundManager.reloadWithoutSending();
        // Disabled first, so that after remove the rescan shows it back as enabled.
        MurmoraCustomSoundManager.disable("mi_cancion");

        String out = output(() -> assertEquals(1, run("murmora custom remove mi_cancion")));

        // remove drops the entry but leaves the .ogg, so the rescan finds the file, registers it
        // again as enabled and sends its chunk.
        assertTrue(out.contains("El archivo .ogg no fue borrado.") && out.contains("[Steve] <- murmora:main #1"));
        assertTrue(Files.exists(CUSTOM_DIR.resolve("Mi Canción!.ogg")));
        assertTrue(MurmoraCustomSoundManager.isEnabled("mi_cancion"));

        assertEquals("§c[Murmora] No existe el sonido custom: §fnada\n",
                output(() -> assertEquals(0, run("murmora custom remove nada"))));
    }

    @Test
    void loginSyncsThatPlayerAloneFortyTicksAndTwoSecondsLaterUnlessItLeft() throws Exception {
        // A seeded Random gives the same bytes on every run.
        byte[] big = new byte[150_000];
        new Random(7).nextBytes(big);
        Files.write(CUSTOM_DIR.resolve("grande.ogg"), big);
        Files.write(CUSTOM_DIR.resolve("Mi Canción!.ogg"), SMALL_SOUND);
        // Deleted so that awaitLoginSyncs also waits for the local client to write it again.
        Files.deleteIfExists(GAME_DIR.resolve("options.txt"));

        MurmoraExample.login(SERVER, "Alex");
        ServerPlayer ghost = MurmoraExample.login(SERVER, "Ghost");
        // Dev's login is posted again, so Dev, Alex and Ghost all have syncs pending.
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(DEV));

        assertEquals("", output(() -> tick(40)));

        // Ghost leaves before its sync is due, so nothing reaches it.
        ghost.f_8906_.disconnect();
        assertEquals("", output(() -> tick(1)));

        long start = System.currentTimeMillis();
        String out = awaitLoginSyncs("Alex");

        // After the first 40 ticks the sync also waits about two seconds; the check asks for at
        // least 1900 ms.
        assertTrue(System.currentTimeMillis() - start >= 1900);

        List<String> received = linesOf(out, "[Alex]");

        // The big file travels in two chunks, of 100,000 and 50,000 bytes and their 36-byte header.
        assertEquals(5, received.size());
        // Five lines: Start, the two chunks of the big file and the one chunk of the small file,
        // then Finish.
        assertTrue(received.get(0).contains("StartCustomSoundSyncPacket") && received.get(4).contains("FinishCustomSoundSyncPacket"));
        assertTrue(received.containsAll(List.of(
                "[Alex] <- murmora:main #1 SyncCustomSoundChunkPacket (100036 bytes)",
                "[Alex] <- murmora:main #1 SyncCustomSoundChunkPacket (50036 bytes)"
        )));
        // A login sync goes to that player alone, and prints no reload.
        assertFalse(out.contains("[Ghost]") || out.contains("[Steve]") || out.contains("Reloading"));

        assertArrayEquals(big, Files.readAllBytes(PACK_SOUNDS_DIR.resolve("grande.ogg")));
        assertTrue(Files.readString(GAME_DIR.resolve("options.txt")).contains("\"file/MurmoraCustomSounds\""));
    }

    @Test
    void idsLoseNamespaceCaseAccentsAndSymbols() {
        // "Mi Canción!" becomes "mi_cancion": lower case, no accent, the space as an underscore,
        // the "!" dropped. normalizeId strips the namespace, "murmora:Eco" giving "eco"; with
        // "a:b:c" the part before the first colon goes and the second colon becomes an underscore.
        // Symbols alone give "".
        assertEquals("mi_cancion", MurmoraCustomSoundManager.sanitizeId("Mi Canción!"));
        assertEquals("eco", MurmoraCustomSoundManager.normalizeId("murmora:Eco"));
        assertEquals("b_c", MurmoraCustomSoundManager.normalizeId("a:b:c"));
        assertEquals("", MurmoraCustomSoundManager.sanitizeId("¡!"));
    }

    @Test
    void clientJoinsChunksInAnyOrderAndRefusesAnIndexOutOfRange() throws Exception {
        byte[] big = new byte[150_000];
        new Random(3).nextBytes(big);
        byte[] first = Arrays.copyOfRange(big, 0, 100_000);
        byte[] second = Arrays.copyOfRange(big, 100_000, big.length);

        // The second chunk comes first; nothing is written until both of the 2 are in, and then
        // they are joined in index order.
        ClientCustomSoundReceiver.receiveChunk("murmora:Troceado", "Troceado.ogg", 1, 2, second);
        assertFalse(Files.exists(PACK_SOUNDS_DIR.resolve("troceado.ogg")));
        ClientCustomSoundReceiver.receiveChunk("murmora:Troceado", "Troceado.ogg", 0, 2, first);
        assertArrayEquals(big, Files.readAllBytes(PACK_SOUNDS_DIR.resolve("troceado.ogg")));

        // Index 2 of 2 is out of range and dropped. The file ends up as chunks 0, 1 and 2 joined,
        // as the count of 3 requires, so chunk 4 and the count of 6 leave no trace.
        ClientCustomSoundReceiver.receiveChunk("fuera", "fuera.ogg", 2, 2, first);
        ClientCustomSoundReceiver.receiveChunk("fuera", "fuera.ogg", 0, 3, first);
        ClientCustomSoundReceiver.receiveChunk("fuera", "fuera.ogg", 4, 6, second);
        ClientCustomSoundReceiver.receiveChunk("fuera", "fuera.ogg", 1, 6, second);
        ClientCustomSoundReceiver.receiveChunk("fuera", "fuera.ogg", 2, 6, SMALL_SOUND);

        byte[] joined = ByteBuffer.allocate(first.length + second.length + SMALL_SOUND.length)
                .put(first)
                .put(second)
                .put(SMALL_SOUND)
                .array();

        assertArrayEquals(joined, Files.readAllBytes(PACK_SOUNDS_DIR.resolve("fuera.ogg")));
    }

    /**
     * Keeps the lines one player received, in the order they were printed.
     */
    private static List<String> linesOf(String output, String prefix) {
        return output.lines().filter(line -> line.startsWith(prefix)).toList();
    }
}
