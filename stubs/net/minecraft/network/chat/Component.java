// Stand-in for the game's Component (not served by any registry here): literal or translated text.
package net.minecraft.network.chat;

public interface Component {

    /** The text as the player reads it, translated through every en_us.json on the class path. */
    String getString();

    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(key, args);
    }

    static MutableComponent literal(String text) {
        return new MutableComponent(null, new Object[] {text});
    }

    static MutableComponent empty() {
        return literal("");
    }
}
