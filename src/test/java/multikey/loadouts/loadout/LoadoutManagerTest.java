/*
 * Starts one game for the whole class and runs LoadoutManager's static state through its public
 * calls. A config saver that always fails lets the tests check that every mutator leaves loadouts,
 * slots, slot keys and both files unchanged. Each test empties the loadouts, slots and slot keys
 * first. Each test restores the saver afterwards, so one test's failing saver cannot leak into the
 * next.
 */
package multikey.loadouts.loadout;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.platform.InputConstants;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import multikey.loadouts.MultiKeyLoadoutsClient;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** LoadoutManager in a started game: the public calls, their rollback, and applyLoadout. */
class LoadoutManagerTest {

    /**
     * The folder is static because the game is started once for all tests.
     */
    @TempDir
    static Path gameDir;

    @BeforeAll
    static void startGame() {
        // The order is: loader on the shared folder, then the mod's client initializer, then the
        // game itself, which binding() reaches through Minecraft.getInstance().
        FabricLoader.start(gameDir);
        new MultiKeyLoadoutsClient().onInitializeClient();
        new Minecraft(gameDir, 640, 360);
    }

    @BeforeEach
    void emptyLoadouts() {
        // LoadoutManager's state is static, so anything left from an earlier test is cleared here.
        LoadoutManager.setLoadouts(null);
        LoadoutManager.setSlotAssignments(null);
        for (int slot = 0; slot < ShortcutRules.SLOT_COUNT; slot++) LoadoutManager.clearSlotHotkey(slot);
    }

    @AfterEach
    void restoreSaver() {
        // Undoes setConfigSaverForTests.
        LoadoutManager.resetConfigSaverForTests();
    }

    private static InputConstants.Key key(String name) {
        return InputConstants.getKey(name);
    }

    /**
     * Returns the saved key name of the game control with this name, or null if there is no such
     * control.
     */
    private static String binding(String name) {
        for (KeyMapping mapping : Minecraft.getInstance().options.keyMappings) {
            if (mapping.getName().equals(name)) return mapping.saveString();
        }
        return null;
    }

    private static String config() throws Exception {
        return Files.readString(gameDir.resolve("config/multikey-loadouts.json"));
    }

    @Test
    void publicCallsChangeAndSaveLoadoutsSlotsAndKeys() throws Exception {
        String jump = binding("key.jump");
        Loadout mining = LoadoutManager.createSnapshot("Mining");
        assertEquals(jump, mining.getKeybinds().get("key.jump"));
        // A snapshot copies the current game bindings but leaves out the mod's own menu key.
        assertFalse(mining.getKeybinds().containsKey("key.multikey-loadouts.open_menu"));
        assertTrue(LoadoutManager.addLoadout(mining));
        assertTrue(LoadoutManager.bindLoadoutToKey(mining.getId(), key("key.keyboard.k")));
        assertEquals(0, LoadoutManager.slotOf(mining.getId()));
        // Slot indexes start at 0, while the key names count from 1, so slot 0's key is saved as
        // loadout_1.
        assertTrue(Files.readString(gameDir.resolve("options.txt")).contains("loadout_1:key.keyboard.k"));

        // Moving to another slot clears the old one and its key.
        assertTrue(LoadoutManager.assignSlot(2, mining.getId()));
        assertNull(LoadoutManager.getSlotAssignments()[0]);
        assertFalse(LoadoutManager.slotHotkeyBound(0));
        LoadoutManager.setSlotHotkey(2, key("key.keyboard.l"));
        assertEquals("L", LoadoutManager.loadoutKeyLabel(mining.getId()).getString());

        Loadout renamed = mining.copy();
        renamed.setName("Digging");
        renamed.getKeybinds().clear();
        // The copy has no bindings; overwriteWithCurrentKeys then refills them from the game,
        // which brings Jump back.
        assertTrue(LoadoutManager.updateLoadout(renamed));
        assertTrue(config().contains("Digging"));
        assertTrue(LoadoutManager.overwriteWithCurrentKeys(mining.getId()));
        assertEquals(jump, LoadoutManager.getLoadoutById(mining.getId()).getKeybinds().get("key.jump"));

        assertTrue(LoadoutManager.removeLoadout(mining.getId()));
        assertFalse(config().contains("Digging"));
        assertFalse(LoadoutManager.slotHotkeyBound(2));
        // Removing the loadout frees its slot and unbinds that slot's key.
        assertArrayEquals(new String[4], LoadoutManager.getSlotAssignments());
    }

