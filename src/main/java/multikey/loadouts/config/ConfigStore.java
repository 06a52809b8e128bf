/*
 * Reads and writes the config JSON and keeps a .bak rollback copy. load tries the primary file,
 * then the backup, and rewrites the primary from a valid backup. If neither file is valid it
 * returns empty defaults. save writes to a .tmp sibling and re-reads it to confirm it validates.
 * It then copies the current primary to .bak, but only if the primary is itself valid, and finally
 * moves the .tmp file over the primary. readValid is the single gate, turning missing, oversized,
 * malformed or wrongly shaped files into null instead of exceptions.
 */
package multikey.loadouts.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;

/** Owns JSON serialization, structural validation and crash-safe replacement. */
final class ConfigStore {

    /**
     * 2 * 1024 * 1024 = 2,097,152 bytes. Larger files are rejected before any parsing.
     */
    static final long MAX_CONFIG_BYTES = 2L * 1024 * 1024;
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private ConfigStore() {
    }

    static ConfigData load(Path primary) {
        // A path with no file name, such as a root, has no siblings to derive .tmp or .bak from.
        if (primary == null || primary.getFileName() == null) return new ConfigData();
        ConfigData loaded = readValid(primary);
        if (loaded != null) return loaded;

        ConfigData backup = readValid(backupPath(primary));
        if (backup == null) return new ConfigData();
        // Best-effort, so the backup data is returned even if rewriting the primary fails.
        restorePrimary(primary, backup);
        return backup;
    }

    static boolean save(Path primary, ConfigData data) {
        return save(primary, data, ConfigStore::replaceAtomically);
    }

    /**
     * Callers can supply their own move. Per its contract it must throw on failure, or save would
     * report success wrongly.
     */
    static boolean save(Path primary, ConfigData data, AtomicReplacer replacer) {
        if (primary == null || primary.getFileName() == null || data == null || replacer == null) {
            return false;
        }
        Path temporary = temporaryPath(primary);
        try {
            Path parent = primary.getParent();
            if (parent != null) Files.createDirectories(parent);
            // write opens with CREATE_NEW, which fails if a stale .tmp file exists, so it is
            // removed first.
            Files.deleteIfExists(temporary);
            write(temporary, data);
            // Checks the written file with the same validation load uses. Returning here leaves
            // both the primary and the backup untouched.
            if (readValid(temporary) == null) return false;
            // Never copy an unreadable primary over a good rollback snapshot.
            if (readValid(primary) != null) refreshBackup(primary, replacer);
            // Reached only if refreshing the backup did not throw. On the first save there is no
            // valid primary, so no backup is made.
            replacer.replace(temporary, primary);
            return true;
        } catch (IOException | RuntimeException e) {
            return false;
        } finally {
            try {
                // After a successful move the .tmp file is gone, so this only cleans up after a
                // failure.
                Files.deleteIfExists(temporary);
            } catch (IOException ignored) {
            }
        }
    }

    private static void restorePrimary(Path primary, ConfigData backup) {
        Path temporary = temporaryPath(primary);
        try {
            Files.deleteIfExists(temporary);
            write(temporary, backup);
            // Always uses the real atomic move, never an injected replacer.
            replaceAtomically(temporary, primary);
        } catch (IOException | RuntimeException e) {
            // Restoring the primary file is best-effort.
        } finally {
            try {
                Files.deleteIfExists(temporary);
            } catch (IOException ignored) {
            }
        }
    }

    private static ConfigData readValid(Path path) {
        // Directories and missing files both count as unreadable.
        if (path == null || !Files.isRegularFile(path)) return null;
        try {
            // Checking the size before opening bounds how much is read into memory.
            if (Files.size(path) > MAX_CONFIG_BYTES) return null;
        } catch (IOException | RuntimeException e) {
            return null;
        }
        try (Reader reader = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
            JsonElement root = JsonParser.parseReader(reader);
            // A top level such as [] or "x" is rejected. Syntax errors surface as
            // JsonParseException, a RuntimeException, and are caught below.
            if (!root.isJsonObject()) return null;
            // A wrong type in a known key invalidates the whole file instead of partly binding it.
            // Unknown keys are not checked.
            validateShape(root.getAsJsonObject());
            return GSON.fromJson(root, ConfigData.class);
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    private static void refreshBackup(Path primary, AtomicReplacer replacer) throws IOException {
        Path backup = backupPath(primary);
        Path temporaryBackup = temporaryPath(backup);
        try {
            Files.deleteIfExists(temporaryBackup);
            // Copies first and validates the copy, so .bak is replaced only by a complete, valid
            // file.
            Files.copy(primary, temporaryBackup, StandardCopyOption.REPLACE_EXISTING);
            if (readValid(temporaryBackup) == null) {
                throw new IOException("Refusing to replace backup with invalid config");
            }
            replacer.replace(temporaryBackup, backup);
        } finally {
            Files.deleteIfExists(temporaryBackup);
        }
    }

    /**
     * Allows "loadouts" to be absent, null, or an array of objects and nulls, and
     * "slotAssignments" to be absent, null, or an array of strings and nulls. For example, ["a",
     * null] passes but [1] fails. The fields inside each loadout object are left to Gson and the
     * sanitizer.
     */
    private static void validateShape(JsonObject root) {
        JsonElement loadouts = root.get("loadouts");
        if (loadouts != null && !loadouts.isJsonNull() && !loadouts.isJsonArray()) {
            throw new JsonParseException("loadouts must be an array");
        }
        if (loadouts != null && loadouts.isJsonArray()) {
            for (JsonElement loadout : loadouts.getAsJsonArray()) {
                if (!loadout.isJsonNull() && !loadout.isJsonObject()) {
                    throw new JsonParseException("loadout entries must be objects");
                }
            }
        }
        JsonElement slots = root.get("slotAssignments");
        if (slots != null && !slots.isJsonNull() && !slots.isJsonArray()) {
            throw new JsonParseException("slotAssignments must be an array");
        }
        if (slots != null && slots.isJsonArray()) {
            for (JsonElement slot : slots.getAsJsonArray()) {
                if (!slot.isJsonNull() && (!slot.isJsonPrimitive()
                        || !slot.getAsJsonPrimitive().isString())) {
                    throw new JsonParseException("slot assignments must be strings or null");
                }
            }
        }
    }

    private static void write(Path path, ConfigData data) throws IOException {
        try (Writer writer = Files.newBufferedWriter(path, StandardCharsets.UTF_8,
                StandardOpenOption.CREATE_NEW, StandardOpenOption.WRITE)) {
            GSON.toJson(data, writer);
        }
    }

    private static void replaceAtomically(Path source, Path target) throws IOException {
        // If the filesystem cannot move atomically, Files.move throws
        // AtomicMoveNotSupportedException, an IOException, so save returns false.
        Files.move(source, target, StandardCopyOption.ATOMIC_MOVE, StandardCopyOption.REPLACE_EXISTING);
    }

    private static Path temporaryPath(Path primary) {
        // Turns "multikey-loadouts.json" into "multikey-loadouts.json.tmp". The backup's temporary
        // file becomes "multikey-loadouts.json.bak.tmp".
        return primary.resolveSibling(primary.getFileName() + ".tmp");
    }

    private static Path backupPath(Path primary) {
        return primary.resolveSibling(primary.getFileName() + ".bak");
    }

    /**
     * Moves source onto target. Implementations must throw IOException on failure so callers
     * abort.
     */
    @FunctionalInterface
    interface AtomicReplacer {
        void replace(Path source, Path target) throws IOException;
    }
}
