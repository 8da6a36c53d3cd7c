// Stand-in for Forge's mod config (Forge is not rebuilt here): a spec, its type and its file, which
// the host opens as Forge does.
package net.minecraftforge.fml.config;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.core.io.WritingMode;
import com.electronwill.nightconfig.toml.TomlFormat;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.loading.FMLPaths;

public class ModConfig {

    public enum Type {
        CLIENT,
        SERVER
    }

    private final Type type;
    private final ForgeConfigSpec spec;
    private final String fileName;

    public ModConfig(Type type, ForgeConfigSpec spec, String fileName) {
        this.type = type;
        this.spec = spec;
        this.fileName = fileName;
    }

    /**
     * Host side: CLIENT files live under config/, SERVER files under world/serverconfig/. The file
     * is created with the defaults when absent, read when present, and read again whenever it
     * changes while running.
     */
    public void open() throws IOException {
        Path folder = type == Type.CLIENT
                ? FMLPaths.CONFIGDIR.get()
                : FMLPaths.GAMEDIR.get().resolve("world").resolve("serverconfig");
        Path file = folder.resolve(fileName);

        Files.createDirectories(file.getParent());

        CommentedFileConfig config = CommentedFileConfig.builder(file, TomlFormat.instance())
                .sync()
                .preserveInsertionOrder()
                .writingMode(WritingMode.REPLACE)
                .build();

        config.load();
        spec.setConfig(config);

        WatchService watcher = file.getFileSystem().newWatchService();
        file.getParent().register(watcher, StandardWatchEventKinds.ENTRY_CREATE, StandardWatchEventKinds.ENTRY_MODIFY);

        Thread thread = new Thread(() -> {
            while (true) {
                WatchKey key;

                try {
                    key = watcher.take();
                } catch (InterruptedException e) {
                    return;
                }

                for (WatchEvent<?> event : key.pollEvents()) {
                    if (!file.getFileName().equals(event.context())) {
                        continue;
                    }

                    // A file that does not parse, such as one caught halfway through a write, is
                    // reported and read again on its next change.
                    try {
                        spec.reload();
                    } catch (RuntimeException e) {
                        System.err.println("[Host] Cannot read " + file + ": " + e.getMessage());
                    }
                }

                key.reset();
            }
        }, "Config watcher " + fileName);
        thread.setDaemon(true);
        thread.start();
    }
}
