// Stand-in for Fabric API's KeyMappingHelper (not served by any registry here): mods' key mappings,
// which the game's options take in after its own.
package net.fabricmc.fabric.api.client.keymapping.v1;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.KeyMapping;

public final class KeyMappingHelper {
    private static final List<KeyMapping> REGISTERED = new ArrayList<>();

    private KeyMappingHelper() {
    }

    public static KeyMapping registerKeyMapping(KeyMapping mapping) {
        REGISTERED.add(mapping);
        return mapping;
    }

    public static List<KeyMapping> registeredMappings() {
        return List.copyOf(REGISTERED);
    }
}
