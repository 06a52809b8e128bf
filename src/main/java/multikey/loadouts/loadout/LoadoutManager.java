package multikey.loadouts.loadout;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import multikey.loadouts.MultiKeyLoadoutsClient;
import multikey.loadouts.config.ConfigManager;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

public final class LoadoutManager {

    private static List<Loadout> loadouts = new ArrayList<>();
    /**
     * Length must equal ShortcutRules.SLOT_COUNT, because slot indexes are used both here and in
     * MultiKeyLoadoutsClient.LOADOUT_KEYS.
     */
    private static String[] slotAssignments = new String[ShortcutRules.SLOT_COUNT];

    /**
     * Returns false when the mod config could not be written; every mutator below rolls back its
     * in-memory change in that case.
     */
    private static BooleanSupplier configSaver = ConfigManager::save;

    private LoadoutManager() {}


    /** Direct reference to the live list. */
    public static List<Loadout> getLoadouts() {
        return loadouts;
    }

    /** Direct reference to the live slot table. */
    public static String[] getSlotAssignments() {
        return slotAssignments;
    }

    public static void setLoadouts(List<Loadout> newLoadouts) {
        // Copies the list so later edits through getLoadouts do not touch the caller's list; null
        // becomes an empty list.
        loadouts = newLoadouts != null ? new ArrayList<>(newLoadouts) : new ArrayList<>();
    }

    public static void setSlotAssignments(String[] newAssignments) {
        // Always SLOT_COUNT long: a shorter input is padded with null and a longer one is
        // truncated, so six entries keep only the first four.
        slotAssignments = new String[ShortcutRules.SLOT_COUNT];
        if (newAssignments != null) {
            System.arraycopy(newAssignments, 0, slotAssignments, 0,
                    Math.min(newAssignments.length, slotAssignments.length));
        }
    }

    /** Replace the persistence backend in tests. */
    static void setConfigSaverForTests(BooleanSupplier saver) {
        configSaver = saver;
    }

    /** Restore the production persistence backend in tests. */
    static void resetConfigSaverForTests() {
        configSaver = ConfigManager::save;
    }

    private static boolean saveConfig() {
        return configSaver.getAsBoolean();
    }


    public static Loadout getLoadoutById(String id) {
        if (id == null) return null;
        for (Loadout l : loadouts) if (id.equals(l.getId())) return l;
        return null;
    }

    /** Currently-bound loadout for slot {@code slot}, or {@code null}. */
    public static Loadout getSlotLoadout(int slot) {
        if (slot < 0 || slot >= slotAssignments.length) return null;
        return getLoadoutById(slotAssignments[slot]);
    }

    /** Index of the loadout with the given Id in {@link #loadouts}, or -1. */
    public static int indexOf(String id) {
        for (int i = 0; i < loadouts.size(); i++) {
            if (loadouts.get(i).getId().equals(id)) return i;
        }
        return -1;
    }

    /** Index of the slot a loadout is currently bound to, or -1. */
    public static int slotOf(String id) {
        if (id == null) return -1;
        for (int i = 0; i < slotAssignments.length; i++) {
            if (id.equals(slotAssignments[i])) return i;
        }
        return -1;
    }

    /**
     * Bind a loadout to its existing slot or the next free slot with the given key.
     *
     * @param id  loadout id
     * @return {@code true} if the binding was assigned
     */
    public static boolean bindLoadoutToKey(String id, InputConstants.Key key) {
        return bindLoadoutToKeyResult(id, key).isSuccess();
    }

    /**
     * Preview whether a shortcut can be assigned to a loadout without changing
     * any Minecraft control or persisted binding.
     */
    public static ShortcutRules.Result preflightNewLoadoutKey(String proposedId,
                                                              InputConstants.Key key) {
        // The proposed id is added so a loadout not yet in the list still passes the known-id
        // check; only the result is used, so nothing is changed.
        Set<String> loadoutIds = new HashSet<>();
        for (Loadout loadout : loadouts) {
            if (loadout != null && loadout.getId() != null) {
                loadoutIds.add(loadout.getId());
            }
        }
        if (proposedId != null) {
            loadoutIds.add(proposedId);
        }

        return ShortcutRules.bind(
                loadoutIds,
                slotAssignments,
                hotkeyTranslationKeys(currentSlotHotkeys()),
                proposedId,
                key == null ? null : key.getName()
        ).result();
    }

