/*
 * Drives the murmora command as Dev through the dispatcher. The tests check its return values,
 * what it prints, the saved server config and the local client's playback lines. They cover the
 * switches, listing, playing, the order of refusals, namespaces, volume and pitch, completion and
 * permissions, each from the defaults MurmoraTestHost restores.
 */
package com.norviren.murmora.command;

import com.norviren.murmora.MurmoraTestHost;
import com.norviren.murmora.config.MurmoraClientConfig;
import com.norviren.murmora.config.MurmoraServerConfig;
import com.norviren.murmora.sound.custom.MurmoraCustomSoundManager;

import example.MurmoraExample;

import java.nio.file.Files;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class MurmoraCommandTest extends MurmoraTestHost {

    /**
     * Dev, the first to log in, stands at 0.5 64.0 0.5; each test appends the volume and pitch it
     * expects.
     */
    private static final String PLAYED_AT_DEV = "[Client] Playing murmora:suspiro (AMBIENT) at 0.5 64.0 0.5, ";

    @Test
    void onAndOffSwitchTheModAndAreSaved() throws Exception {
        // While the mod is off, play returns 0 and prints the refusal, and no [Client] line
        // appears, so nothing reached the local client.
        String off = output(() -> {
            assertEquals(1, run("murmora off"));
            assertEquals(0, run("murmora play suspiro"));
        });

        assertTrue(off.contains("§c[Murmora] El mod esta desactivado en el servidor."));
        assertFalse(off.contains("[Client]"));
        assertTrue(serverConfig().contains("enabled = false"));

        String on = output(() -> assertEquals(1, run("murmora on")));

        assertTrue(serverConfig().contains("enabled = true"));
        assertTrue(output(() -> run("murmora play suspiro")).contains(PLAYED_AT_DEV + "volume 1.00, pitch 1.00"));
        assertTrue(on.contains("§a[Murmora] Activado."));
    }

    @Test
    void ambientOnTurnsBothSwitchesOnAndOffOnlyTheAmbientOne() throws Exception {
        // The mod is turned off first to show that ambient on also turns the main switch back on.
        run("murmora off");

        run("murmora ambient on");
        assertTrue(MurmoraServerConfig.ENABLED.get() && MurmoraServerConfig.AMBIENT_ENABLED.get());
        assertTrue(serverConfig().contains("ambient_enabled = true"));

        run("murmora ambient off");
        assertTrue(MurmoraServerConfig.ENABLED.get());
        assertFalse(MurmoraServerConfig.AMBIENT_ENABLED.get());
        assertTrue(serverConfig().contains("ambient_enabled = false") && serverConfig().contains("enabled = true"));
    }

    @Test
    void listShowsStatusAndSoundsWithTheirCount() throws Exception {
        // The new file becomes a custom sound once reloadWithoutSending runs, so list counts the 8
        // defaults plus eco: 9, with eco listed last.
        Files.write(CUSTOM_DIR.resolve("eco.ogg"), SMALL_SOUND);
        MurmoraCustomSoundManager.reloadWithoutSending();

        String listed = output(() -> assertEquals(9, run("murmora list")));

        assertTrue(listed.startsWith("§d[Murmora] Estado: §aON\n§d[Murmora] Ambientales: §cOFF\n"));
        assertTrue(listed.contains("§7- §fmurmora:suspiro\n") && listed.endsWith("§7- §fmurmora:eco\n"));

        // With no configured sound and the only custom one disabled, list returns 0 and prints its
        // empty message.
        MurmoraServerConfig.ENABLED_SOUNDS.set(List.of());
        MurmoraCustomSoundManager.disable("eco");

        assertTrue(output(() -> assertEquals(0, run("murmora list"))).endsWith("§7No hay sonidos activos.\n"));
    }

    @Test
    void playGoesToTheNamedPlayerOnly() throws Exception {
        String played = output(() -> assertEquals(1, run("murmora play suspiro Steve")));

        // The packet goes only to Steve; no [Client] line shows that the local player heard
        // nothing.
        assertTrue(played.contains("[Steve] <- murmora:main #0 PlayMurmoraSoundPacket"));
        assertTrue(played.contains("§d[Murmora] Reproduciendo §fmurmora:suspiro §dpara §fSteve"));
        assertFalse(played.contains("[Client]"));

        String unknown = output(() -> assertEquals(0, run("murmora play suspiro Nadie")));

        // The unknown name fails while the arguments are parsed. MurmoraExample.command prints
        // that CommandSyntaxException with §c and returns 0 before the mod prints anything.
        assertEquals("§cNo player was found\n", unknown);
    }

    @Test
    void playRefusesInOrderCommandsThenModThenSound() throws Exception {
        // Both checks fail here and only the commands message shows, so allow_commands is checked
        // before enabled; each step below lifts one refusal to reveal the next.
        MurmoraServerConfig.ALLOW_COMMANDS.set(false);
        MurmoraServerConfig.ENABLED.set(false);
        assertEquals("§c[Murmora] Los comandos estan desactivados en la config.\n", output(() -> run("murmora play nada")));

        MurmoraServerConfig.ALLOW_COMMANDS.set(true);
        assertEquals("§c[Murmora] El mod esta desactivado en el servidor.\n", output(() -> run("murmora play nada")));

        MurmoraServerConfig.ENABLED.set(true);
        assertEquals("§c[Murmora] El sonido no esta activado o no existe: §fmurmora:nada\n", output(() -> run("murmora play nada")));
    }

    @Test
    void playKeepsATypedNamespaceAndAddsMurmoraToABareName() throws Exception {
        // The quotes make the colon part of one string argument. A typed namespace is kept rather
        // than replaced, so "minecraft:suspiro" is not found.
        assertTrue(output(() -> assertEquals(1, run("murmora play \"murmora:suspiro\""))).contains(PLAYED_AT_DEV));
        assertTrue(output(() -> assertEquals(0, run("murmora play \"minecraft:suspiro\"")))
                .contains("no existe: §fminecraft:suspiro"));
    }

    @Test
    void customSoundPlaysWithItsOwnVolumeAndPitch() throws Exception {
        Files.writeString(GAME_DIR.resolve("config/murmora/custom_sounds.json"), """
                {"sounds": [{"id": "eco", "file": "eco.ogg", "enabled": true, "volume": 0.5, "pitch": 1.5}]}
                """);
        Files.write(CUSTOM_DIR.resolve("eco.ogg"), SMALL_SOUND);
        MurmoraCustomSoundManager.reloadWithoutSending();
        // The server default volume of 2.0 applies to suspiro but not to eco, whose own 0.5 and
        // 1.5 from the JSON are used.
        MurmoraServerConfig.DEFAULT_VOLUME.set(2.0);

        assertTrue(output(() -> run("murmora play eco"))
                .contains("[Client] Playing murmora:eco (AMBIENT) at 0.5 64.0 0.5, volume 0.50, pitch 1.50"));
        assertTrue(output(() -> run("murmora play suspiro")).contains(PLAYED_AT_DEV + "volume 2.00, pitch 1.00"));
    }

    @Test
    void clientScalesByItsVolumeAndPlaysNothingWhenDisabled() throws Exception {
        MurmoraServerConfig.DEFAULT_VOLUME.set(0.8);
        MurmoraClientConfig.VOLUME.set(0.5);
        // The client multiplies the volume it gets by its own setting: 0.8 × 0.5 = 0.40.
        assertTrue(output(() -> run("murmora play suspiro")).contains(PLAYED_AT_DEV + "volume 0.40, pitch 1.00"));

        MurmoraClientConfig.ENABLED.set(false);
        // With the client switch off the server still reports playing and returns 1, but the
        // client prints nothing.
        String played = output(() -> assertEquals(1, run("murmora play suspiro")));

        assertTrue(played.contains("§d[Murmora] Reproduciendo"));
        assertFalse(played.contains("[Client]"));
    }

    @Test
    void completionOffersPlayableSoundsAndEveryCustomId() throws Exception {
        Files.write(CUSTOM_DIR.resolve("eco.ogg"), SMALL_SOUND);
        Files.write(CUSTOM_DIR.resolve("grito.ogg"), SMALL_SOUND);
        MurmoraCustomSoundManager.reloadWithoutSending();
        // With grito disabled, play offers the 8 defaults plus eco, 9 in all, while custom enable
        // offers every custom id, enabled or not.
        MurmoraCustomSoundManager.disable("grito");

        List<String> play = complete("murmora play ", 4);

        assertEquals(9, play.size());
        assertTrue(play.containsAll(List.of("tocando_puerta", "susurro_invertido", "eco")));
        assertEquals(List.of("suspiro", "susurro_invertido"), complete("murmora play su", 4));
        assertEquals(List.of("eco", "grito"), complete("murmora custom enable ", 4).stream().sorted().toList());
    }

    @Test
    void murmoraNeedsPermissionLevelTwo() throws Exception {
        // Level 1 is below the required 2, so the command is unknown to this source and completing
        // "murm" offers nothing.
        CommandSourceStack visitor = new CommandSourceStack(SERVER, DEV, 1);

        String refused = output(() -> assertEquals(0, MurmoraExample.command(SERVER, visitor, "murmora off")));

        assertTrue(refused.startsWith("§cUnknown or incomplete command"));
        assertTrue(MurmoraServerConfig.ENABLED.get());
        assertEquals(List.of(), complete("murm", 1));
        assertEquals(List.of("murmora"), complete("murm", 2));
    }

    /**
     * Builds a fresh source for Dev at the given level; join blocks until the suggestions are
     * ready.
     */
    private static List<String> complete(String typed, int permissionLevel) {
        return SERVER.dispatcher
                .getCompletionSuggestions(typed, new CommandSourceStack(SERVER, DEV, permissionLevel))
                .join()
                .getList();
    }

    private static String serverConfig() throws Exception {
        return Files.readString(GAME_DIR.resolve("world/serverconfig/murmora/murmora-server.toml"));
    }
}
