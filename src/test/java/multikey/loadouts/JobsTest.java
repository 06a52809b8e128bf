/*
 * Each test builds a game folder in its own temporary directory and starts the client in a
 * separate process through Game. It sends key presses, clicks and typed text, and checks the
 * screen text that comes back. Then it reads options.txt and the loadout config file to see what
 * reached the disk. Closing each Game at the end of a try block sends quit and waits for the
 * process. Where a test starts two games one after the other on the same folder, the second game
 * reads what the first one saved.
 */
package multikey.loadouts;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** One test a job of the jobs list, played through the stand-in game client. */
class JobsTest {

    /**
     * JUnit fills this instance field before each test, so every test gets its own empty game
     * folder.
     */
    @TempDir
    Path dir;

    /**
     * Key bindings are saved here as key_<control>:<key name> lines, the format withMining also
     * writes.
     */
    private String options() throws Exception {
        return Files.readString(dir.resolve("options.txt"));
    }

    private String config() throws Exception {
        return Files.readString(dir.resolve("config/multikey-loadouts.json"));
    }

    /**
     * The primary file cannot be parsed, so loading has to fall back to the .bak file. The backup
     * repeats the id "a" and has a blank name, so its data only loads cleanly if it is sanitized
     * first.
     */
    @Test
    void startLoadsTheSanitizedBackupAndRegistersTheKeys() throws Exception {
        Files.createDirectories(dir.resolve("config"));
        Files.writeString(dir.resolve("config/multikey-loadouts.json"), "{broken");
        Files.writeString(dir.resolve("config/multikey-loadouts.json.bak"), "{\"loadouts\": [{\"id\": \"a\", \"name\": \"Mining\"},"
                + " {\"id\": \"a\", \"name\": \" \"}], \"slotAssignments\": [\"a\", \"a\"]}");
        try (Game game = new Game(dir)) {
            assertTrue(game.screen().contains("Initialized - 2 loadouts loaded."), game.screen());
            // The backup's content was written back into the primary file during start.
            assertTrue(config().contains("Mining"));
            String list = game.send("key right.bracket");
            assertTrue(list.contains("\"Unnamed Loadout\""), list);
            // Splitting with limit -1 keeps trailing empty pieces, so the piece count minus one is
            // the number of "No key" matches, even when the text ends with one.
            assertEquals(4, list.split("\"No key\"", -1).length - 1, list);
        }
    }

    /**
     * A single escape after two presses returns to the game, so the second press did not leave a
     * second list screen behind the first.
     */
    @Test
    void openMenuKeyOpensTheListOnce() throws Exception {
        try (Game game = new Game(dir)) {
            assertTrue(game.send("key right.bracket").contains("-- screen: Loadouts"));
            assertTrue(game.send("key right.bracket").contains("-- screen: Loadouts"));
            assertTrue(game.send("key escape").contains("-- in game"));
        }
    }

    /**
     * Escape opens the pause menu, which holds the Loadouts button; Done must return to that menu
     * and not to the game.
     */
    @Test
    void pauseMenuButtonOpensTheListAndDoneGoesBack() throws Exception {
        try (Game game = new Game(dir)) {
            game.send("key escape");
            assertTrue(game.click("Loadouts").contains("-- screen: Loadouts"));
            assertTrue(game.click("Done").contains("-- screen: Game Menu"), game.screen());
        }
    }

    @Test
    void modMenuOpensTheList() throws Exception {
        try (Game game = new Game(dir)) {
            assertTrue(game.send("modmenu").contains("-- screen: Loadouts"));
        }
    }

