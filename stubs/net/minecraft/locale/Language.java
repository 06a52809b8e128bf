// Stand-in for the game's Language (not served by any registry here): the strings of every
// assets/*/lang/en_us.json in a class-path folder.
package net.minecraft.locale;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

/**
 * Unlike the game's Language, an instance the resource loader installs, this stub loads once on
 * first get, reading only en_us.json from file-based assets folders; later files overwrite earlier
 * keys.
 */
public final class Language {
    private static Map<String, String> strings;

    private Language() {
    }

    /** An unknown key reads as itself. */
    public static synchronized String get(String key) {
        if (strings == null) strings = load();
        return strings.getOrDefault(key, key);
    }

    private static Map<String, String> load() {
        Map<String, String> loaded = new HashMap<>();
        try {
            Enumeration<URL> roots = Language.class.getClassLoader().getResources("assets");
            while (roots.hasMoreElements()) {
                URL root = roots.nextElement();
                if (!"file".equals(root.getProtocol())) continue;
                try (DirectoryStream<Path> namespaces = Files.newDirectoryStream(Path.of(root.toURI()))) {
                    for (Path namespace : namespaces) {
                        Path file = namespace.resolve("lang/en_us.json");
                        if (!Files.isRegularFile(file)) continue;
                        for (Map.Entry<String, JsonElement> entry
                                : JsonParser.parseString(Files.readString(file)).getAsJsonObject().entrySet()) {
                            loaded.put(entry.getKey(), entry.getValue().getAsString());
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        return loaded;
    }
}
