/*
 * Decides shortcut slot bindings for loadouts using only strings and arrays. `bind` first copies
 * the slot table to exactly SLOT_COUNT entries. It clears slots that are empty, blank, unknown,
 * repeated or have no physical key. It then rejects the request if the key is already used by
 * another occupied slot, and otherwise reuses the target's own slot or takes the first free one.
 * Each decision holds a new assignment array and the reclaimed slot numbers for the caller to
 * apply; the input arrays are only copied, never written.
 */
package multikey.loadouts.loadout;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Set;

/** Pure shortcut/loadout uniqueness decisions kept independent of Minecraft. */
public final class ShortcutRules {

    public static final int SLOT_COUNT = 4;
    private static final String UNKNOWN_KEY = "key.keyboard.unknown";

    public enum Result {
        BOUND, MOVED, CONFLICT, FULL, SAVE_FAILED;

        /**
         * Only BOUND and MOVED count as success; for the other results the caller applies nothing.
         */
        public boolean isSuccess() { return this == BOUND || this == MOVED; }
    }

    public record Decision(Result result, int slot, String[] assignments,
                           Set<Integer> reclaimedSlots) {
        /**
         * The array and set are copied here, and the accessor clones the array again, so holders
         * of a decision cannot alter its table.
         */
        public Decision {
            assignments = assignments.clone();
            reclaimedSlots = Collections.unmodifiableSet(
                    new LinkedHashSet<>(reclaimedSlots));
        }

        @Override
        public String[] assignments() { return assignments.clone(); }
    }

    private ShortcutRules() {}


    public static Decision bind(Set<String> loadoutIds, String[] slotAssignments,
                                String[] hotkeyTranslationKeys, String targetId,
                                String requestedKey) {
        Set<String> validIds = loadoutIds == null ? Set.of() : loadoutIds;
        String[] assignments = fixedAssignments(slotAssignments);
        // Reclaiming runs before the checks, so freed slots count as free and their keys cannot
        // cause a conflict.
        Set<Integer> reclaimed = reclaimInvalid(assignments, hotkeyTranslationKeys, validIds);

        if (targetId == null || !validIds.contains(targetId)
                || isUnbound(requestedKey)) {
            return new Decision(Result.CONFLICT, -1, assignments, reclaimed);
        }

        int existingSlot = indexOf(assignments, targetId);
        // The target's own slot is skipped. With slots {a,b} and keys {K,L}, binding a to K is
        // allowed, but binding b to K is a CONFLICT.
        for (int slot = 0; slot < SLOT_COUNT; slot++) {
            if (slot != existingSlot
                    && assignments[slot] != null
                    && requestedKey.equals(hotkeyAt(hotkeyTranslationKeys, slot))) {
                return new Decision(Result.CONFLICT, -1, assignments, reclaimed);
            }
        }

        if (existingSlot >= 0) {
            // MOVED keeps the same slot but with a different key, which the caller then writes to
            // that slot.
            Result result = requestedKey.equals(hotkeyAt(hotkeyTranslationKeys, existingSlot))
                    ? Result.BOUND : Result.MOVED;
            return new Decision(result, existingSlot, assignments, reclaimed);
        }

        // This searches for the first null after reclaiming. With {a,null,c,null}, the new id goes
        // to slot 1.
        int freeSlot = indexOf(assignments, null);
        if (freeSlot < 0) {
            return new Decision(Result.FULL, -1, assignments, reclaimed);
        }

        assignments[freeSlot] = targetId;
        return new Decision(Result.BOUND, freeSlot, assignments, reclaimed);
    }


    public static String[] removeAssignments(String[] slotAssignments, String loadoutId) {
        String[] assignments = fixedAssignments(slotAssignments);
        if (loadoutId == null) return assignments;
        for (int slot = 0; slot < assignments.length; slot++) {
            if (loadoutId.equals(assignments[slot])) assignments[slot] = null;
        }
        return assignments;
    }

    private static Set<Integer> reclaimInvalid(String[] assignments,
                                               String[] hotkeys,
                                               Set<String> validIds) {
        Set<Integer> reclaimed = new LinkedHashSet<>();
        Set<String> seen = new LinkedHashSet<>();

        for (int slot = 0; slot < assignments.length; slot++) {
            String id = assignments[slot];
            String hotkey = hotkeyAt(hotkeys, slot);
            boolean invalid = id == null || id.isBlank() || !validIds.contains(id);
            // Only valid ids enter seen, so the first copy of an id keeps its slot and later
            // copies are cleared.
            boolean duplicate = !invalid && !seen.add(id);
            boolean noPhysicalKey = !invalid && isUnbound(hotkey);
            if (invalid || duplicate || noPhysicalKey) {
                // A slot is reported only if it held an id or a real key. A null id with an
                // unknown key is cleared silently, while an unknown id "x" bound to K is reported.
                if (id != null || !isUnbound(hotkey)) reclaimed.add(slot);
                assignments[slot] = null;
            }
        }
        return reclaimed;
    }

    private static String[] fixedAssignments(String[] source) {
        String[] result = new String[SLOT_COUNT];
        if (source != null) {
            System.arraycopy(source, 0, result, 0, Math.min(source.length, SLOT_COUNT));
        }
        return result;
    }

    private static int indexOf(String[] values, String searched) {
        for (int index = 0; index < values.length; index++) {
            if (Objects.equals(values[index], searched)) return index;
        }
        return -1;
    }

    private static String hotkeyAt(String[] hotkeys, int slot) {
        return hotkeys != null && slot >= 0 && slot < hotkeys.length ? hotkeys[slot] : null;
    }

    /**
     * Null, blank and the keyboard-unknown name all count as having no key.
     */
    private static boolean isUnbound(String key) {
        return key == null || key.isBlank() || UNKNOWN_KEY.equals(key);
    }
}
