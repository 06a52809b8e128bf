/*
 * Sets up the client side: it loads the saved loadouts, registers one open-menu key and four
 * unbound slot keys, polls those keys at the end of every client tick, and adds a menu button to
 * the pause screen. The config is loaded before anything else, so the count logged at the end
 * reflects what was read from disk. The menu opens by key only when no screen is showing, and then
 * it has no parent screen. From the pause-screen button it opens with the pause screen as its
 * parent.
 */
package multikey.loadouts;

import com.mojang.blaze3d.platform.InputConstants;

import multikey.loadouts.config.ConfigManager;
import multikey.loadouts.gui.LoadoutListScreen;
import multikey.loadouts.loadout.LoadoutManager;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.Screens;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

import org.lwjgl.glfw.GLFW;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class MultiKeyLoadoutsClient implements ClientModInitializer {

    public static final String MOD_ID = "multikey-loadouts";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);
    /**
     * Has the same value as ConfigData.SLOT_COUNT, which limits how many slot assignments are
     * stored, so keep the two equal when changing either.
     */
    public static final int LOADOUT_SLOT_COUNT = 4;
    /**
     * Produces names such as "key.multikey-loadouts.open_menu" and
     * "key.multikey-loadouts.loadout_1".
     */
    public static final String INTERNAL_KEY_PREFIX = "key." + MOD_ID + ".";

    /**
     * Registered once, when the class loads, under the id multikey-loadouts:loadouts.
     */
    public static final KeyMapping.Category KEY_CATEGORY = KeyMapping.Category.register(
            Identifier.fromNamespaceAndPath(MOD_ID, "loadouts")
    );

    // Loadout keys start unbound.
    public static final KeyMapping[] LOADOUT_KEYS = new KeyMapping[LOADOUT_SLOT_COUNT];
    // Default open-menu key: right bracket (]).
    public static KeyMapping OPEN_MENU_KEY;

    @Override
    public void onInitializeClient() {
        ConfigManager.load();
        registerKeyMappings();
        registerTickHandler();
        registerPauseMenuButton();
        LOGGER.info("[MultiKey Loadouts] Initialized - {} loadouts loaded.", LoadoutManager.getLoadouts().size());
    }

    private static void registerKeyMappings() {
        OPEN_MENU_KEY = KeyMappingHelper.registerKeyMapping(
                new KeyMapping(INTERNAL_KEY_PREFIX + "open_menu",
                        InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_RIGHT_BRACKET, KEY_CATEGORY)
        );
        // Key names are 1-based (loadout_1 to loadout_4), while the array index and the slot
        // passed to activateSlot are 0-based.
        for (int i = 0; i < LOADOUT_SLOT_COUNT; i++) {
            LOADOUT_KEYS[i] = KeyMappingHelper.registerKeyMapping(
                    new KeyMapping(INTERNAL_KEY_PREFIX + "loadout_" + (i + 1),
                            InputConstants.Type.KEYSYM, InputConstants.UNKNOWN.getValue(), KEY_CATEGORY)
            );
        }
    }

    private static void registerTickHandler() {
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // consumeClick reports each queued press once, so the loop drains every press from
            // this tick. Presses made while a screen is already open are thrown away rather than
            // kept for later.
            while (OPEN_MENU_KEY.consumeClick()) {
                if (client.gui.screen() == null) {
                    client.gui.setScreen(new LoadoutListScreen(null));
                }
            }
            for (int i = 0; i < LOADOUT_SLOT_COUNT; i++) {
                // Slot keys are not checked against an open screen, and two presses in one tick
                // activate the slot twice.
                while (LOADOUT_KEYS[i].consumeClick()) {
                    LoadoutManager.activateSlot(i);
                }
            }
        });
    }

    private static void registerPauseMenuButton() {
        ScreenEvents.AFTER_INIT.register((client, screen, scaledWidth, scaledHeight) -> {
            if (screen instanceof PauseScreen) {
                // The button is 110 by 20, with its top at y=4 and its right edge 4 pixels from
                // the screen edge (scaledWidth - 114 + 110 = scaledWidth - 4).
                Screens.getWidgets(screen).add(
                        Button.builder(
                                Component.translatable("gui.multikey-loadouts.button"),
                                b -> openMenu(client, screen)
                        ).bounds(scaledWidth - 114, 4, 110, 20).build()
                );
            }
        });
    }

    private static void openMenu(Minecraft client, Screen parent) {
        client.gui.setScreen(new LoadoutListScreen(parent));
    }
}
