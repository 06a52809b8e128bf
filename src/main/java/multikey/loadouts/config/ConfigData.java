/*
 * Holds the two persisted values, the loadout list and one loadout id (or null) per slot, and Gson
 * maps the JSON file onto this shape. The constructors copy what they are given. Fields filled
 * from JSON may be null, so the getters fall back to empty values.
 */
package multikey.loadouts.config;

import java.util.ArrayList;
import java.util.List;

import multikey.loadouts.loadout.Loadout;

/** JSON payload for multikey-loadouts.json. */
public final class ConfigData {

    public static final int SLOT_COUNT = 4;

    private List<Loadout> loadouts;
    private String[] slotAssignments;

    public ConfigData() {
        this(List.of(), new String[SLOT_COUNT]);
    }

    public ConfigData(List<Loadout> loadouts, String[] slotAssignments) {
        this.loadouts = loadouts == null ? new ArrayList<>() : new ArrayList<>(loadouts);
        this.slotAssignments = slotAssignments == null ? new String[SLOT_COUNT] : slotAssignments.clone();
    }

    public List<Loadout> getLoadouts() {
        return loadouts == null ? List.of() : loadouts;
    }

    /**
     * Returns a copy, so callers cannot change the stored assignments, whereas getLoadouts returns
     * the live list.
     */
    public String[] getSlotAssignments() {
        return slotAssignments == null ? new String[SLOT_COUNT] : slotAssignments.clone();
    }
}
