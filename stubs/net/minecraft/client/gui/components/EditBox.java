// Stand-in for the game's EditBox (not served by any registry here): a one-line text field that
// takes typed characters and Backspace while focused.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private static final int BACKSPACE = 259;

    private String value = "";
    private int maxLength = 32;
    private Component hint;
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }

    public String getValue() {
        return value;
    }

    /** Cut to the maximum length; the responder hears every change. */
    public void setValue(String value) {
        String limited = value.length() > maxLength ? value.substring(0, maxLength) : value;
        if (limited.equals(this.value)) return;
        this.value = limited;
        if (responder != null) responder.accept(limited);
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        setValue(value);
    }

    public void setHint(Component hint) {
        this.hint = hint;
    }

    public void setResponder(Consumer<String> responder) {
        this.responder = responder;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // Backspace always drops the last character; the game's EditBox deletes at its cursor and
        // also has Delete, arrow keys and selection.
        if (!isFocused() || event.key() != BACKSPACE || value.isEmpty()) return false;
        setValue(value.substring(0, value.length() - 1));
        return true;
    }

    @Override
    public boolean charTyped(char character) {
        if (!isFocused()) return false;
        // Takes any character, where the game's EditBox drops characters not allowed in chat.
        setValue(value + character);
        return true;
    }

    @Override
    protected String label() {
        String shown = value.isEmpty() && hint != null ? hint.getString() : value;
        return getMessage().getString() + ": " + shown;
    }
}
