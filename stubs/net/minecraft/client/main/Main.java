// Stand-in game client (the game is not served by any registry here): starts the mods the way the
// game does, then plays typed input lines, one client tick after each, and prints what is open.
package net.minecraft.client.main;

import com.mojang.blaze3d.platform.InputConstants;
import com.terraformersmc.modmenu.api.ModMenuApi;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.player.LocalPlayer;

/**
 * Unlike the game's Main, which parses named options such as --gameDir and opens a window, this
 * stub takes game folder, width and height as positional arguments, runs every client entrypoint,
 * then drives a windowless client from standard input, with one tick and a printout of the open
 * screen after each line.
 */
public final class Main {

    private Main() {
    }

    /** Arguments: game folder, window width, window height. */
    public static void main(String[] args) throws Exception {
        Path gameDir = Path.of(args.length > 0 ? args[0] : "run");
        int width = args.length > 1 ? Integer.parseInt(args[1]) : 640;
        int height = args.length > 2 ? Integer.parseInt(args[2]) : 360;
        FabricLoader.start(gameDir);
        for (ClientModInitializer mod : FabricLoader.getInstance().getEntrypoints("client", ClientModInitializer.class)) {
            mod.onInitializeClient();
        }
        Minecraft minecraft = new Minecraft(gameDir, width, height);
        minecraft.player = new LocalPlayer();
        print(minecraft);

        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = input.readLine(); line != null && !line.trim().equals("quit"); line = input.readLine()) {
            try {
                play(minecraft, line.trim().split("\\s+", 2));
            } catch (RuntimeException e) {
                System.out.println("Cannot do '" + line.trim() + "': " + e.getMessage());
            }
            minecraft.tick();
            print(minecraft);
        }
    }

    private static void play(Minecraft minecraft, String[] command) {
        Screen screen = minecraft.gui.screen();
        String argument = command.length > 1 ? command[1] : "";
        switch (command[0]) {
            case "key" -> {
                InputConstants.Key key = InputConstants.getKey(argument.startsWith("key.") ? argument : "key.keyboard." + argument);
                // A mouse key reaches a screen as a press of that button, off every widget.
                if (screen != null && key.getName().startsWith("key.mouse.")) screen.mouseClicked(new MouseButtonEvent(-1, -1, key.getValue()), false);
                else if (screen != null) screen.keyPressed(new KeyEvent(key.getValue(), 0, 0));
                else if (key.getValue() == 256) minecraft.gui.setScreen(new PauseScreen());
                else KeyMapping.click(key);
            }
            case "type" -> {
                if (screen != null) argument.chars().forEach(c -> screen.charTyped((char) c));
            }
            case "click" -> {
                String[] numbers = argument.split("\\s+");
                int button = numbers.length > 2 ? Integer.parseInt(numbers[2]) : 0;
                if (screen != null) {
                    screen.mouseClicked(new MouseButtonEvent(Double.parseDouble(numbers[0]), Double.parseDouble(numbers[1]), button), false);
                } else {
                    KeyMapping.click(InputConstants.Type.MOUSE.getOrCreate(button));
                }
            }
            case "modmenu" -> {
                for (ModMenuApi mod : FabricLoader.getInstance().getEntrypoints("modmenu", ModMenuApi.class)) {
                    minecraft.gui.setScreen(mod.getModConfigScreenFactory().create(screen));
                }
            }
            case "" -> {
            }
            default -> System.out.println("Commands: key <name>, type <text>, click <x> <y> [button], modmenu, quit");
        }
    }

    /** The open screen's texts and widgets, or that the player is in game; a blank line ends it. */
    private static void print(Minecraft minecraft) {
        Screen screen = minecraft.gui.screen();
        if (screen == null) {
            System.out.println("-- in game");
        } else {
            GuiGraphicsExtractor context = new GuiGraphicsExtractor();
            screen.extractRenderState(context, -1, -1, 0);
            System.out.println("-- screen: " + screen.getTitle().getString());
            context.lines().forEach(line -> System.out.println("  " + line));
        }
        System.out.println();
    }
}
