/*
 * Rebuilds loaded data into a consistent form. It drops null loadouts, gives every loadout a
 * unique non-blank id and a trimmed non-blank name, and keeps a slot assignment only if it points
 * at a surviving id that no lower slot already holds.
 */
package multikey.loadouts.config;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import multikey.loadouts.loadout.Loadout;

/** Normalizes persisted data into an invariant-safe runtime model. */
public final class ConfigSanitizer {

    private static final String DEFAULT_NAME = "Unnamed Loadout";

    private ConfigSanitizer() {
    }

    public static ConfigData sanitize(ConfigData input) {
        if (input == null) return new ConfigData();

        List<Loadout> sanitizedLoadouts = new ArrayList<>();
        Set<String> ids = new HashSet<>();
        for (Loadout loadout : input.getLoadouts()) {
            if (loadout == null) continue;
            String id = loadout.getId();
            // The first loadout with a given id keeps it, and later duplicates get fresh UUIDs.
            // For example, two loadouts with id "a" become "a" and a random UUID, so slots naming
            // "a" point to the first one.
            if (id == null || id.isBlank() || ids.contains(id)) {
                id = newUniqueId(ids);
            }
            ids.add(id);
            String name = loadout.getName();
            // A name of "  Kit  " becomes "Kit", and a blank or null name becomes the default.
            name = name == null || name.isBlank() ? DEFAULT_NAME : name.trim();
            sanitizedLoadouts.add(loadout.copyWithIdentity(id, name));
        }

        String[] sourceAssignments = input.getSlotAssignments();
        String[] assignments = new String[ConfigData.SLOT_COUNT];
        Set<String> assigned = new HashSet<>();
        // Extra entries beyond the slot count are dropped, and a shorter array leaves the
        // remaining slots null. With ids a and b present, ["a","a",null,"b","c"] becomes
        // ["a",null,null,"b"].
        int length = Math.min(sourceAssignments.length, assignments.length);
        for (int i = 0; i < length; i++) {
            String id = sourceAssignments[i];
            // assigned.add returns false for an id already placed, so only the lowest slot keeps a
            // repeated id.
            if (id != null && !id.isBlank() && ids.contains(id) && assigned.add(id)) {
                assignments[i] = id;
            }
        }

        return new ConfigData(sanitizedLoadouts, assignments);
    }

    /**
     * Loops until the UUID collides with no id seen so far.
     */
    private static String newUniqueId(Set<String> ids) {
        String id;
        do {
            id = UUID.randomUUID().toString();
        } while (ids.contains(id));
        return id;
    }
}
