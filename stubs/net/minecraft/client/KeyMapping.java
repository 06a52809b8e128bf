// Stand-in for the game's KeyMapping (not served by any registry here): a named control bound to a
// key, with the key-to-mapping lookup that in-game presses go through.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public class KeyMapping {
    private static final Map<InputConstants.Key, KeyMapping> BY_KEY = new HashMap<>();

    private final String name;
    private final Category category;
    private InputConstants.Key key;
    private int clickCount;

    public KeyMapping(String name, InputConstants.Type type, int keyCode, Category category) {
        this.name = name;
        this.category = category;
        this.key = type.getOrCreate(keyCode);
    }

    public String getName() {
        return name;
    }

    public Category getCategory() {
        return category;
    }

    public void setKey(InputConstants.Key key) {
        this.key = key;
    }

    public boolean isUnbound() {
        return key == InputConstants.UNKNOWN;
    }

    public String saveString() {
        return key.getName();
    }

    public Component getTranslatedKeyMessage() {
        return Component.translatable(key.getName());
    }

    /** Takes one queued press, if there is one. */
    public boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    /** A press in game: queued on the mapping the key is bound to, if any. */
    public static void click(InputConstants.Key key) {
        KeyMapping mapping = BY_KEY.get(key);
        if (mapping != null) mapping.clickCount++;
    }

    /** Rebuilds the key lookup from the game's options; the first mapping on a key wins. */
    public static void resetMapping() {
        BY_KEY.clear();
        Minecraft client = Minecraft.getInstance();
        if (client == null || client.options == null) return;
        for (KeyMapping mapping : client.options.keyMappings) {
            if (!mapping.isUnbound()) BY_KEY.putIfAbsent(mapping.key, mapping);
        }
    }

    public record Category(Identifier id) {

        public static Category register(Identifier id) {
            return new Category(id);
        }

        public Component label() {
            return Component.translatable("key.category." + id.namespace() + "." + id.path());
        }
    }
}
