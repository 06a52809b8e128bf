package multikey.loadouts.gui;

import java.util.Objects;

import multikey.loadouts.loadout.Loadout;

/**
 * Staged form state for one loadout-editing session.
 */
public final class LoadoutDraft {
	private final Loadout snapshot;
	private String name = "";
	private String shortcutTranslationKey;
	private boolean cancelled;
	private boolean finished;

	/**
	 * Starts from a copy of the loadout snapshot and keeps the caller's object untouched.
	 */
	public LoadoutDraft(Loadout snapshot) {
		this.snapshot = Objects.requireNonNull(snapshot, "snapshot").copy();
	}

	/**
	 * Replaces the staged display name; null becomes an empty name. A blank name
	 * is only rejected when finishing.
	 */
	public void setName(String name) {
		this.name = name == null ? "" : name;
	}

	public String getName() {
		return this.name;
	}

	public void setShortcutTranslationKey(String shortcutTranslationKey) {
		// A blank key is stored as null, so finish skips the shortcut check for it.
		this.shortcutTranslationKey = shortcutTranslationKey == null || shortcutTranslationKey.isBlank()
			? null
			: shortcutTranslationKey;
	}

	public String getShortcutTranslationKey() {
		return this.shortcutTranslationKey;
	}

	/**
	 * Returns the id of the loadout this draft was started from.
	 */
	public String getSnapshotId() {
		return this.snapshot.getId();
	}

	/**
	 * Indicates whether this draft can be saved right now.
	 */
	public boolean canFinish() {
		// Neither flag is ever reset, so once finished or cancelled a draft refuses every later
		// finish.
		return !this.cancelled && !this.finished && !this.name.isBlank();
	}

	/**
	 * Commits a copy of the snapshot with the trimmed name; the draft is closed
	 * only after the committer succeeds.
	 */
	public boolean finish(Committer committer) {
		// This validator accepts every shortcut.
		return finish(shortcut -> true, committer);
	}

	/**
	 * Commits the draft after validating the staged shortcut.
	 */
	public boolean finish(ShortcutValidator shortcutValidator, Committer committer) {
		if (!canFinish()) {
			return false;
		}
		if (this.shortcutTranslationKey != null && !shortcutValidator.isAvailable(this.shortcutTranslationKey)) {
			return false;
		}

		// Each attempt commits a fresh copy, so the snapshot stays untouched. After a failed
		// commit, finished stays false and finish can be retried.
		Loadout completed = this.snapshot.copy();
		completed.setName(this.name.trim());
		if (!committer.commit(completed)) {
			return false;
		}
		this.finished = true;
		return true;
	}

	/**
	 * Marks this session as abandoned.
	 */
	public void cancel() {
		this.cancelled = true;
	}

	/**
	 * Checks whether a staged shortcut may be used.
	 */
	@FunctionalInterface
	public interface ShortcutValidator {
		/**
		 * Returns true when the translation key may be used as the shortcut.
		 */
		boolean isAvailable(String shortcutTranslationKey);
	}

	/**
	 * Transaction callback used by {@link #finish(Committer)}.
	 */
	@FunctionalInterface
	public interface Committer {
		boolean commit(Loadout completedSnapshot);
	}
}
