/*
 * Rebuilds a local folder resource pack from custom .ogg sounds that arrive in chunks. startSync
 * and finishSync queue their work onto the client thread through execute. startSync clears pending
 * transfers, deletes the legacy pack folder and writes pack.mcmeta. receiveChunk buffers chunks
 * per sanitized sound id in TRANSFERS and writes the joined file once every index has arrived.
 * finishSync regenerates pack.mcmeta and builds a sounds.json from every .ogg in the folder, then
 * puts PACK_ID into the f_92117_ list, reloading resources only when asked.
 */
package com.norviren.murmora.client;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraftforge.fml.loading.FMLPaths;

public class ClientCustomSoundReceiver {

    private static final Gson GSON = new GsonBuilder()
            .setPrettyPrinting()
            .create();

    /**
     * Pending transfers keyed by sanitized sound id; an entry lives from its first chunk until the
     * sound is joined, or until startSync clears the map.
     */
    private static final Map<String, TransferState> TRANSFERS = new HashMap<>();

    /**
     * With this false, debug prints nothing, while warn and error still write to stderr.
     */
    private static final boolean DEBUG_LOGS = false;

    private static final String PACK_FOLDER_NAME = "MurmoraCustomSounds";
    private static final String PACK_ID = "file/MurmoraCustomSounds";

    /**
     * The legacy pack is only ever removed: startSync deletes its folder and cleanupPackOptions
     * drops its id from the f_92117_ list.
     */
    private static final String LEGACY_PACK_FOLDER_NAME = "MurmoraServerCustomSounds";
    private static final String LEGACY_PACK_ID = "file/MurmoraServerCustomSounds";

    private static final Path RESOURCE_PACKS_DIR =
            FMLPaths.GAMEDIR.get().resolve("resourcepacks");

    private static final Path RESOURCE_PACK_DIR =
            RESOURCE_PACKS_DIR.resolve(PACK_FOLDER_NAME);

    private static final Path LEGACY_RESOURCE_PACK_DIR =
            RESOURCE_PACKS_DIR.resolve(LEGACY_PACK_FOLDER_NAME);

    /**
     * Files live under the murmora namespace, so the "murmora:<id>" entries in sounds.json resolve
     * to sounds/<id>.ogg in this folder.
     */
    private static final Path ASSETS_DIR =
            RESOURCE_PACK_DIR.resolve("assets").resolve("murmora");

    private static final Path SOUNDS_DIR =
            ASSETS_DIR.resolve("sounds");

    private static final Path SOUNDS_JSON =
            ASSETS_DIR.resolve("sounds.json");

    private static final Path PACK_MCMETA =
            RESOURCE_PACK_DIR.resolve("pack.mcmeta");

    public static void startSync() {
        Minecraft minecraft = Minecraft.m_91087_();

        minecraft.execute(() -> {
            try {
                // Dropping half-finished transfers keeps chunks from an earlier sync from being
                // joined with chunks of a new one.
                TRANSFERS.clear();

                deleteDirectoryIfExists(LEGACY_RESOURCE_PACK_DIR);

                // Only the legacy folder is deleted; .ogg files already in SOUNDS_DIR stay and
                // will be listed by finishSync.
                Files.createDirectories(SOUNDS_DIR);

                generatePackMcmeta();

                debug("Iniciando sincronizacion limpia de sonidos custom.");

            } catch (Exception e) {
                error("Error iniciando sincronizacion custom.", e);
            }
        });
    }

    /**
     * Example: totalChunks 3, chunks 0 and 2 arrive and nothing is written; chunk 1 arrives, the
     * bytes are joined in order 0,1,2, the entry is removed and sounds/<id>.ogg is written. A
     * repeated index overwrites the earlier bytes for that index.
     */
    public static void receiveChunk(
            String soundId,
            String fileName,
            int chunkIndex,
            int totalChunks,
            byte[] data
    ) {
        try {
            String cleanId = sanitize(soundId);

            if (cleanId.isBlank()) {
                return;
            }

            // Checks this packet's own values; a zero or negative total, or an index outside
            // 0..total-1, is dropped with a warning.
            if (chunkIndex < 0 || totalChunks <= 0 || chunkIndex >= totalChunks) {
                warn("Chunk invalido para sonido: " + cleanId);
                return;
            }

            // The first chunk fixes the chunk count for the whole transfer; totalChunks on later
            // packets is not stored.
            TransferState state = TRANSFERS.computeIfAbsent(
                    cleanId,
                    id -> new TransferState(totalChunks)
            );

            // Checked against the stored count, since a later packet may claim a larger total: the
            // first says 2, a later one says 5 with index 3, and it is rejected here.
            if (chunkIndex >= state.totalChunks) {
                warn("Chunk invalido para sonido: " + cleanId);
                return;
            }

            state.chunks.put(chunkIndex, data);

            if (!state.isComplete()) {
                return;
            }

            byte[] fullData = state.join();
            // Removing the entry means a further chunk with the same id starts a fresh transfer.
            TRANSFERS.remove(cleanId);

            saveSound(cleanId, fullData);

            debug("Sonido custom recibido: " + cleanId);

        } catch (Exception e) {
            error("Error recibiendo sonido custom: " + soundId, e);
        }
    }