    /**
     * Bind or move a present loadout. Conflicts return without mutation; if
     * the mod configuration save fails, the slot table and the slot hotkeys
     * are rolled back.
     */
    public static ShortcutRules.Result bindLoadoutToKeyResult(String id,
                                                              InputConstants.Key key) {
        String requestedKey = key == null ? null : key.getName();
        // Rollback snapshot. On success slotAssignments is replaced rather than edited, so this
        // copy stays intact.
        String[] previousAssignments = slotAssignments.clone();
        // Captured before any setKey call so a failed save can restore every slot hotkey.
        InputConstants.Key[] previousHotkeys = currentSlotHotkeys();
        Set<String> loadoutIds = new HashSet<>();
        for (Loadout loadout : loadouts) {
            if (loadout != null && loadout.getId() != null) {
                loadoutIds.add(loadout.getId());
            }
        }
        ShortcutRules.Decision decision = ShortcutRules.bind(
                loadoutIds,
                previousAssignments,
                hotkeyTranslationKeys(previousHotkeys),
                id,
                requestedKey
        );
        // Rejected requests return before any state changes, so slots the rules would reclaim stay
        // as they were.
        if (!decision.result().isSuccess()) {
            return decision.result();
        }

        slotAssignments = decision.assignments();
        // Reclaimed slots are cleared before the target key is set, because the free slot chosen
        // may itself be a reclaimed one and its new key must win.
        for (int reclaimedSlot : decision.reclaimedSlots()) {
            setSlotHotkeyInMemory(reclaimedSlot, InputConstants.UNKNOWN);
        }
        setSlotHotkeyInMemory(decision.slot(), key);
        // Minecraft's options file is written before the mod config, so a failed config save has
        // to rewrite it with the restored keys.
        persistMinecraftKeys();

        if (saveConfig()) {
            return decision.result();
        }

        slotAssignments = previousAssignments;
        for (int slot = 0; slot < previousHotkeys.length; slot++) {
            setSlotHotkeyInMemory(slot, previousHotkeys[slot]);
        }
        persistMinecraftKeys();
        return ShortcutRules.Result.SAVE_FAILED;
    }

    /** Remove the physical shortcut assigned to a loadout, if any. */
    public static boolean unbindLoadout(String id) {
        int slot = slotOf(id);
        // A loadout without a slot needs no change and counts as success.
        if (slot < 0) return true;

        String previousAssignment = slotAssignments[slot];
        InputConstants.Key previousHotkey = currentSlotHotkeys()[slot];
        slotAssignments[slot] = null;
        setSlotHotkeyInMemory(slot, InputConstants.UNKNOWN);
        persistMinecraftKeys();

        if (saveConfig()) return true;

        slotAssignments[slot] = previousAssignment;
        setSlotHotkeyInMemory(slot, previousHotkey);
        persistMinecraftKeys();
        return false;
    }

    /** Localized key name of the loadout's slot hotkey (or {@code null}). */
    public static Component loadoutKeyLabel(String id) {
        int slot = slotOf(id);
        if (slot < 0 || !slotHotkeyBound(slot)) return null;
        return getSlotHotkeyLabel(slot);
    }


    public static boolean addLoadout(Loadout loadout) {
        if (loadout == null) return false;
        loadouts.add(loadout);
        if (saveConfig()) return true;
        // The loadout was appended, so removing the last element undoes exactly that add.
        loadouts.remove(loadouts.size() - 1);
        return false;
    }

