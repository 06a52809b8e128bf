// Stand-in for the game's ConfirmScreen (not served by any registry here): a question with Yes and
// No buttons that call the callback.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

/**
 * Escape goes through Screen and closes without calling the callback, unlike the game's
 * ConfirmScreen, which answers No.
 */
public class ConfirmScreen extends Screen {
    private final Callback callback;
    private final Component message;

    public ConfirmScreen(Callback callback, Component title, Component message) {
        super(title);
        this.callback = callback;
        this.message = message;
    }

    @Override
    protected void init() {
        addRenderableWidget(Button.builder(Component.translatable("gui.yes"), button -> callback.accept(true))
                .bounds(width / 2 - 155, height / 6 + 96, 150, 20).build());
        addRenderableWidget(Button.builder(Component.translatable("gui.no"), button -> callback.accept(false))
                .bounds(width / 2 + 5, height / 6 + 96, 150, 20).build());
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor context, int mouseX, int mouseY, float delta) {
        super.extractRenderState(context, mouseX, mouseY, delta);
        context.centeredText(font, title, width / 2, 70, 0xFFFFFFFF);
        context.centeredText(font, message, width / 2, 90, 0xFFFFFFFF);
    }

    @FunctionalInterface
    public interface Callback {
        void accept(boolean confirmed);
    }
}
