/*
 * Checks how LoadoutDraft finishes. A blank name, a cancelled draft, a refused shortcut or a
 * failed commit all leave nothing committed. One successful finish hands over exactly one loadout,
 * built from a copy of the snapshot it started from.
 */
package multikey.loadouts.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import multikey.loadouts.loadout.Loadout;

import org.junit.jupiter.api.Test;

class LoadoutDraftTest {

    /**
     * The snapshot has an empty name, so the test can later show that the draft's name never
     * reached it.
     */
    private final Loadout snapshot = new Loadout("");
    private final List<Loadout> committed = new ArrayList<>();

    /**
     * A commit that records each loadout and always reports success.
     */
    private boolean commit(Loadout loadout) {
        committed.add(loadout);
        return true;
    }

    @Test
    void blankOrCancelledDraftsAreNotCommitted() {
        LoadoutDraft draft = new LoadoutDraft(snapshot);
        draft.setName("   ");
        assertFalse(draft.finish(this::commit));
        draft.setName("Mining");
        draft.cancel();
        // A cancelled draft cannot finish, even with a valid name.
        assertFalse(draft.finish(this::commit));
        assertTrue(committed.isEmpty());
    }

    @Test
    void aRefusedShortcutOrFailedCommitLeavesTheDraftOpen() {
        snapshot.setKeybind("key.jump", "key.keyboard.j");
        LoadoutDraft draft = new LoadoutDraft(snapshot);
        draft.setName(" Mining ");
        draft.setShortcutTranslationKey("key.keyboard.k");
        // The shortcut check refuses K, so commit is never called.
        assertFalse(draft.finish(key -> false, this::commit));
        // A commit that reports failure still leaves the draft able to finish later.
        assertFalse(draft.finish(key -> true, loadout -> false));
        assertTrue(committed.isEmpty());

        assertTrue(draft.finish(key -> true, this::commit));
        // After one success, a second finish does nothing.
        assertFalse(draft.finish(this::commit));
        assertEquals(1, committed.size());
        Loadout completed = committed.get(0);
        // The name " Mining " was trimmed.
        assertEquals("Mining", completed.getName());
        assertEquals(snapshot.getId(), completed.getId());
        assertEquals("key.keyboard.j", completed.getKeybinds().get("key.jump"));
        // The draft renamed a copy, so the snapshot still has its empty name.
        assertEquals("", snapshot.getName());
    }
}
