// Stand-in for the game's Font (not served by any registry here): every character is 6 pixels wide.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public class Font {
    private static final int CHAR_WIDTH = 6;

    public String plainSubstrByWidth(String text, int width) {
        return text.substring(0, Math.min(text.length(), Math.max(0, width / CHAR_WIDTH)));
    }

    /** Word wrap to lines no wider than width. */
    public List<FormattedCharSequence> split(Component text, int width) {
        int perLine = Math.max(1, width / CHAR_WIDTH);
        List<FormattedCharSequence> lines = new ArrayList<>();
        StringBuilder line = new StringBuilder();
        for (String word : text.getString().split(" ")) {
            if (line.length() > 0 && line.length() + 1 + word.length() > perLine) {
                lines.add(new FormattedCharSequence(line.toString()));
                line.setLength(0);
            }
            if (line.length() > 0) line.append(' ');
            line.append(word);
        }
        lines.add(new FormattedCharSequence(line.toString()));
        return lines;
    }
}
