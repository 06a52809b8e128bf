// Stand-in for Fabric Loader (not served by any registry here): the config folder, and the
// entrypoints that fabric.mod.json names.
package net.fabricmc.loader.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

public final class FabricLoader {
    private static FabricLoader instance;

    private final Path gameDir;

    private FabricLoader(Path gameDir) {
        this.gameDir = gameDir;
    }

    /** Called once by the game before any entrypoint runs. */
    public static void start(Path gameDir) {
        instance = new FabricLoader(gameDir);
    }

    public static FabricLoader getInstance() {
        return instance;
    }

    public Path getConfigDir() {
        return gameDir.resolve("config");
    }

    /** A new instance of each class that a fabric.mod.json on the class path lists under the key. */
    public <T> List<T> getEntrypoints(String key, Class<T> type) {
        List<T> entrypoints = new ArrayList<>();
        try {
            Enumeration<URL> mods = FabricLoader.class.getClassLoader().getResources("fabric.mod.json");
            while (mods.hasMoreElements()) {
                JsonObject mod;
                try (InputStream in = mods.nextElement().openStream()) {
                    mod = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                }
                JsonObject all = mod.getAsJsonObject("entrypoints");
                if (all == null || !all.has(key)) continue;
                for (JsonElement name : all.getAsJsonArray(key)) {
                    entrypoints.add(type.cast(Class.forName(name.getAsString()).getConstructor().newInstance()));
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create entrypoint " + key, e);
        }
        return entrypoints;
    }
}
