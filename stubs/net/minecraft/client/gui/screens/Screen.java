// Stand-in for the game's Screen (not served by any registry here): title, size, widgets, and the
// routing of keys, typed characters and clicks.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public class Screen {
    private static final int ESCAPE = 256;

    protected final Component title;
    public int width;
    public int height;
    protected Minecraft minecraft;
    protected Font font;
    private final List<AbstractWidget> widgets = new ArrayList<>();

    protected Screen(Component title) {
        this.title = title;
    }

    public Component getTitle() {
        return title;
    }

    /** Called on open: sizes the screen and rebuilds its widgets. */
    public final void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.font = minecraft.font;
        this.width = width;
        this.height = height;
        clearWidgets();
        init();
    }

    protected void init() {
    }

    /** The live widget list. */
    public List<AbstractWidget> children() {
        return widgets;
    }

    protected <T extends AbstractWidget> T addRenderableWidget(T widget) {
        widgets.add(widget);
        return widget;
    }

    protected void removeWidget(AbstractWidget widget) {
        widgets.remove(widget);
    }

    protected void clearWidgets() {
        widgets.clear();
    }

    private AbstractWidget focused() {
        for (AbstractWidget widget : widgets) {
            if (widget.isFocused()) return widget;
        }
        return null;
    }

    /** Escape closes the screen; other keys go to the focused widget. */
    public boolean keyPressed(KeyEvent event) {
        if (event.key() == ESCAPE) {
            onClose();
            return true;
        }
        AbstractWidget focused = focused();
        return focused != null && focused.keyPressed(event);
    }

    public boolean charTyped(char character) {
        AbstractWidget focused = focused();
        return focused != null && focused.charTyped(character);
    }

    /** The click goes to the widget under the point, which takes the focus. */
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // A copy, since a click may rebuild the widgets.
        for (AbstractWidget widget : List.copyOf(widgets)) {
            if (widget.mouseClicked(event, doubleClick)) {
                for (AbstractWidget other : widgets) other.setFocused(other == widget);
                return true;
            }
        }
        return false;
    }

    public void extractRenderState(GuiGraphicsExtractor context, int mouseX, int mouseY, float delta) {
        for (AbstractWidget widget : List.copyOf(widgets)) {
            widget.extractRenderState(context, mouseX, mouseY, delta);
        }
    }

    /** Back to playing. */
    public void onClose() {
        minecraft.gui.setScreen(null);
    }
}