    /** Remove the loadout (and clear any slot referencing it). */
    public static boolean removeLoadout(String id) {
        if (id == null) return false;
        // Snapshots of list, slots and hotkeys are taken before removeIf and removeAssignments
        // alter anything.
        List<Loadout> previousLoadouts = new ArrayList<>(loadouts);
        String[] previousAssignments = slotAssignments.clone();
        InputConstants.Key[] previousHotkeys = currentSlotHotkeys();
        boolean removed = loadouts.removeIf(l -> l != null && id.equals(l.getId()));
        String[] remainingAssignments = ShortcutRules.removeAssignments(
                slotAssignments,
                id
        );
        boolean hotkeysChanged = false;
        // Only slots that pointed at the removed id lose their hotkey; slots holding other
        // loadouts keep theirs.
        for (int i = 0; i < slotAssignments.length; i++) {
            if (slotAssignments[i] != null && remainingAssignments[i] == null) {
                setSlotHotkeyInMemory(i, InputConstants.UNKNOWN);
                hotkeysChanged = true;
            }
        }
        slotAssignments = remainingAssignments;
        // Nothing matched, so this returns false without saving; slotAssignments already holds an
        // equal copy, so no visible state changed.
        if (!removed && Arrays.equals(previousAssignments, remainingAssignments)) {
            return false;
        }
        if (hotkeysChanged) {
            persistMinecraftKeys();
        }
        if (saveConfig()) return true;
        loadouts = previousLoadouts;
        slotAssignments = previousAssignments;
        if (hotkeysChanged) {
            restoreSlotHotkeys(previousHotkeys);
        }
        return false;
    }

    /** Replace an existing loadout (matching id) with {@code updated}. */
    public static boolean updateLoadout(Loadout updated) {
        // Matches by id and replaces only the first match; no match returns false without saving.
        if (updated == null || updated.getId() == null) return false;
        for (int i = 0; i < loadouts.size(); i++) {
            if (loadouts.get(i).getId().equals(updated.getId())) {
                Loadout previous = loadouts.get(i);
                loadouts.set(i, updated);
                if (saveConfig()) return true;
                loadouts.set(i, previous);
                return false;
            }
        }
        return false;
    }

    /**
     * Assign a loadout to one of the slots. Passing {@code null} clears the
     * slot. Enforces the unique-slot-per-loadout invariant: any other slot
     * holding the same loadout id is cleared.
     */
    public static boolean assignSlot(int slot, String loadoutId) {
        if (slot < 0 || slot >= slotAssignments.length) return false;

        String[] previousAssignments = slotAssignments.clone();
        InputConstants.Key[] previousHotkeys = currentSlotHotkeys();
        boolean hotkeysChanged = false;

        // The target slot keeps its hotkey; only other slots holding the same id are cleared,
        // keeping one slot per loadout. The id is not checked against the loadout list.
        if (loadoutId != null) {
            for (int i = 0; i < slotAssignments.length; i++) {
                if (i == slot) continue;
                if (loadoutId.equals(slotAssignments[i])) {
                    slotAssignments[i] = null;
                    setSlotHotkeyInMemory(i, InputConstants.UNKNOWN);
                    hotkeysChanged = true;
                }
            }
        } else {
            // Clearing a slot also removes its hotkey.
            setSlotHotkeyInMemory(slot, InputConstants.UNKNOWN);
            hotkeysChanged = true;
        }

        // Written after the loop so the target slot is never cleared by it.
        slotAssignments[slot] = loadoutId;
        if (hotkeysChanged) {
            persistMinecraftKeys();
        }
        if (saveConfig()) return true;

        slotAssignments = previousAssignments;
        if (hotkeysChanged) {
            restoreSlotHotkeys(previousHotkeys);
        }
        return false;
    }

    /** Replace {@code id}'s keybinds with the user's current setup. */
    public static boolean overwriteWithCurrentKeys(String id) {
        Loadout loadout = getLoadoutById(id);
        if (loadout == null) return false;
        // Copied first because the loadout's own map is cleared in place below.
        Map<String, String> previousKeybinds = new HashMap<>(loadout.getKeybinds());
        // Cleared so bindings no longer present in the game do not linger in the loadout.
        loadout.getKeybinds().clear();
        snapshotInto(loadout);
        if (saveConfig()) return true;
        loadout.getKeybinds().clear();
        loadout.getKeybinds().putAll(previousKeybinds);
        return false;
    }


