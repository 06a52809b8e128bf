// Stand-in for the game's GUI holder (not served by any registry here): the open screen.
package net.minecraft.client.gui;

import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

public class Gui {
    private final Minecraft minecraft;
    private final int width;
    private final int height;
    private Screen screen;

    public Gui(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.width = width;
        this.height = height;
    }

    public Screen screen() {
        return screen;
    }

    /** Sizes and initialises the new screen, then fires AFTER_INIT; null goes back to playing. */
    public void setScreen(Screen screen) {
        this.screen = screen;
        if (screen == null) return;
        screen.init(minecraft, width, height);
        ScreenEvents.AFTER_INIT.invoker().afterInit(minecraft, screen, width, height);
    }
}
