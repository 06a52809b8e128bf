// Stand-in for the game's AbstractWidget (not served by any registry here): bounds, message, state,
// tooltip and focus; a click inside an active, visible widget presses it.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public abstract class AbstractWidget {
    public boolean active = true;
    public boolean visible = true;
    protected int width;
    protected int height;
    private int x;
    private int y;
    private Component message;
    private boolean focused;

    protected AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public void setX(int x) {
        this.x = x;
    }

    public void setY(int y) {
        this.y = y;
    }

    public Component getMessage() {
        return message;
    }

    public void setMessage(Component message) {
        this.message = message;
    }

    /** Tooltips are not shown. */
    public void setTooltip(Tooltip tooltip) {
    }

    public boolean isFocused() {
        return focused;
    }

    public void setFocused(boolean focused) {
        this.focused = focused;
    }

    public boolean isMouseOver(double mouseX, double mouseY) {
        return visible && mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
    }

    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Any mouse button presses an active widget here, and no sound plays; the game's widgets
        // answer only the left button by default and play a click sound.
        if (!active || !isMouseOver(event.x(), event.y())) return false;
        onClick(event);
        return true;
    }

    protected void onClick(MouseButtonEvent event) {
    }

    public boolean keyPressed(KeyEvent event) {
        return false;
    }

    public boolean charTyped(char character) {
        return false;
    }

    /** Records the widget as [label] x,y widthxheight, marked when inactive or focused. */
    public void extractRenderState(GuiGraphicsExtractor context, int mouseX, int mouseY, float delta) {
        if (!visible) return;
        context.record("[" + label() + "] " + x + "," + y + " " + width + "x" + height
                + (active ? "" : " inactive") + (focused ? " focused" : ""));
    }

    protected String label() {
        return message.getString();
    }
}
