// Stand-in for the game's pause menu (not served by any registry here).
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

public class PauseScreen extends Screen {

    public PauseScreen() {
        super(Component.translatable("menu.game"));
    }

    @Override
    protected void init() {
        // Only Return to Game is offered; the game's pause menu has many more buttons.
        addRenderableWidget(Button.builder(Component.translatable("menu.returnToGame"), button -> onClose())
                .bounds(width / 2 - 102, height / 4 + 8, 204, 20).build());
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor context, int mouseX, int mouseY, float delta) {
        super.extractRenderState(context, mouseX, mouseY, delta);
        context.centeredText(font, title, width / 2, 40, 0xFFFFFFFF);
    }
}
