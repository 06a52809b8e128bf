// Stand-in for the game's Options (not served by any registry here): the key mappings, kept in
// <game dir>/options.txt as key_<name>:<key name> lines.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.minecraft.resources.Identifier;

public class Options {
    public final KeyMapping[] keyMappings;
    private final Path file;

    public Options(Path gameDirectory) {
        KeyMapping.Category movement = category("movement");
        KeyMapping.Category inventory = category("inventory");
        KeyMapping.Category gameplay = category("gameplay");
        // Only ten of the game's controls are listed; the game's real Options holds many more key
        // mappings, plus settings that are not keys.
        List<KeyMapping> mappings = new ArrayList<>(List.of(
                keyboard("key.forward", 'W', movement),
                keyboard("key.left", 'A', movement),
                keyboard("key.back", 'S', movement),
                keyboard("key.right", 'D', movement),
                keyboard("key.jump", ' ', movement),
                new KeyMapping("key.sneak", InputConstants.Type.KEYSYM, 340, movement),
                keyboard("key.inventory", 'E', inventory),
                keyboard("key.drop", 'Q', inventory),
                new KeyMapping("key.attack", InputConstants.Type.MOUSE, 0, gameplay),
                new KeyMapping("key.use", InputConstants.Type.MOUSE, 1, gameplay)));
        // Mods' mappings follow the game's own.
        mappings.addAll(KeyMappingHelper.registeredMappings());
        this.keyMappings = mappings.toArray(new KeyMapping[0]);
        this.file = gameDirectory.resolve("options.txt");
        load();
    }

    private static KeyMapping.Category category(String path) {
        return KeyMapping.Category.register(Identifier.fromNamespaceAndPath("minecraft", path));
    }

    private static KeyMapping keyboard(String name, char key, KeyMapping.Category category) {
        return new KeyMapping(name, InputConstants.Type.KEYSYM, key, category);
    }

    private void load() {
        if (!Files.isRegularFile(file)) return;
        try {
            for (String line : Files.readAllLines(file)) {
                int colon = line.lastIndexOf(':');
                if (!line.startsWith("key_") || colon < 0) continue;
                String name = line.substring(4, colon);
                for (KeyMapping mapping : keyMappings) {
                    if (!mapping.getName().equals(name)) continue;
                    try {
                        mapping.setKey(InputConstants.getKey(line.substring(colon + 1)));
                    } catch (IllegalArgumentException ignored) {
                        // An unreadable key keeps the default.
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void save() {
        List<String> lines = new ArrayList<>();
        for (KeyMapping mapping : keyMappings) {
            // Only key lines are written, and they replace the whole file, whereas the game's
            // options.txt also keeps its other settings.
            lines.add("key_" + mapping.getName() + ":" + mapping.saveString());
        }
        try {
            Files.createDirectories(file.getParent());
            Files.write(file, lines);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
