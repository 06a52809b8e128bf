// Stand-in for the game's player (not served by any registry here): overlay messages are printed.
package net.minecraft.client.player;

import net.minecraft.network.chat.Component;

public class LocalPlayer {

    public void sendOverlayMessage(Component message) {
        System.out.println("[overlay] " + message.getString());
    }
}