    /**
     * The first run has no config, so the list shows its empty-state steps; 320 is half of the
     * 640-pixel width Game passes to the client.
     */
    @Test
    void listShowsSlotsRowsAndTheEmptySteps() throws Exception {
        try (Game game = new Game(dir)) {
            String empty = game.send("key right.bracket");
            assertTrue(empty.contains("\"Loadouts\" 320,10") && empty.contains("\"No loadouts yet\"")
                    && empty.contains("\"3. Give it a quick key"), empty);
        }
        // The first game has quit by now, so withMining can rewrite the config and options in the
        // same folder before the second start.
        try (Game game = new Game(Game.withMining(dir))) {
            String list = game.send("key right.bracket");
            for (String shown : new String[] {"\"Mining\"", "\"1 bindings\"", "[Key: K]", "[Use]", "[Edit]", "[X]", "\"K\" 116,61"}) {
                assertTrue(list.contains(shown), shown + " in\n" + list);
            }
        }
    }

    @Test
    void wizardCreatesALoadoutWithAFreeQuickKey() throws Exception {
        try (Game game = new Game(Game.withMining(dir))) {
            game.send("key right.bracket");
            String intro = game.click("New loadout");
            assertTrue(intro.contains("\"New Loadout\" 320,12") && intro.contains("\"Save your controls\" 320,68"), intro);
            assertTrue(game.click("Next").contains("\"Name\" 320,68"), game.screen());
            // With the name still empty, Next is shown as inactive.
            assertTrue(game.click("Name").contains("[Next] 270,324 100x20 inactive"), game.screen());
            game.send("type Building");
            assertTrue(game.click("Next").contains("\"Quick key\" 320,68"), game.screen());
            game.click("Quick key: none");
            game.send("key k");
            // K is already Mining's quick key in slot 1, so Finish refuses it and the wizard stays
            // open.
            assertTrue(game.click("Finish").contains("That key is already used by another slot"), game.screen());
            game.click("Quick key: K");
            // A mouse button is accepted as a quick key and labelled "Button 4".
            assertTrue(game.send("key key.mouse.4").contains("[Quick key: Button 4]"), game.screen());
            String list = game.click("Finish");
            assertTrue(list.contains("Created Building") && list.contains("[Key: Button 4]"), list);
            assertTrue(config().contains("Building"));
            // Slot 1 is taken by Mining, so the new loadout lands in the second slot, whose key is
            // saved as loadout_2.
            assertTrue(options().contains("key_key.multikey-loadouts.loadout_2:key.mouse.4"));
        }
    }

    @Test
    void useAppliesTheLoadout() throws Exception {
        try (Game game = new Game(Game.withMining(dir))) {
            game.send("key right.bracket");
            String list = game.click("Use");
            assertTrue(list.contains("[overlay] Loadout Mining activated"), list);
            assertTrue(list.contains("\"Activated Mining: 1 bindings set\""), list);
            // Using the loadout writes its Jump-on-J binding into the game options.
            assertTrue(options().contains("key_key.jump:key.keyboard.j"));
        }
    }

    @Test
    void editorRenamesFiltersCapturesAndClears() throws Exception {
        try (Game game = new Game(Game.withMining(dir))) {
            game.send("key right.bracket");
            game.click("Edit");
            game.click("Search");
            // Filtering on "drop" hides the Jump row.
            assertFalse(game.send("type drop").contains("\"Jump\""));
            game.click("Not set");
            // Capturing J for the first unset control is shown as a conflict with a control
            // already using J.
            assertTrue(game.send("key j").contains("[J (conflict)]"), game.screen());
            assertTrue(game.click("Clear").contains("[Not set]"));
            game.click("Not set");
            // The trailing 1 makes this a right click, which is captured as the binding.
            assertTrue(game.send("click 10 10 1").contains("[Right Button]"), game.screen());
            game.click("Right Button");
            // Delete during capture clears the binding again.
            assertTrue(game.send("key delete").contains("[Not set]"));
            game.click("Search");
            // Four backspaces erase "drop" and bring back every control.
            game.send("key backspace", "key backspace", "key backspace", "key backspace");
            String changed = game.click("Showing: all controls");
            // After the toggle only Jump, the one control the loadout binds, is listed, and Sneak
            // is hidden.
            assertTrue(changed.contains("\"Jump\"") && !changed.contains("\"Sneak\""), changed);
            game.click("Name");
            // Six backspaces erase "Mining" and leave the name blank, which Save must refuse.
            game.send("key backspace", "key backspace", "key backspace", "key backspace", "key backspace", "key backspace");
            assertTrue(game.click("Save").contains("The name cannot be blank"));
            game.click("Name");
            game.send("type Digging");
            String list = game.click("Save & use");
            assertTrue(list.contains("Saved and activated Digging") && list.contains("[overlay]"), list);
            assertTrue(config().contains("Digging"));
        }
    }

