// Stand-in for the game's MouseButtonEvent (not served by any registry here): one mouse click.
package net.minecraft.client.input;

public record MouseButtonEvent(double x, double y, int button) {
}
