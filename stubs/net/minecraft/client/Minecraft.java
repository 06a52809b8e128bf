// Stand-in for the game client (not served by any registry here): options, player, screens and the
// client tick. Nothing is rendered.
package net.minecraft.client;

import java.nio.file.Path;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.player.LocalPlayer;

public class Minecraft {
    private static Minecraft instance;

    public final Options options;
    public final Gui gui;
    public final Font font = new Font();
    public LocalPlayer player;

    public Minecraft(Path gameDirectory, int width, int height) {
        instance = this;
        this.gui = new Gui(this, width, height);
        this.options = new Options(gameDirectory);
        KeyMapping.resetMapping();
    }

    public static Minecraft getInstance() {
        return instance;
    }

    public void tick() {
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
    }
}
