/*
 * Holds a named loadout: a random UUID string as its id and a map from binding translation keys to
 * input-key translation keys. `copy` duplicates the map, so later edits to the copy leave the
 * original unchanged. `copyWithIdentity` also replaces the id and name and drops entries whose key
 * or value is null or blank.
 */
package multikey.loadouts.loadout;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class Loadout {
    private String id;
    private String name;
    private Map<String, String> keybinds;

    public Loadout(String name) {
        this.id = UUID.randomUUID().toString();
        this.name = name;
        this.keybinds = new HashMap<>();
    }

    /**
     * Leaves the name null until `setName` is called.
     */
    public Loadout() {
        this.id = UUID.randomUUID().toString();
        this.keybinds = new HashMap<>();
    }

    public String getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String newName) {
        this.name = newName;
    }

    public Map<String, String> getKeybinds() {
        // Recreates a null map lazily, so `setKeybind` and `removeKeybind` always get a map to
        // write to.
        if (this.keybinds == null) this.keybinds = new HashMap<>();
        return this.keybinds;
    }

    public void setKeybind(String bindingTransKey, String inputKeyTransKey) {
        this.getKeybinds().put(bindingTransKey, inputKeyTransKey);
    }

    public void removeKeybind(String bindingTransKey) {
        this.getKeybinds().remove(bindingTransKey);
    }

    public Loadout copy() {
        Loadout copy = new Loadout();
        copy.id = this.id;
        copy.name = this.name;
        copy.keybinds = this.keybinds == null ? new HashMap<>() : new HashMap<>(this.keybinds);
        return copy;
    }

    public Loadout copyWithIdentity(String normalizedId, String normalizedName) {
        Loadout copy = this.copy();
        copy.id = normalizedId;
        copy.name = normalizedName;
        copy.keybinds.entrySet().removeIf(entry -> entry.getKey() == null || entry.getKey().isBlank()
                || entry.getValue() == null || entry.getValue().isBlank());
        return copy;
    }

    @Override
    public String toString() {
        // Returns the name itself, which is null for a loadout made with the no-arg constructor
        // and never named.
        return this.name;
    }
}
