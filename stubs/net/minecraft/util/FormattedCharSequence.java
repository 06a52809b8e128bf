// Stand-in for the game's FormattedCharSequence (not served by any registry here): one line of text.
package net.minecraft.util;

public record FormattedCharSequence(String text) {
}
