// Stand-in for the game's ObjectSelectionList (not served by any registry here): rows of itemHeight
// from the list's top, centred at getRowWidth(); rows below the list's bottom are not shown.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public abstract class ObjectSelectionList<E extends ObjectSelectionList.Entry<E>> extends AbstractWidget {
    private final int itemHeight;
    private final List<E> rows = new ArrayList<>();

    protected ObjectSelectionList(Minecraft client, int width, int height, int y, int itemHeight) {
        super(0, y, width, height, Component.empty());
        this.itemHeight = itemHeight;
    }

    protected int addEntry(E entry) {
        rows.add(entry);
        return rows.size() - 1;
    }

    public List<E> children() {
        return rows;
    }

    public int getRowWidth() {
        return 220;
    }

    protected int scrollBarX() {
        return getX() + width - 6;
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        if (!active || !isMouseOver(event.x(), event.y())) return false;
        // The row is found from the height alone, and nothing is marked selected; the game's list
        // also needs the click within the row's width and selects the clicked entry.
        int index = (int) (event.y() - getY()) / itemHeight;
        return index < rows.size() && rows.get(index).mouseClicked(event, doubleClick);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor context, int mouseX, int mouseY, float delta) {
        if (!visible) return;
        int left = getX() + width / 2 - getRowWidth() / 2;
        for (int index = 0; index < rows.size(); index++) {
            int top = getY() + index * itemHeight;
            // Rows past the bottom are simply dropped, where the game's list scrolls to them.
            if (top >= getY() + height) break;
            Entry<E> row = rows.get(index);
            row.contentX = left;
            row.contentY = top;
            row.contentWidth = getRowWidth();
            row.contentHeight = itemHeight - 4;
            boolean hovered = mouseX >= left && mouseX < left + getRowWidth() && mouseY >= top && mouseY < top + itemHeight;
            row.extractContent(context, mouseX, mouseY, hovered, delta);
        }
    }

    public abstract static class Entry<E extends Entry<E>> {
        private int contentX;
        private int contentY;
        private int contentWidth;
        private int contentHeight;

        public abstract Component getNarration();

        public void visitWidgets(Consumer<AbstractWidget> consumer) {
        }

        public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
            return false;
        }

        public abstract void extractContent(GuiGraphicsExtractor context, int mouseX, int mouseY, boolean hovered, float delta);

        public int getContentX() {
            return contentX;
        }

        public int getContentY() {
            return contentY;
        }

        public int getContentWidth() {
            return contentWidth;
        }

        public int getContentHeight() {
            return contentHeight;
        }
    }
}
