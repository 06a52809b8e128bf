/*
 * Checks that ConfigSanitizer turns parsed config data, or null, into a usable config. Ids end up
 * non-blank and unique, blank names become "Unnamed Loadout", and only slots naming a known
 * loadout keep their assignment.
 */
package multikey.loadouts.config;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.Gson;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import multikey.loadouts.loadout.Loadout;

import org.junit.jupiter.api.Test;

class ConfigSanitizerTest {

    @Test
    void nullGivesAnEmptyConfig() {
        ConfigData data = ConfigSanitizer.sanitize(null);
        assertTrue(data.getLoadouts().isEmpty());
        // A null input gives an empty list and four empty slots.
        assertArrayEquals(new String[4], data.getSlotAssignments());
    }

    @Test
    void idsAreMadeUniqueNamesFilledAndSlotsKeptOnlyForKnownLoadouts() {
        // The null entry is dropped, which leaves four loadouts from five entries. The second "a"
        // and the blank or missing ids get fresh ids. " Mining " is trimmed, and the blank
        // key.drop value is removed.
        ConfigData read = new Gson().fromJson("{\"loadouts\": [null, {\"name\": \"  \"}, {\"id\": \"a\", \"name\": \" Mining \","
                + " \"keybinds\": {\"key.jump\": \"key.keyboard.j\", \"key.drop\": \" \"}}, {\"id\": \"a\", \"name\": \"Copy\"},"
                + " {\"id\": \" \"}], \"slotAssignments\": [\"ghost\", \"a\", \"a\", \" \", \"a\"]}", ConfigData.class);
        ConfigData data = ConfigSanitizer.sanitize(read);

        List<Loadout> loadouts = data.getLoadouts();
        assertEquals(4, loadouts.size());
        Set<String> ids = new HashSet<>();
        for (Loadout loadout : loadouts) {
            assertFalse(loadout.getId().isBlank());
            assertTrue(ids.add(loadout.getId()));
        }
        assertEquals("Unnamed Loadout", loadouts.get(0).getName());
        // Mining keeps "a" because it comes first; the later "Copy" entry loses it.
        assertEquals("a", loadouts.get(1).getId());
        assertEquals("Mining", loadouts.get(1).getName());
        assertEquals(Map.of("key.jump", "key.keyboard.j"), loadouts.get(1).getKeybinds());
        assertEquals("Copy", loadouts.get(2).getName());
        assertEquals("Unnamed Loadout", loadouts.get(3).getName());
        // "ghost" names no loadout and " " is blank, so both are cleared. Only the first "a" keeps
        // its slot, and the fifth entry falls outside the four slots.
        assertArrayEquals(new String[] {null, "a", null, null}, data.getSlotAssignments());
    }
}
