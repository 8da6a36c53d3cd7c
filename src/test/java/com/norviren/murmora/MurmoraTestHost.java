package com.norviren.murmora;

import com.norviren.murmora.config.MurmoraClientConfig;
import com.norviren.murmora.config.MurmoraServerConfig;
import com.norviren.murmora.sound.custom.MurmoraCustomSoundManager;

import example.MurmoraExample;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.BeforeEach;

/**
 * Boots the example once for every test, in a temporary game folder, with the local player Dev and
 * the remote player Steve; before each test, the configs are back to their defaults and no custom
 * sound is left.
 */
public abstract class MurmoraTestHost {

    protected static final Path GAME_DIR;
    protected static final Path CUSTOM_DIR;
    protected static final Path PACK_SOUNDS_DIR;
    protected static final MinecraftServer SERVER;
    protected static final ServerPlayer DEV;
    protected static final ServerPlayer STEVE;
    protected static final byte[] SMALL_SOUND = "OggS small".getBytes(StandardCharsets.UTF_8);

    /**
     * custom_sounds.json as the boot left it, with "Mi Canción!.ogg" in custom_sounds/ beforehand.
     */
    protected static final String BOOT_CUSTOM_SOUNDS_JSON;

    private static final List<? extends String> DEFAULT_SOUNDS;

    static {
        try {
            GAME_DIR = Files.createTempDirectory("murmora");
            CUSTOM_DIR = Files.createDirectories(GAME_DIR.resolve("config/murmora/custom_sounds"));
            PACK_SOUNDS_DIR = GAME_DIR.resolve("resourcepacks/MurmoraCustomSounds/assets/murmora/sounds");
            Files.write(CUSTOM_DIR.resolve("Mi Canción!.ogg"), SMALL_SOUND);

            SERVER = MurmoraExample.boot(GAME_DIR, List.of("Dev", "Steve"));
            DEV = SERVER.m_6846_().m_11314_().get(0);
            STEVE = SERVER.m_6846_().m_11314_().get(1);
            BOOT_CUSTOM_SOUNDS_JSON = Files.readString(GAME_DIR.resolve("config/murmora/custom_sounds.json"));
            DEFAULT_SOUNDS = List.copyOf(MurmoraServerConfig.ENABLED_SOUNDS.get());

            // Lets the login syncs of the boot end, so that no test meets them.
            tick(41);
            awaitLoginSyncs("Steve");
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    @BeforeEach
    void resetHost() throws Exception {
        MurmoraServerConfig.ENABLED.set(true);
        MurmoraServerConfig.ALLOW_COMMANDS.set(true);
        MurmoraServerConfig.AMBIENT_ENABLED.set(false);
        MurmoraServerConfig.AMBIENT_INTERVAL_SECONDS.set(900);
        MurmoraServerConfig.ONLY_AT_NIGHT.set(false);
        MurmoraServerConfig.DEFAULT_VOLUME.set(1.0);
        MurmoraServerConfig.DEFAULT_PITCH.set(1.0);
        MurmoraServerConfig.ENABLED_SOUNDS.set(DEFAULT_SOUNDS);
        MurmoraServerConfig.SPEC.save();

        MurmoraClientConfig.ENABLED.set(true);
        MurmoraClientConfig.VOLUME.set(1.0);
        MurmoraClientConfig.SPEC.save();

        try (Stream<Path> files = Files.list(CUSTOM_DIR)) {
            for (Path file : files.toList()) {
                Files.delete(file);
            }
        }

        MurmoraCustomSoundManager.reloadWithoutSending();
        SERVER.m_6846_().m_11314_().retainAll(List.of(DEV, STEVE));
        output(() -> { });
    }

    /**
     * Runs a typed line as Dev, at the level of a single-player game with cheats on.
     */
    protected static int run(String line) {
        return MurmoraExample.command(SERVER, new CommandSourceStack(SERVER, DEV, 4), line);
    }

    protected static void tick(int count) {
        for (int i = 0; i < count; i++) {
            SERVER.tick();
        }
    }

    /**
     * Ticks every 50 ms, for 10 seconds at the most, until the login syncs under way have reached
     * the remote player named and the local client; returns what they printed.
     */
    protected static String awaitLoginSyncs(String playerName) throws Exception {
        String finished = "[" + playerName + "] <- murmora:main #3 FinishCustomSoundSyncPacket";
        StringBuilder printed = new StringBuilder();
        long end = System.currentTimeMillis() + 10_000;

        while (!(printed.toString().contains(finished) && Files.exists(GAME_DIR.resolve("options.txt")))
                && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            printed.append(output(() -> tick(1)));
        }

        return printed.toString();
    }

    /**
     * What the action prints, the client's work that it started included.
     */
    protected static String output(ThrowingRunnable action) throws Exception {
        PrintStream original = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();

        System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));

        try {
            action.run();

            // Waits for the client's queue. A lambda of this class would wait on the client thread
            // for the boot in this class's setup to end.
            CompletableFuture.runAsync(Thread::yield, Minecraft.m_91087_()).join();
        } finally {
            System.setOut(original);
        }

        return printed.toString(StandardCharsets.UTF_8);
    }

    protected interface ThrowingRunnable {
        void run() throws Exception;
    }
}