    /** Capture the user's current keybinds into a new (unattached) loadout. */
    public static Loadout createSnapshot(String name) {
        Loadout snap = new Loadout(name);
        snapshotInto(snap);
        return snap;
    }

    private static void snapshotInto(Loadout target) {
        Minecraft client = Minecraft.getInstance();
        if (client == null || client.options == null || client.options.keyMappings == null)
            return;

        for (KeyMapping mapping : client.options.keyMappings) {
            // Slot hotkeys belong to the slots, not to a loadout, so they are never captured.
            if (isInternal(mapping.getName())) continue;
            // Stored in saveString form, which applyLoadout parses back with
            // InputConstants.getKey.
            target.setKeybind(mapping.getName(), mapping.saveString());
        }
    }

    /** Set the hotkey for slot {@code slot} and persist to {@code options.txt}. */
    public static void setSlotHotkey(int slot, InputConstants.Key key) {
        if (slot < 0 || slot >= ShortcutRules.SLOT_COUNT) return;
        setSlotHotkeyInMemory(slot, key);
        persistMinecraftKeys();
    }

    private static void setSlotHotkeyInMemory(int slot, InputConstants.Key key) {
        if (slot < 0 || slot >= ShortcutRules.SLOT_COUNT) return;
        KeyMapping binding = MultiKeyLoadoutsClient.LOADOUT_KEYS[slot];
        if (binding != null) {
            // A null key is stored as UNKNOWN, leaving the slot unbound.
            binding.setKey(key != null ? key : InputConstants.UNKNOWN);
        }
    }

    private static void persistMinecraftKeys() {
        Minecraft client = Minecraft.getInstance();
        // Rebuilds the key lookup after setKey calls so presses resolve to the new keys; this must
        // come before saving.
        KeyMapping.resetMapping();
        if (client != null && client.options != null) {
            client.options.save();
        }
    }

    private static InputConstants.Key[] currentSlotHotkeys() {
        InputConstants.Key[] hotkeys =
                new InputConstants.Key[ShortcutRules.SLOT_COUNT];
        for (int slot = 0; slot < hotkeys.length; slot++) {
            KeyMapping binding = MultiKeyLoadoutsClient.LOADOUT_KEYS[slot];
            // Unbound, missing or unparseable bindings all read as UNKNOWN, so the result always
            // has SLOT_COUNT non-null entries.
            if (binding == null || binding.isUnbound()) {
                hotkeys[slot] = InputConstants.UNKNOWN;
                continue;
            }
            try {
                hotkeys[slot] = InputConstants.getKey(binding.saveString());
            } catch (RuntimeException exception) {
                hotkeys[slot] = InputConstants.UNKNOWN;
            }
        }
        return hotkeys;
    }

    private static String[] hotkeyTranslationKeys(InputConstants.Key[] hotkeys) {
        String[] keys = new String[hotkeys.length];
        for (int slot = 0; slot < hotkeys.length; slot++) {
            // Names such as key.keyboard.unknown are what ShortcutRules compares and treats as
            // unbound.
            keys[slot] = hotkeys[slot] == null ? null : hotkeys[slot].getName();
        }
        return keys;
    }

    private static void restoreSlotHotkeys(InputConstants.Key[] hotkeys) {
        // All slots are set first so the lookup is rebuilt and options are saved only once.
        for (int slot = 0; slot < hotkeys.length; slot++) {
            setSlotHotkeyInMemory(slot, hotkeys[slot]);
        }
        persistMinecraftKeys();
    }

    /** Clear a slot's hotkey back to {@code UNKNOWN}. */
    public static void clearSlotHotkey(int slot) {
        setSlotHotkey(slot, InputConstants.UNKNOWN);
    }

    /** Localized name of the key currently bound to slot {@code slot}. */
    public static Component getSlotHotkeyLabel(int slot) {
        if (slot < 0 || slot >= ShortcutRules.SLOT_COUNT) {
            return Component.literal("?");
        }
        return MultiKeyLoadoutsClient.LOADOUT_KEYS[slot].getTranslatedKeyMessage();
    }

