package multikey.loadouts;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Plays the stand-in game client in a JVM of its own, as the README's start does. */
final class Game implements AutoCloseable {
    private final Process process;
    private final BufferedReader output;
    private final Writer input;
    private String screen;

    Game(Path gameDir) throws IOException {
        process = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), "net.minecraft.client.main.Main",
                gameDir.toString(), "640", "360").redirectErrorStream(true).start();
        output = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
        input = new OutputStreamWriter(process.getOutputStream(), StandardCharsets.UTF_8);
        screen = read();
    }

    /** What was printed since the last command, ending with the open screen. */
    String screen() {
        return screen;
    }

    String send(String... commands) throws IOException {
        for (String command : commands) {
            input.write(command + "\n");
            input.flush();
            screen = read();
        }
        return screen;
    }

    /** Clicks the middle of the first widget labelled so (an edit box: "label: value"). */
    String click(String label) throws IOException {
        Matcher widget = Pattern.compile("\\[" + Pattern.quote(label) + "(: [^\\]]*)?\\] (\\d+),(\\d+) (\\d+)x(\\d+)")
                .matcher(screen);
        assertTrue(widget.find(), () -> "No widget [" + label + "] in:\n" + screen);
        int x = Integer.parseInt(widget.group(2)) + Integer.parseInt(widget.group(4)) / 2;
        int y = Integer.parseInt(widget.group(3)) + Integer.parseInt(widget.group(5)) / 2;
        return send("click " + x + " " + y);
    }

    private String read() throws IOException {
        StringBuilder block = new StringBuilder();
        for (String line = output.readLine(); line != null && !line.isEmpty(); line = output.readLine()) {
            block.append(line).append('\n');
        }
        return block.toString();
    }

    @Override
    public void close() throws Exception {
        input.write("quit\n");
        input.close();
        if (!process.waitFor(20, TimeUnit.SECONDS)) process.destroyForcibly();
    }

    /** A game folder holding the loadout Mining (Jump on J) in slot 1 with the quick key K, and the options given. */
    static Path withMining(Path gameDir, String... options) throws IOException {
        Files.createDirectories(gameDir.resolve("config"));
        Files.writeString(gameDir.resolve("config/multikey-loadouts.json"), "{\"loadouts\": [{\"id\": \"m\","
                + " \"name\": \"Mining\", \"keybinds\": {\"key.jump\": \"key.keyboard.j\"}}],"
                + " \"slotAssignments\": [\"m\", null, null, null]}");
        Files.writeString(gameDir.resolve("options.txt"), "key_key.multikey-loadouts.loadout_1:key.keyboard.k\n"
                + String.join("\n", options));
        return gameDir;
    }
}
