/*
 * Holds the editor's name text, search text and changed-only flag apart from the widgets; both
 * text setters turn null into an empty string.
 */
package multikey.loadouts.gui;

final class EditorFormState {
	private String name;
	private String search = "";
	private boolean changedOnly;

	EditorFormState(String name) {
		setName(name);
	}

	String name() {
		return this.name;
	}

	void setName(String name) {
		this.name = name == null ? "" : name;
	}

	String search() {
		return this.search;
	}

	void setSearch(String search) {
		this.search = search == null ? "" : search;
	}

	boolean changedOnly() {
		return this.changedOnly;
	}

	void setChangedOnly(boolean changedOnly) {
		this.changedOnly = changedOnly;
	}
}
