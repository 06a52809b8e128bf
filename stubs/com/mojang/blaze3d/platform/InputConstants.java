// Stand-in for the game's InputConstants (not served by any registry here): keys by type, code and name.
package com.mojang.blaze3d.platform;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.input.KeyEvent;

public final class InputConstants {
    private static final Map<Integer, String> KEYBOARD_NAMES = new HashMap<>();
    private static final Map<String, Key> KEYS = new HashMap<>();

    static {
        // Only letters, digits and the fifteen named keys below are known here, so any other
        // keyboard name, such as key.keyboard.f1, throws in getKey; the game's InputConstants
        // knows every keyboard key.
        for (char c = 'a'; c <= 'z'; c++) KEYBOARD_NAMES.put(65 + c - 'a', String.valueOf(c));
        for (char c = '0'; c <= '9'; c++) KEYBOARD_NAMES.put((int) c, String.valueOf(c));
        String[] named = {"32 space", "91 left.bracket", "93 right.bracket", "256 escape", "257 enter",
                "258 tab", "259 backspace", "261 delete", "262 right", "263 left", "264 down", "265 up",
                "340 left.shift", "341 left.control", "342 left.alt"};
        for (String entry : named) {
            String[] parts = entry.split(" ");
            KEYBOARD_NAMES.put(Integer.parseInt(parts[0]), parts[1]);
        }
        // Every keyboard key is made here, so getKey finds it by name.
        for (int code : KEYBOARD_NAMES.keySet()) Type.KEYSYM.getOrCreate(code);
    }

    public static final Key UNKNOWN = Type.KEYSYM.getOrCreate(-1);

    private InputConstants() {
    }

    /** Reads a key name such as key.keyboard.k or key.mouse.left; throws on one it cannot read. */
    public static Key getKey(String name) {
        if (name.startsWith("key.keyboard.") && KEYS.containsKey(name)) {
            return KEYS.get(name);
        } else if (name.startsWith("key.mouse.")) {
            String button = name.substring("key.mouse.".length());
            switch (button) {
                case "left": return Type.MOUSE.getOrCreate(0);
                case "right": return Type.MOUSE.getOrCreate(1);
                case "middle": return Type.MOUSE.getOrCreate(2);
                default:
                    if (button.matches("[4-9]|[1-9][0-9]")) return Type.MOUSE.getOrCreate(Integer.parseInt(button) - 1);
            }
        }
        throw new IllegalArgumentException("Unknown key name: " + name);
    }

    public static Key getKey(KeyEvent event) {
        return Type.KEYSYM.getOrCreate(event.key());
    }

    public enum Type {
        KEYSYM, MOUSE;

        public Key getOrCreate(int code) {
            String name;
            if (this == MOUSE) {
                name = "key.mouse." + switch (code) {
                    case 0 -> "left";
                    case 1 -> "right";
                    case 2 -> "middle";
                    default -> String.valueOf(code + 1);
                };
            } else {
                String shortName = KEYBOARD_NAMES.get(code);
                if (shortName == null) code = -1;
                name = "key.keyboard." + (shortName == null ? "unknown" : shortName);
            }
            int value = code;
            return KEYS.computeIfAbsent(name, n -> new Key(value, n));
        }
    }

    public static final class Key {
        private final int value;
        private final String name;

        private Key(int value, String name) {
            this.value = value;
            this.name = name;
        }

        public int getValue() {
            return value;
        }

        public String getName() {
            return name;
        }
    }
}
