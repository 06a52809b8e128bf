/*
 * Checks ShortcutRules.bind on fixed slot and key arrays. It refuses a key another slot holds, and
 * keeps or moves a loadout's own slot. It fills the first free slot, refuses a fifth loadout, and
 * reclaims slots that are stale. Every decision comes back as a copy, so the input arrays stay
 * unchanged; removeAssignments likewise returns a cleared copy.
 */
package multikey.loadouts.loadout;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Set;

import org.junit.jupiter.api.Test;

class ShortcutRulesTest {
    /**
     * The key name that marks a slot with no key.
     */
    private static final String NONE = "key.keyboard.unknown";
    /**
     * The known loadout ids; "ghost" is not one of them.
     */
    private static final Set<String> IDS = Set.of("a", "b", "c", "d", "e");

    private static ShortcutRules.Decision bind(String[] slots, String[] keys, String id, String key) {
        return ShortcutRules.bind(IDS, slots, keys, id, key);
    }

    @Test
    void bindRefusesHeldKeysAndKeepsOrMovesTheLoadoutsSlot() {
        String[] slots = {"a", "b", null, null};
        String[] keys = {"key.keyboard.k", "key.keyboard.l", NONE, NONE};

        // L belongs to slot 1, so c is refused, and the assignments come back unchanged.
        ShortcutRules.Decision conflict = bind(slots, keys, "c", "key.keyboard.l");
        assertEquals(ShortcutRules.Result.CONFLICT, conflict.result());
        assertArrayEquals(slots, conflict.assignments());
        // L is refused even for a loadout that already has a slot.
        assertEquals(ShortcutRules.Result.CONFLICT, bind(slots, keys, "a", "key.keyboard.l").result());
        assertEquals(ShortcutRules.Result.CONFLICT, bind(slots, keys, "ghost", "key.keyboard.j").result());
        // A slot cannot be bound to no key.
        assertEquals(ShortcutRules.Result.CONFLICT, bind(slots, keys, "c", NONE).result());

        ShortcutRules.Decision same = bind(slots, keys, "a", "key.keyboard.k");
        assertEquals(ShortcutRules.Result.BOUND, same.result());
        assertEquals(0, same.slot());
        // Changing a's key from K to the free J keeps slot 0 and reports MOVED.
        ShortcutRules.Decision moved = bind(slots, keys, "a", "key.keyboard.j");
        assertEquals(ShortcutRules.Result.MOVED, moved.result());
        assertEquals(0, moved.slot());

        // A loadout without a slot takes the first empty slot, here 2.
        ShortcutRules.Decision fresh = bind(slots, keys, "c", "key.keyboard.j");
        assertEquals(ShortcutRules.Result.BOUND, fresh.result());
        assertEquals(2, fresh.slot());
        assertArrayEquals(new String[] {"a", "b", "c", null}, fresh.assignments());
        // The input array is left as it was.
        assertArrayEquals(new String[] {"a", "b", null, null}, slots);
    }

    @Test
    void bindRefusesAFifthLoadoutAndReclaimsStaleSlots() {
        String[] full = {"a", "b", "c", "d"};
        String[] fullKeys = {"key.keyboard.k", "key.keyboard.l", "key.keyboard.m", "key.keyboard.n"};
        // All four slots hold known loadouts that have keys, so e has nowhere to go.
        assertEquals(ShortcutRules.Result.FULL, bind(full, fullKeys, "e", "key.keyboard.j").result());

        // An unknown id, a repeated id and a slot without a key are all reclaimed, freeing K.
        ShortcutRules.Decision decision = bind(new String[] {"ghost", "a", "a", "b"},
                new String[] {"key.keyboard.k", "key.keyboard.j", "key.keyboard.l", NONE}, "c", "key.keyboard.k");
        assertEquals(ShortcutRules.Result.BOUND, decision.result());
        assertEquals(0, decision.slot());
        assertEquals(Set.of(0, 2, 3), decision.reclaimedSlots());
        assertArrayEquals(new String[] {"c", "a", null, null}, decision.assignments());
    }

    @Test
    void removeAssignmentsClearsEverySlotOfTheLoadoutInACopy() {
        String[] slots = {"a", "b", "a"};
        // Every slot holding a is cleared, and the result is padded to four slots.
        assertArrayEquals(new String[] {null, "b", null, null}, ShortcutRules.removeAssignments(slots, "a"));
        assertArrayEquals(new String[] {"a", "b", "a"}, slots);
    }
}