    /** Whether a slot currently has a real key bound. */
    public static boolean slotHotkeyBound(int slot) {
        if (slot < 0 || slot >= ShortcutRules.SLOT_COUNT) return false;
        KeyMapping binding = MultiKeyLoadoutsClient.LOADOUT_KEYS[slot];
        return binding != null && !binding.isUnbound();
    }

    /** Apply the loadout currently bound to slot {@code slot}. */
    public static void activateSlot(int slot) {
        Loadout loadout = getSlotLoadout(slot);
        Minecraft client = Minecraft.getInstance();
        // With no loadout in the slot, only an overlay notice is shown; nothing is applied or
        // saved.
        if (loadout == null) {
            if (client != null && client.player != null) {
                client.player.sendOverlayMessage(
                        Component.translatable("message.multikey-loadouts.no_loadout"));
            }
            return;
        }
        applyLoadout(loadout, true);
    }

    /**
     * Walk every binding in {@code loadout} and write it into Minecraft's
     * controls, then persist to {@code options.txt}. Bindings not present in
     * the loadout are <b>not</b> touched.
     *
     * @return number of bindings actually applied (after safe-skipping)
     */
    public static int applyLoadout(Loadout loadout, boolean announce) {
        Minecraft client = Minecraft.getInstance();
        // Without a client or options, nothing is applied and nothing is saved.
        if (client == null || client.options == null) return 0;

        int applied = 0;
        int skipped = 0;

        for (Map.Entry<String, String> entry : loadout.getKeybinds().entrySet()) {
            // Never set our own slot bindings from a loadout; their key is
            // owned by the slot.
            if (isInternal(entry.getKey())) continue;

            // Names the game does not know are counted as skipped. For example, 10 entries with 2
            // internal, 1 unknown and 1 unparseable give 6 applied and 2 skipped; internal entries
            // are in neither count.
            KeyMapping binding = findBinding(entry.getKey());
            if (binding == null) {
                MultiKeyLoadoutsClient.LOGGER.warn(
                        "[MultiKey Loadouts] Unknown binding '{}' in loadout '{}' – skipped",
                        entry.getKey(), loadout.getName());
                skipped++;
                continue;
            }

            try {
                // getKey throws on a string it cannot parse; that entry is skipped and the rest
                // still apply.
                InputConstants.Key key = InputConstants.getKey(entry.getValue());
                binding.setKey(key);
                applied++;
            } catch (Exception e) {
                MultiKeyLoadoutsClient.LOGGER.warn(
                        "[MultiKey Loadouts] Invalid key '{}' for '{}' in loadout '{}' – skipped",
                        entry.getValue(), entry.getKey(), loadout.getName());
                skipped++;
            }
        }

        // Rebuilt once after all setKey calls, then written to options.txt.
        KeyMapping.resetMapping();
        client.options.save();

        MultiKeyLoadoutsClient.LOGGER.info(
                "[MultiKey Loadouts] Applied '{}': {} set, {} skipped",
                loadout.getName(), applied, skipped);

        if (announce && client.player != null) {
            client.player.sendOverlayMessage(
                    Component.translatable(
                            "message.multikey-loadouts.activated", loadout.getName()));
        }

        return applied;
    }


    /** Quick check for keys we always skip in {@link #snapshotInto} and {@link #applyLoadout}. */
    public static boolean isInternal(String translationKey) {
        // Prefix shared by the names of the slot mappings.
        return translationKey != null
                && translationKey.startsWith(MultiKeyLoadoutsClient.INTERNAL_KEY_PREFIX);
    }

    private static KeyMapping findBinding(String translationKey) {
        Minecraft client = Minecraft.getInstance();
        if (client == null || client.options == null || client.options.keyMappings == null)
            return null;
        for (KeyMapping mapping : client.options.keyMappings) {
            // The first mapping with that name wins.
            if (mapping.getName().equals(translationKey)) return mapping;
        }
        return null;
    }
}