    public static void finishSync(boolean shouldReload) {
        Minecraft minecraft = Minecraft.m_91087_();

        minecraft.execute(() -> {
            try {
                generatePackMcmeta();
                generateSoundsJsonFromFolder();

                if (shouldReload) {
                    enablePackAndReload();
                    debug("Sincronizacion custom finalizada CON recarga de textura.");
                } else {
                    ensurePackEnabled();
                    debug("Sincronizacion custom finalizada SILENCIOSAMENTE (sin recargar pantalla).");
                }

            } catch (Exception e) {
                error("Error finalizando sincronizacion custom.", e);
            }
        });
    }

    private static void ensurePackEnabled() {
        Minecraft minecraft = Minecraft.m_91087_();

        cleanupPackOptions();

        if (!minecraft.f_91066_.f_92117_.contains(PACK_ID)) {
            minecraft.f_91066_.f_92117_.add(PACK_ID);
            minecraft.f_91066_.m_92169_();
        }
    }

    /**
     * soundId is already sanitized, and Files.write with default options creates or truncates, so
     * a resent sound replaces the old file.
     */
    private static void saveSound(String soundId, byte[] data) throws Exception {
        Files.createDirectories(SOUNDS_DIR);

        Path target = SOUNDS_DIR.resolve(soundId + ".ogg");
        Files.write(target, data);
    }

    private static void generatePackMcmeta() throws Exception {
        Files.createDirectories(RESOURCE_PACK_DIR);

        JsonObject root = new JsonObject();
        JsonObject pack = new JsonObject();

        pack.addProperty("pack_format", 15);
        pack.addProperty("description", "Murmora Custom Sounds");

        root.add("pack", pack);

        try (Writer writer = Files.newBufferedWriter(PACK_MCMETA)) {
            GSON.toJson(root, writer);
        }
    }

    /**
     * The listing comes from the folder, not from TRANSFERS, so incomplete transfers (never
     * written) are left out. Example: lluvia.ogg gives key "lluvia" with subtitle
     * "murmora.subtitle.lluvia" and sounds ["murmora:lluvia"]. The extension test ignores case.
     */
    private static void generateSoundsJsonFromFolder() throws Exception {
        Files.createDirectories(ASSETS_DIR);
        Files.createDirectories(SOUNDS_DIR);

        JsonObject root = new JsonObject();

        try (Stream<Path> stream = Files.list(SOUNDS_DIR)) {
            stream
                    .filter(Files::isRegularFile)
                    .filter(path -> path.getFileName().toString().toLowerCase(Locale.ROOT).endsWith(".ogg"))
                    .forEach(path -> {
                        String fileName = path.getFileName().toString();
                        String id = sanitize(removeExtension(fileName));

                        if (id.isBlank()) {
                            return;
                        }

                        JsonObject soundEntry = new JsonObject();
                        JsonArray soundsArray = new JsonArray();

                        soundEntry.addProperty("subtitle", "murmora.subtitle." + id);
                        soundsArray.add("murmora:" + id);

                        soundEntry.add("sounds", soundsArray);

                        // JsonObject.add replaces an existing key, so two files that sanitize to
                        // the same id leave only the last one listed.
                        root.add(id, soundEntry);
                    });
        }

        // Written even when no .ogg was found, giving an empty object.
        try (Writer writer = Files.newBufferedWriter(SOUNDS_JSON)) {
            GSON.toJson(root, writer);
        }
    }

