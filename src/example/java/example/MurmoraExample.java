// The host's part for Murmora, as Minecraft and Forge play it in a game with its integrated server,
// over the stand-ins in stubs/. Arguments: the game folder (default run) and player names (default
// Dev); the first player is the local one, whose client runs in this process. Each line typed is a
// command of that player; "?" before a line lists its completions; "stop" or end of input ends.
package example;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.loading.FMLPaths;

public class MurmoraExample {

    /**
     * A single-player game with cheats on gives its player this level.
     */
    private static final int SINGLE_PLAYER_PERMISSION_LEVEL = 4;

    private static volatile boolean running = true;

    public static void main(String[] args) throws Exception {
        List<String> names = args.length > 1 ? Arrays.asList(args).subList(1, args.length) : List.of("Dev");
        MinecraftServer server = boot(Path.of(args.length > 0 ? args[0] : "run"), names);
        CommandSourceStack source = new CommandSourceStack(
                server,
                server.m_6846_().m_11314_().get(0),
                SINGLE_PLAYER_PERMISSION_LEVEL
        );

        Thread serverThread = new Thread(() -> {
            while (running) {
                server.tick();

                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }, "Server thread");
        serverThread.start();

        System.out.println("[Host] Ready: type a command without '/', '?' before one to complete it, or stop.");

        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;

        while ((line = input.readLine()) != null && !line.strip().equals("stop")) {
            String typed = line;

            server.execute(() -> {
                if (typed.startsWith("?")) {
                    server.dispatcher.getCompletionSuggestions(typed.substring(1), source)
                            .thenAccept(suggestions -> System.out.println(suggestions.getList()));
                } else if (!typed.isBlank()) {
                    command(server, source, typed.strip());
                }
            });
        }

        server.execute(() -> {
            server.m_6846_().m_11314_().forEach(player -> player.f_8906_.disconnect());
            running = false;
        });
        serverThread.join();

        CompletableFuture.runAsync(() -> { }, Minecraft.m_91087_()).join();
    }

    /**
     * Sets the game folder, constructs the mod and puts its subscribers on the Forge bus, both found
     * as Forge finds them, in the classes beside META-INF/mods.toml; then opens the configs,
     * registers the commands and logs the players in.
     */
    public static MinecraftServer boot(Path gameDir, List<String> names) throws Exception {
        FMLPaths.loadAbsolutePaths(gameDir);

        ClassLoader loader = MurmoraExample.class.getClassLoader();
        Path modRoot = Path.of(loader.getResource("META-INF/mods.toml").toURI()).getParent().getParent();
        List<Class<?>> classes = new ArrayList<>();

        try (Stream<Path> files = Files.walk(modRoot)) {
            for (Path file : files.filter(path -> path.toString().endsWith(".class")).toList()) {
                String name = modRoot.relativize(file).toString().replace(file.getFileSystem().getSeparator(), ".");
                classes.add(Class.forName(name.substring(0, name.length() - ".class".length()), false, loader));
            }
        }

        for (Class<?> type : classes) {
            if (type.isAnnotationPresent(Mod.class)) {
                type.getDeclaredConstructor().newInstance();
            }
        }

        for (Class<?> type : classes) {
            if (type.isAnnotationPresent(Mod.EventBusSubscriber.class)) {
                MinecraftForge.EVENT_BUS.register(type);
            }
        }

        for (ModConfig config : ModLoadingContext.get().getConfigs()) {
            config.open();
        }

        MinecraftServer server = new MinecraftServer();
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(server.dispatcher));

        for (String name : names) {
            login(server, name);
        }

        return server;
    }

    /**
     * The first player to log in is the local one; each stands 10 blocks east of the one before.
     */
    public static ServerPlayer login(MinecraftServer server, String name) {
        List<ServerPlayer> players = server.m_6846_().m_11314_();
        ServerPlayer player = new ServerPlayer(server, name, players.size() * 10 + 0.5, 64.0, 0.5, players.isEmpty());

        if (players.isEmpty()) {
            Minecraft.m_91087_().f_91073_ = new ClientLevel();
        }

        players.add(player);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));

        return player;
    }

    /**
     * Runs one typed line; a line that does not parse prints its error and gives 0.
     */
    public static int command(MinecraftServer server, CommandSourceStack source, String line) {
        try {
            return server.dispatcher.execute(line, source);
        } catch (CommandSyntaxException e) {
            System.out.println("§c" + e.getMessage());
            return 0;
        }
    }
}