    @Test
    void deleteAfterConfirmationClearsTheSlotAndItsKey() throws Exception {
        try (Game game = new Game(Game.withMining(dir))) {
            game.send("key right.bracket");
            assertTrue(game.click("X").contains("Delete the loadout Mining?"));
            String list = game.click("Yes");
            assertTrue(list.contains("Deleted Mining") && list.contains("No loadouts yet"), list);
            assertFalse(config().contains("Mining"));
            // Deleting also unbinds slot 1's quick key, saved as key.keyboard.unknown.
            assertTrue(options().contains("key_key.multikey-loadouts.loadout_1:key.keyboard.unknown"));
        }
    }

    @Test
    void rowQuickKeyIsSetCancelledRefusedAndCleared() throws Exception {
        // Slot 2 gets quick key B through options.txt.
        Game.withMining(dir, "key_key.multikey-loadouts.loadout_2:key.keyboard.b");
        // Replacing "}}]" closes Mining's entry and appends Building as a second loadout; the
        // second replace assigns Building to slot 2.
        Files.writeString(dir.resolve("config/multikey-loadouts.json"), config().replace("}}]",
                "}}, {\"id\": \"b\", \"name\": \"Building\"}]").replace("\"m\", null", "\"m\", \"b\""));
        try (Game game = new Game(dir)) {
            game.send("key right.bracket");
            game.click("Key: K");
            // B belongs to slot 2, so K cannot be changed to B.
            assertTrue(game.send("key b").contains("That key is already used by another slot"));
            game.click("Key: K");
            // Escape during capture keeps the old key.
            assertTrue(game.send("key escape").contains("Quick key unchanged"));
            game.click("Key: K");
            assertTrue(game.send("key l").contains("Quick key set to L"));
            game.click("Key: L");
            String list = game.send("key delete");
            assertTrue(list.contains("Quick key cleared") && list.contains("[Set quick key]"), list);
            // Delete during capture unbinds slot 1 in options.txt as well.
            assertTrue(options().contains("loadout_1:key.keyboard.unknown"));
        }
    }

    @Test
    void quickKeyInGameAppliesItsSlot() throws Exception {
        try (Game game = new Game(Game.withMining(dir, "key_key.multikey-loadouts.loadout_2:key.keyboard.n"))) {
            assertTrue(game.send("key k").contains("[overlay] Loadout Mining activated"), game.screen());
            assertTrue(options().contains("key_key.jump:key.keyboard.j"));
            // Slot 2 has a key but no loadout, so pressing N only shows a notice.
            assertTrue(game.send("key n").contains("[overlay] No loadout in this slot"));
        }
    }

    @Test
    void everythingSurvivesARestart() throws Exception {
        try (Game game = new Game(Game.withMining(dir))) {
            game.send("key right.bracket");
            game.click("Key: K");
            game.send("key l");
            game.click("Use");
        }
        // The first session saved more than once, so an earlier copy of the config was kept as the
        // backup.
        assertTrue(Files.exists(dir.resolve("config/multikey-loadouts.json.bak")));
        try (Game game = new Game(dir)) {
            String list = game.send("key right.bracket");
            assertTrue(list.contains("[Key: L]") && list.contains("\"Mining\" 116,76"), list);
            game.send("key escape");
            // After the restart, the new quick key L still applies Mining.
            assertTrue(game.send("key l").contains("[overlay] Loadout Mining activated"));
            assertTrue(options().contains("key_key.jump:key.keyboard.j"));
        }
    }
}
