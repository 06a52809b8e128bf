// Stand-in for the game's GuiGraphicsExtractor (not served by any registry here): nothing is drawn;
// each text and widget is recorded as a line with its position. Colours are ARGB: a text whose
// alpha byte is 0 is not drawn, so it is not recorded.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public class GuiGraphicsExtractor {
    private final List<String> lines = new ArrayList<>();

    public List<String> lines() {
        return lines;
    }

    public void record(String line) {
        lines.add(line);
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
    }

    public void text(Font font, String text, int x, int y, int color) {
        if (!text.isEmpty() && color >>> 24 != 0) record("\"" + text + "\" " + x + "," + y);
    }

    public void text(Font font, Component text, int x, int y, int color) {
        text(font, text.getString(), x, y, color);
    }

    public void text(Font font, FormattedCharSequence text, int x, int y, int color) {
        text(font, text.text(), x, y, color);
    }

    public void centeredText(Font font, String text, int x, int y, int color) {
        text(font, text, x, y, color);
    }

    public void centeredText(Font font, Component text, int x, int y, int color) {
        text(font, text.getString(), x, y, color);
    }

    public void centeredText(Font font, FormattedCharSequence text, int x, int y, int color) {
        text(font, text.text(), x, y, color);
    }
}