    /**
     * Removing and then re-adding PACK_ID avoids a duplicate and puts the pack at the end of the
     * f_92117_ list before m_91391_ runs. Failures are logged, not thrown to finishSync.
     */
    private static void enablePackAndReload() {
        Minecraft minecraft = Minecraft.m_91087_();

        try {
            cleanupPackOptions();

            minecraft.f_91066_.f_92117_.removeIf(packId -> PACK_ID.equals(packId));
            minecraft.f_91066_.f_92117_.add(PACK_ID);

            minecraft.f_91066_.m_92169_();

            debug("Pack esperado: " + PACK_ID);
            debug("Existe pack.mcmeta: " + Files.exists(PACK_MCMETA));
            debug("Existe sounds.json: " + Files.exists(SOUNDS_JSON));
            debug("Existe carpeta sounds: " + Files.exists(SOUNDS_DIR));

            // m_91391_ returns a future; the debug line runs only once it completes.
            minecraft.m_91391_()
                    .thenRun(() -> debug("Resource packs recargados correctamente."));

        } catch (Exception e) {
            error("No se pudo activar o recargar " + PACK_FOLDER_NAME + ".", e);
        }
    }

    /**
     * Calls m_92169_ on every call, even when the legacy id was not present.
     */
    private static void cleanupPackOptions() {
        Minecraft minecraft = Minecraft.m_91087_();

        // Quita el pack antiguo MurmoraServerCustomSounds de las opciones.
        minecraft.f_91066_.f_92117_.removeIf(pack ->
                pack.equals(LEGACY_PACK_ID)
        );

        minecraft.f_91066_.m_92169_();
    }

    /**
     * Reverse path order places children before their parents, so each directory is already empty
     * when its own delete runs. A failed delete is logged and the walk goes on.
     */
    private static void deleteDirectoryIfExists(Path directory) throws Exception {
        if (!Files.exists(directory)) {
            return;
        }

        try (Stream<Path> stream = Files.walk(directory)) {
            stream
                    .sorted(Comparator.reverseOrder())
                    .forEach(path -> {
                        try {
                            Files.deleteIfExists(path);
                        } catch (Exception e) {
                            error("No se pudo borrar: " + path, e);
                        }
                    });
        }
    }

    /**
     * index > 0 leaves a name like ".ogg" whole; "a.b.ogg" becomes "a.b".
     */
    private static String removeExtension(String fileName) {
        int index = fileName.lastIndexOf(".");

        if (index > 0) {
            return fileName.substring(0, index);
        }

        return fileName;
    }

    /**
     * Keeps the text after the first colon, lowercases, folds listed accents, turns any other
     * disallowed character into "_", collapses runs and trims edge underscores. Example:
     * "murmora:Canción Ñu!" → "canción ñu!" → "cancion nu!" → "cancion_nu_" → "cancion_nu". Null
     * gives "", which callers treat as skip.
     */
    private static String sanitize(String raw) {
        if (raw == null) {
            return "";
        }

        String clean = raw;

        if (clean.contains(":")) {
            clean = clean.substring(clean.indexOf(":") + 1);
        }

        return clean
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

    @SuppressWarnings("ConstantConditions")
    private static void debug(String message) {
        if (!DEBUG_LOGS) {
            return;
        }

        System.out.println("[Murmora Client] " + message);
    }

    private static void warn(String message) {
        System.err.println("[Murmora Client] " + message);
    }

    private static void error(String message, Exception e) {
        System.err.println("[Murmora Client] " + message);
        e.printStackTrace();
    }

    /**
     * Buffers one sound's chunks; totalChunks is taken from the first packet and never changes.
     */
    private static class TransferState {
        private final int totalChunks;
        private final Map<Integer, byte[]> chunks = new HashMap<>();

        private TransferState(int totalChunks) {
            this.totalChunks = totalChunks;
        }

        /**
         * The size test is a quick exit; the loop also rejects a null byte array stored for an
         * index.
         */
        private boolean isComplete() {
            if (chunks.size() < totalChunks) {
                return false;
            }

            for (int i = 0; i < totalChunks; i++) {
                if (chunks.get(i) == null) {
                    return false;
                }
            }

            return true;
        }

        /**
         * Writes chunks in index order; it is called only after isComplete, so every index has
         * bytes.
         */
        private byte[] join() throws Exception {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

            for (int i = 0; i < totalChunks; i++) {
                outputStream.write(chunks.get(i));
            }

            return outputStream.toByteArray();
        }
    }
}
