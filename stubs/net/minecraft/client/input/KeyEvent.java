// Stand-in for the game's KeyEvent (not served by any registry here): one key press.
package net.minecraft.client.input;

public record KeyEvent(int key, int scancode, int modifiers) {
}
