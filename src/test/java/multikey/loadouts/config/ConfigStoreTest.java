/*
 * Exercises ConfigStore's load and save on a primary JSON file and its .bak backup in a temporary
 * folder. When the primary cannot be parsed, load reads the backup and writes it back as the
 * primary. Files of the wrong shape, or larger than MAX_CONFIG_BYTES, give empty defaults and
 * leave the disk as it was. Save moves the previous primary to the backup, and a failed final move
 * keeps the old primary and leaves no .tmp file behind.
 */
package multikey.loadouts.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;

import multikey.loadouts.loadout.Loadout;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConfigStoreTest {

    @TempDir
    Path dir;

    private Path primary() {
        return dir.resolve("multikey-loadouts.json");
    }

    private Path backup() {
        return dir.resolve("multikey-loadouts.json.bak");
    }

    /**
     * A config with one loadout of the given name and four empty slots.
     */
    private static ConfigData named(String name) {
        return new ConfigData(List.of(new Loadout(name)), new String[4]);
    }

    @Test
    void aBrokenPrimaryIsRestoredFromTheBackup() throws IOException {
        Files.writeString(primary(), "{broken");
        Files.writeString(backup(), "{\"loadouts\": [{\"id\": \"a\", \"name\": \"Mining\"}]}");
        assertEquals("Mining", ConfigStore.load(primary()).getLoadouts().get(0).getName());
        // The loadout restored from the backup is also written back into the primary file.
        assertTrue(Files.readString(primary()).contains("Mining"));
    }

    @Test
    void oversizedOrWrongShapedFilesGiveDefaultsAndStayUntouched() throws IOException {
        // The first four contents parse but have the wrong shape. The last one is valid JSON, but
        // its padding alone is MAX_CONFIG_BYTES long, so the whole file is over the limit.
        for (String content : new String[] {"{\"loadouts\": {}}", "{\"loadouts\": [1]}", "{\"slotAssignments\": [1]}",
                "[]", "{\"loadouts\": [], \"pad\": \"" + "x".repeat((int) ConfigStore.MAX_CONFIG_BYTES) + "\"}"}) {
            Files.writeString(primary(), content);
            assertTrue(ConfigStore.load(primary()).getLoadouts().isEmpty(), content);
            assertEquals(content, Files.readString(primary()));
            // A refused file is never copied to the backup.
            assertFalse(Files.exists(backup()));
        }
    }

    @Test
    void saveKeepsThePreviousFileAsTheBackup() throws IOException {
        assertTrue(ConfigStore.save(primary(), named("First")));
        // The first save has no earlier file, so no backup is made.
        assertFalse(Files.exists(backup()));
        assertTrue(ConfigStore.save(primary(), named("Second")));
        assertTrue(Files.readString(primary()).contains("Second"));
        assertTrue(Files.readString(backup()).contains("First"));
    }

    @Test
    void aFailingReplaceLeavesThePrimaryAsItWas() throws IOException {
        assertTrue(ConfigStore.save(primary(), named("First")));
        String before = Files.readString(primary());
        // The injected move fails only when its target is the primary file; every other move goes
        // ahead.
        boolean saved = ConfigStore.save(primary(), named("Second"), (source, target) -> {
            if (target.equals(primary())) throw new IOException("no atomic move");
            Files.move(source, target, StandardCopyOption.REPLACE_EXISTING);
        });
        assertFalse(saved);
        assertEquals(before, Files.readString(primary()));
        // Save must remove its temporary file when the final move fails.
        assertFalse(Files.exists(dir.resolve("multikey-loadouts.json.tmp")));
    }
}
