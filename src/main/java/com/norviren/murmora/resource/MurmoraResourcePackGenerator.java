/*
 * Writes a resource pack into the game folder's resourcepacks directory from the custom sounds
 * that MurmoraCustomSoundManager reports. generate creates the folders, writes pack.mcmeta, copies
 * each sound's file under an id-based name, then writes a sounds.json that points at those names.
 * All three steps read the same manager list, so its ids tie the copied files to the JSON entries.
 */
package com.norviren.murmora.resource;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.norviren.murmora.sound.custom.MurmoraCustomSound;
import com.norviren.murmora.sound.custom.MurmoraCustomSoundManager;

import java.io.IOException;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import net.minecraftforge.fml.loading.FMLPaths;

public class MurmoraResourcePackGenerator {

    private static final Gson GSON = new GsonBuilder()
            .setPrettyPrinting()
            .create();

    private static final Path RESOURCE_PACK_DIR = FMLPaths.GAMEDIR.get()
            .resolve("resourcepacks")
            .resolve("MurmoraCustomSounds");

    private static final Path ASSETS_DIR = RESOURCE_PACK_DIR
            .resolve("assets")
            .resolve("murmora");

    private static final Path SOUNDS_DIR = ASSETS_DIR
            .resolve("sounds");

    private static final Path SOUNDS_JSON = ASSETS_DIR
            .resolve("sounds.json");

    private static final Path PACK_MCMETA = RESOURCE_PACK_DIR
            .resolve("pack.mcmeta");

    public static void generate() {
        try {
            // Creates every missing folder down to assets/murmora/sounds in one call, so the later
            // writes never hit a missing parent.
            Files.createDirectories(SOUNDS_DIR);

            generatePackMcmeta();
            copySounds();
            generateSoundsJson();

            System.out.println("[Murmora] Resource pack custom generado en: " + RESOURCE_PACK_DIR);
        } catch (IOException e) {
            System.err.println("[Murmora] Error generando resource pack custom.");
            e.printStackTrace();
        }
    }

    private static void generatePackMcmeta() throws IOException {
        JsonObject root = new JsonObject();
        JsonObject pack = new JsonObject();

        pack.addProperty("pack_format", 15);
        pack.addProperty("description", "Murmora Custom Sounds");

        root.add("pack", pack);

        try (Writer writer = Files.newBufferedWriter(PACK_MCMETA)) {
            GSON.toJson(root, writer);
        }
    }

    private static void copySounds() throws IOException {
        Path customDir = MurmoraCustomSoundManager.getCustomSoundsDir();

        for (MurmoraCustomSound sound : MurmoraCustomSoundManager.getSounds()) {
            // The source name comes from the sound's file and the target name from its id, so file
            // eco_raw.ogg with id eco becomes sounds/eco.ogg; the target always gets the .ogg
            // suffix.
            Path source = customDir.resolve(sound.getFile());
            Path target = SOUNDS_DIR.resolve(sound.getId() + ".ogg");

            // A missing source is skipped without error, yet generateSoundsJson still lists that
            // id.
            if (!Files.exists(source)) {
                continue;
            }

            Files.copy(source, target, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    private static void generateSoundsJson() throws IOException {
        JsonObject root = new JsonObject();

        for (MurmoraCustomSound sound : MurmoraCustomSoundManager.getSounds()) {
            JsonObject soundEntry = new JsonObject();
            JsonArray soundsArray = new JsonArray();

            // For id eco this yields an entry eco with subtitle murmora.subtitle.eco and sounds
            // [murmora:eco], which names the copied sounds/eco.ogg.
            soundEntry.addProperty("subtitle", "murmora.subtitle." + sound.getId());

            soundsArray.add("murmora:" + sound.getId());
            soundEntry.add("sounds", soundsArray);

            root.add(sound.getId(), soundEntry);
        }

        try (Writer writer = Files.newBufferedWriter(SOUNDS_JSON)) {
            GSON.toJson(root, writer);
        }
    }

    public static Path getResourcePackDir() {
        return RESOURCE_PACK_DIR;
    }
}
