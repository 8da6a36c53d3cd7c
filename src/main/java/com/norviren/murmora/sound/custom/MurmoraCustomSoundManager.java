/*
 * Keeps the custom sound list in one shared static object, reads it from and writes it to a JSON
 * file under the Forge config folder, and registers .ogg files found in the custom sounds folder.
 * Startup and reload run the same fixed order: create folders, load, scan for new files, save,
 * then regenerate the resource pack so it sees the final list. Reload also drops entries whose
 * file is gone. Queries and mutators compare ids after normalizing them. Each mutator saves at
 * once, so the file always follows the in-memory list.
 */
package com.norviren.murmora.sound.custom;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.norviren.murmora.resource.MurmoraResourcePackGenerator;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.stream.Stream;

import net.minecraftforge.fml.loading.FMLPaths;

public class MurmoraCustomSoundManager {

    private static final Gson GSON = new GsonBuilder()
            .setPrettyPrinting()
            .create();

    /**
     * Every path here hangs off the Forge config folder: a murmora folder holding the .ogg folder
     * and the JSON file.
     */
    private static final Path MURMORA_CONFIG_DIR = FMLPaths.CONFIGDIR.get().resolve("murmora");

    private static final Path CUSTOM_SOUNDS_DIR = MURMORA_CONFIG_DIR.resolve("custom_sounds");

    private static final Path CUSTOM_SOUNDS_FILE = MURMORA_CONFIG_DIR.resolve("custom_sounds.json");

    /**
     * Shared state for every method here, replaced wholesale by each load, so a reference held
     * from before a reload points at stale data.
     */
    private static MurmoraCustomSoundData data = new MurmoraCustomSoundData();

    /**
     * Unlike reloadWithoutSending, this keeps entries whose file is missing, so the example entry
     * survives the first start even without its .ogg file.
     */
    public static void init() {
        createFolders();
        load();
        scanFolderAndRegisterMissing();
        save();
        MurmoraResourcePackGenerator.generate();
    }

    /**
     * Only delegates; nothing here sends anything to players.
     */
    public static void reload() {
        reloadWithoutSending();
    }

    public static void reloadWithoutSending() {
        createFolders();
        load();
        scanFolderAndRegisterMissing();
        // Runs after the scan, so files just registered stay, and before save, so dropped entries
        // also leave the JSON file.
        removeMissingFilesFromData();
        save();
        MurmoraResourcePackGenerator.generate();
    }

