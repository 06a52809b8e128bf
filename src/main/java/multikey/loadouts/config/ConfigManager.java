/*
 * Connects the config file in the Fabric config directory to LoadoutManager. load reads the file
 * through ConfigStore, sanitizes it, and pushes the loadouts and slot assignments into
 * LoadoutManager. save takes a snapshot of both into a ConfigData and writes it.
 */
package multikey.loadouts.config;

import java.nio.file.Files;
import java.nio.file.Path;

import multikey.loadouts.MultiKeyLoadoutsClient;
import multikey.loadouts.loadout.LoadoutManager;

import net.fabricmc.loader.api.FabricLoader;

/** Bridges in-memory loadouts with the storage and Fabric config directory. */
public final class ConfigManager {

    private static final String CONFIG_FILE_NAME = "multikey-loadouts.json";

    private ConfigManager() {
    }

    private static Path configPath() {
        return FabricLoader.getInstance()
                .getConfigDir()
                .resolve(CONFIG_FILE_NAME);
    }

    public static void load() {
        Path configPath = configPath();
        // A missing file is only logged. ConfigStore still tries the .bak file and otherwise
        // returns empty defaults.
        if (!Files.exists(configPath)) {
            MultiKeyLoadoutsClient.LOGGER.info("[MultiKey Loadouts] No config found, using defaults.");
        }
        ConfigData data = ConfigSanitizer.sanitize(ConfigStore.load(configPath));
        LoadoutManager.setLoadouts(data.getLoadouts());
        LoadoutManager.setSlotAssignments(data.getSlotAssignments());
    }

    public static boolean save() {
        ConfigData data = new ConfigData(
                LoadoutManager.getLoadouts(),
                LoadoutManager.getSlotAssignments()
        );
        boolean saved = ConfigStore.save(configPath(), data);
        // On failure the in-memory loadouts are left as they are, and only the return value and
        // the log report the problem.
        if (!saved) {
            MultiKeyLoadoutsClient.LOGGER.error("[MultiKey Loadouts] Failed to save config.");
        }
        return saved;
    }
}