    @Test
    void everyMutatorRollsBackWhenTheConfigCannotBeSaved() throws Exception {
        Loadout mining = new Loadout("Mining");
        mining.setKeybind("key.jump", "key.keyboard.j");
        LoadoutManager.addLoadout(mining);
        LoadoutManager.bindLoadoutToKey(mining.getId(), key("key.keyboard.k"));
        String id = mining.getId();
        String before = state();
        String savedConfig = config();
        // This saver always reports failure.
        LoadoutManager.setConfigSaverForTests(() -> false);

        assertFalse(LoadoutManager.addLoadout(new Loadout("Other")));
        assertEquals(before, state());
        Loadout renamed = mining.copy();
        renamed.setName("Digging");
        assertFalse(LoadoutManager.updateLoadout(renamed));
        assertEquals(before, state());
        assertFalse(LoadoutManager.overwriteWithCurrentKeys(id));
        assertEquals(before, state());
        assertFalse(LoadoutManager.assignSlot(1, id));
        assertEquals(before, state());
        // Passing null clears a slot, which must also be rolled back.
        assertFalse(LoadoutManager.assignSlot(0, null));
        assertEquals(before, state());
        assertEquals(ShortcutRules.Result.SAVE_FAILED, LoadoutManager.bindLoadoutToKeyResult(id, key("key.keyboard.l")));
        assertEquals(before, state());
        assertFalse(LoadoutManager.unbindLoadout(id));
        assertEquals(before, state());
        assertFalse(LoadoutManager.removeLoadout(id));
        assertEquals(before, state());
        assertEquals(savedConfig, config());
        // The slot key in options.txt stays at K as well.
        assertTrue(Files.readString(gameDir.resolve("options.txt")).contains("loadout_1:key.keyboard.k"));
    }

    /** Loadouts with their bindings, slots and slot keys. */
    private static String state() {
        // Writing everything into one string lets a single equals check catch a change anywhere.
        List<String> parts = new ArrayList<>();
        for (Loadout loadout : LoadoutManager.getLoadouts()) {
            parts.add(loadout.getId() + "=" + loadout.getName() + loadout.getKeybinds());
        }
        parts.add(Arrays.toString(LoadoutManager.getSlotAssignments()));
        for (int slot = 0; slot < ShortcutRules.SLOT_COUNT; slot++) {
            parts.add(MultiKeyLoadoutsClient.LOADOUT_KEYS[slot].saveString());
        }
        return parts.toString();
    }

    /**
     * Of the five bindings only two are applied. The mod's own slot key is skipped, an unknown
     * control is skipped, and so is an unreadable key name.
     */
    @Test
    void applyLoadoutSetsKnownReadableBindingsOnly() {
        Loadout mixed = new Loadout("Mixed");
        mixed.setKeybind("key.jump", "key.keyboard.j");
        mixed.setKeybind("key.drop", "key.mouse.middle");
        mixed.setKeybind("key.multikey-loadouts.loadout_1", "key.keyboard.z");
        mixed.setKeybind("key.no_such_control", "key.keyboard.x");
        mixed.setKeybind("key.sneak", "key.keyboard.no_such_key");

        // The 2 counts the Jump and Drop bindings.
        assertEquals(2, LoadoutManager.applyLoadout(mixed, false));
        assertEquals("key.keyboard.j", binding("key.jump"));
        assertEquals("key.mouse.middle", binding("key.drop"));
        // Sneak keeps its left-shift binding because the key name cannot be read.
        assertEquals("key.keyboard.left.shift", binding("key.sneak"));
        // The slot key is not set by applying a loadout.
        assertFalse(LoadoutManager.slotHotkeyBound(0));
    }
}