    private static void createFolders() {
        try {
            Files.createDirectories(MURMORA_CONFIG_DIR);
            Files.createDirectories(CUSTOM_SOUNDS_DIR);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * A missing file writes the example data at once; Gson returning null, as for an empty file,
     * also yields the example data. A null sounds list is swapped for an empty one so later add
     * and removeIf calls have a list to work on.
     */
    private static void load() {
        if (!Files.exists(CUSTOM_SOUNDS_FILE)) {
            data = createExampleData();
            save();
            return;
        }

        try (Reader reader = Files.newBufferedReader(CUSTOM_SOUNDS_FILE)) {
            MurmoraCustomSoundData loaded = GSON.fromJson(reader, MurmoraCustomSoundData.class);
            data = loaded != null ? loaded : createExampleData();

            if (data.getSounds() == null) {
                data.setSounds(new ArrayList<>());
            }
        } catch (Exception e) {
            e.printStackTrace();

            // The unreadable file is kept as custom_sounds.json.bak, so the user's entries are not
            // lost when the example data is saved over it.
            try {
                Files.copy(CUSTOM_SOUNDS_FILE, MURMORA_CONFIG_DIR.resolve("custom_sounds.json.bak"), StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException copyError) {
                copyError.printStackTrace();
            }

            data = createExampleData();
            save();
        }
    }

    /**
     * The example entry names a file that may not exist; a later reload removes it if the file is
     * absent from the custom sounds folder.
     */
    private static MurmoraCustomSoundData createExampleData() {
        MurmoraCustomSoundData exampleData = new MurmoraCustomSoundData();

        List<MurmoraCustomSound> exampleSounds = new ArrayList<>();
        exampleSounds.add(new MurmoraCustomSound(
                "recaja_musical",
                "recaja_musical.ogg",
                true,
                1.0F,
                1.0F
        ));

        exampleData.setSounds(exampleSounds);

        return exampleData;
    }

    /**
     * Recreates the config folder so saving works even if that folder was deleted; on an IO error
     * the trace is printed and the in-memory data stays unchanged.
     */
    public static void save() {
        try {
            Files.createDirectories(MURMORA_CONFIG_DIR);

            try (Writer writer = Files.newBufferedWriter(CUSTOM_SOUNDS_FILE)) {
                GSON.toJson(data, writer);
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only regular files ending in .ogg in any letter case count. The id comes from the sanitized
     * name without its extension, so "Mí Canción!.ogg" gives "mi_cancion", while the stored file
     * name stays unchanged so the real file can still be resolved. Names that sanitize to blank
     * are skipped, an id already present is not added twice, and new entries get the same defaults
     * as the example entry.
     */
    private static void scanFolderAndRegisterMissing() {
        try {
            if (!Files.exists(CUSTOM_SOUNDS_DIR)) {
                return;
            }

            try (Stream<Path> stream = Files.list(CUSTOM_SOUNDS_DIR)) {
                stream
                        .filter(Files::isRegularFile)
                        .filter(path -> path.getFileName().toString().toLowerCase(Locale.ROOT).endsWith(".ogg"))
                        .forEach(path -> {
                            String fileName = path.getFileName().toString();
                            String id = sanitizeId(removeExtension(fileName));

                            if (id.isBlank()) {
                                return;
                            }

                            if (!exists(id)) {
                                data.getSounds().add(new MurmoraCustomSound(
                                        id,
                                        fileName,
                                        true,
                                        1.0F,
                                        1.0F
                                ));
                            }
                        });
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static void removeMissingFilesFromData() {
        data.getSounds().removeIf(sound -> {
            // File names are resolved relative to the custom sounds folder, matching how the
            // sender reads them.
            Path filePath = CUSTOM_SOUNDS_DIR.resolve(sound.getFile());
            return !Files.exists(filePath);
        });
    }

    /**
     * The argument is normalized but stored ids are compared as stored, so "murmora:Foo" matches a
     * stored "foo".
     */
    public static boolean exists(String id) {
        String cleanId = normalizeId(id);

        return data.getSounds().stream()
                .anyMatch(sound -> sound.getId().equals(cleanId));
    }

    public static boolean isEnabled(String id) {
        String cleanId = normalizeId(id);

        return data.getSounds().stream()
                .anyMatch(sound -> sound.getId().equals(cleanId) && sound.isEnabled());
    }

    /**
     * With duplicate ids only the first entry in list order is returned.
     */
    public static Optional<MurmoraCustomSound> getSound(String id) {
        String cleanId = normalizeId(id);

        return data.getSounds().stream()
                .filter(sound -> sound.getId().equals(cleanId))
                .findFirst();
    }

    /**
     * Callers get a read-only view of the live list, so it reflects later changes, but the entries
     * in it can still be modified.
     */
    public static List<MurmoraCustomSound> getSounds() {
        return Collections.unmodifiableList(data.getSounds());
    }

    /**
     * Returns each enabled sound's full id, while getEnabledSuggestionIds returns the plain ids.
     */
    public static List<String> getEnabledSoundIds() {
        List<String> sounds = new ArrayList<>();

        for (MurmoraCustomSound sound : data.getSounds()) {
            if (sound.isEnabled()) {
                sounds.add(sound.getFullSoundId());
            }
        }

        return sounds;
    }

    public static List<String> getEnabledSuggestionIds() {
        List<String> sounds = new ArrayList<>();

        for (MurmoraCustomSound sound : data.getSounds()) {
            if (sound.isEnabled()) {
                sounds.add(sound.getId());
            }
        }

        return sounds;
    }

    /**
     * Returns false without saving when no entry matches; otherwise the change is written to disk
     * right away.
     */
    public static boolean enable(String id) {
        Optional<MurmoraCustomSound> optionalSound = getSound(id);

        if (optionalSound.isEmpty()) {
            return false;
        }

        optionalSound.get().setEnabled(true);
        save();

        return true;
    }

    public static boolean disable(String id) {
        Optional<MurmoraCustomSound> optionalSound = getSound(id);

        if (optionalSound.isEmpty()) {
            return false;
        }

        optionalSound.get().setEnabled(false);
        save();

        return true;
    }

    /**
     * Removes every entry with a matching id but leaves the .ogg file in place, so the next scan
     * registers it again as enabled.
     */
    public static boolean remove(String id) {
        String cleanId = normalizeId(id);

        boolean removed = data.getSounds().removeIf(sound -> sound.getId().equals(cleanId));

        if (removed) {
            save();
        }

        return removed;
    }

    public static Path getCustomSoundsDir() {
        return CUSTOM_SOUNDS_DIR;
    }

    public static Path getCustomSoundsFile() {
        return CUSTOM_SOUNDS_FILE;
    }

    /**
     * index > 0 keeps names that start with their only dot: ".ogg" stays ".ogg", while "a.b.ogg"
     * becomes "a.b".
     */
    private static String removeExtension(String fileName) {
        int index = fileName.lastIndexOf(".");
        return index > 0 ? fileName.substring(0, index) : fileName;
    }

    /**
     * Everything up to the first colon is dropped: "murmora:Foo" gives "foo", and "a:b:c" gives
     * "b:c", which sanitizes to "b_c".
     */
    public static String normalizeId(String id) {
        if (id == null) {
            return "";
        }

        String clean = id;

        if (clean.contains(":")) {
            clean = clean.substring(clean.indexOf(":") + 1);
        }

        return sanitizeId(clean);
    }

    public static String sanitizeId(String raw) {
        if (raw == null) {
            return "";
        }

        // Lowercasing first means only lowercase accents need replacing, and they are replaced
        // before the regex so they become letters rather than underscores. Then any other
        // character becomes an underscore, runs collapse, and the ends are trimmed: "__Hola
        // Mundo__" gives "hola_mundo".
        return raw
                .toLowerCase(Locale.ROOT)
                .replace("á", "a")
                .replace("é", "e")
                .replace("í", "i")
                .replace("ó", "o")
                .replace("ú", "u")
                .replace("ñ", "n")
                .replaceAll("[^a-z0-9_\\-.]", "_")
                .replaceAll("_+", "_")
                .replaceAll("^_+", "")
                .replaceAll("_+$", "");
    }
}
