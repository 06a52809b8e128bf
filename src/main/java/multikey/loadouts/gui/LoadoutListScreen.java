/*
 * Draws a client screen that manages saved loadouts: a row of quick slots at the top, a scrolling
 * list of loadouts in the middle, and a status line with two buttons at the bottom. Clicking a
 * row's shortcut button sets capturingId, and the next key or mouse input is then taken by
 * keyPressed or mouseClicked to bind, clear or cancel that loadout's shortcut. Rows store only
 * loadout ids and look each loadout up again from LoadoutManager every frame, so names, counts and
 * key labels stay current without rebuilding. Deleting opens a confirm screen, which then builds a
 * fresh list screen that carries the outcome as its status.
 */
package multikey.loadouts.gui;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.function.Consumer;

import multikey.loadouts.loadout.Loadout;
import multikey.loadouts.loadout.LoadoutManager;
import multikey.loadouts.loadout.ShortcutRules;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.ObjectSelectionList;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.ConfirmScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.util.FormattedCharSequence;

import org.lwjgl.glfw.GLFW;

public class LoadoutListScreen extends Screen {
    /**
     * Colours are ARGB; the top byte 0xFF makes them fully opaque.
     */
    private static final int GOLD = 0xFFFFA000;
    private static final int SUCCESS = 0xFFA0E0A0;
    private static final int ERROR = 0xFFFF7070;

    /**
     * Screen shown again on close; it is also handed to the wizard, the editor and any rebuilt
     * list so they return to the same place.
     */
    final Screen parent;
    private LoadoutList list;
    /**
     * Id of the loadout waiting for a shortcut input, or null when no capture is running.
     */
    private String capturingId;
    /**
     * An empty status hides the status line, since rendering checks for an empty string.
     */
    private Component status = Component.empty();
    private int statusColor = SUCCESS;

    public LoadoutListScreen(Screen parent) {
        this(parent, Component.empty(), SUCCESS);
    }

    /**
     * Lets the delete flow open a new list that already shows a message; a null status becomes
     * empty.
     */
    LoadoutListScreen(Screen parent, Component status, int color) {
        super(Component.translatable("gui.multikey-loadouts.title"));
        this.parent = parent;
        this.status = status == null ? Component.empty() : status;
        this.statusColor = color;
    }

    /**
     * The list starts below the quick-slot boxes, which end at y 91, and stops 62 pixels above the
     * bottom to leave room for the status line and buttons; with height 300 it spans 104 to 238.
     */
    private int listTop() { return 104; }
    private int listBottom() { return height - 62; }

    @Override
    protected void init() {
        // Any pending capture is dropped whenever the widgets are rebuilt.
        capturingId = null;
        boolean empty = LoadoutManager.getLoadouts().isEmpty();
        if (!empty) {
            // Rows of 54 pixels reach the row's 50-pixel threshold and get the two-line layout;
            // 40-pixel rows keep everything on one line.
            int rowHeight = width < 430 ? 54 : 40;
            // Math.max keeps the list height positive on short windows; with height 150 the span
            // is 88 minus 104, so 20 is used.
            list = new LoadoutList(minecraft, width, Math.max(20, listBottom() - listTop()), listTop(), rowHeight);
            addRenderableWidget(list);
        }
        int y = height - 28;
        // Two buttons of width w sit 10 pixels apart around the centre; with width 400, w is
        // min(230, 185) = 185, so they start at x 10 and 205.
        int w = Math.min(230, (width - 30) / 2);
        // Both labels open the wizard; only the text changes when no loadout exists yet.
        addRenderableWidget(Button.builder(Component.translatable(empty ? "gui.multikey-loadouts.save_current" : "gui.multikey-loadouts.new_loadout"), b -> createNew()).bounds(width / 2 - w - 5, y, w, 20).build());
        addRenderableWidget(Button.builder(Component.translatable("gui.done"), b -> onClose()).bounds(width / 2 + 5, y, w, 20).build());
    }

    private void createNew() {
        minecraft.gui.setScreen(new LoadoutWizardScreen(parent));
    }

    private void use(String id) {
        Loadout loadout = LoadoutManager.getLoadoutById(id);
        // An id that no longer resolves is ignored without a message.
        if (loadout == null) return;
        // The number of applied entries is shown in the status.
        int applied = LoadoutManager.applyLoadout(loadout, true);
        setStatus(Component.translatable("gui.multikey-loadouts.activated_n", loadout.getName(), applied), SUCCESS);
    }

    private void edit(String id) {
        Loadout loadout = LoadoutManager.getLoadoutById(id);
        // The editor gets loadout.copy() rather than the stored instance; an unknown id does
        // nothing.
        if (loadout != null) minecraft.gui.setScreen(new LoadoutEditorScreen(parent, loadout.copy()));
    }

    private void confirmDelete(String id) {
        Loadout loadout = LoadoutManager.getLoadoutById(id);
        // The name is read before removal so the message can still show it afterwards.
        String name = loadout == null ? Component.translatable("gui.multikey-loadouts.fallback_name").getString() : loadout.getName();
        minecraft.gui.setScreen(new ConfirmScreen(confirmed -> {
            Component message = Component.empty();
            int color = SUCCESS;
            if (confirmed) {
                // Only a failed removal switches the colour to ERROR; cancelling leaves the
                // message empty, so no status is shown.
                if (LoadoutManager.removeLoadout(id)) message = Component.translatable("gui.multikey-loadouts.deleted", name);
                else { message = Component.translatable("gui.multikey-loadouts.error.save_failed"); color = ERROR; }
            }
            // A new list screen is opened in every case so the rows match the loadouts that
            // remain.
            minecraft.gui.setScreen(new LoadoutListScreen(parent, message, color));
        }, Component.translatable("gui.multikey-loadouts.confirm_delete", name), Component.empty()));
    }

    private void beginCapture(String id) {
        // From here on, keyPressed and mouseClicked route input to the binding, and the matching
        // row shows a gold marker and a prompt.
        capturingId = id;
        setStatus(Component.translatable("gui.multikey-loadouts.slot.capture"), GOLD);
    }

    private void finishCapture(InputConstants.Key key) {
        ShortcutRules.Result result = LoadoutManager.bindLoadoutToKeyResult(capturingId, key);
        if (result.isSuccess()) {
            Component label = LoadoutManager.loadoutKeyLabel(capturingId);
            setStatus(Component.translatable("gui.multikey-loadouts.slot.key_set", label == null ? Component.translatable("gui.multikey-loadouts.unknown") : label), SUCCESS);
        } else {
            // Any result other than those named falls back to the save-failed message.
            MutableComponent message = switch (result) {
                case CONFLICT -> Component.translatable("gui.multikey-loadouts.error.shortcut_conflict");
                case FULL -> Component.translatable("gui.multikey-loadouts.error.slots_full");
                case SAVE_FAILED -> Component.translatable("gui.multikey-loadouts.error.save_failed");
                default -> Component.translatable("gui.multikey-loadouts.error.save_failed");
            };
            setStatus(message, ERROR);
        }
        // Capture ends after success and failure alike, so one input makes only one binding
        // attempt.
        capturingId = null;
    }

    private void setStatus(Component message, int color) {
        status = message == null ? Component.empty() : message;
        statusColor = color;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // While capturing, every key is consumed and true is returned, so Escape cancels the
        // capture instead of reaching super and closing the screen.
        if (capturingId != null) {
            int code = event.key();
            // Escape cancels the capture
            if (code == GLFW.GLFW_KEY_ESCAPE) {
                capturingId = null;
                setStatus(Component.translatable("gui.multikey-loadouts.slot.cancelled"), GOLD);
            // Delete or Backspace clears the shortcut
            } else if (code == GLFW.GLFW_KEY_DELETE || code == GLFW.GLFW_KEY_BACKSPACE) {
                boolean ok = LoadoutManager.unbindLoadout(capturingId);
                capturingId = null;
                // The unbind result picks both the message and the colour.
                setStatus(Component.translatable(ok ? "gui.multikey-loadouts.slot.cleared" : "gui.multikey-loadouts.error.save_failed"), ok ? GOLD : ERROR);
            } else {
                finishCapture(InputConstants.getKey(event));
            }
            return true;
        }
        return super.keyPressed(event);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        if (capturingId != null) {
            // Any mouse button becomes the shortcut and the click never reaches the widgets; the
            // click that started the capture came before capturingId was set, so it is not bound.
            finishCapture(InputConstants.Type.MOUSE.getOrCreate(event.button()));
            return true;
        }
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor context, int mouseX, int mouseY, float delta) {
        super.extractRenderState(context, mouseX, mouseY, delta);
        context.centeredText(font, title, width / 2, 10, 0xFFFFFFFF);
        drawHotbar(context);
        // Checked again each frame; when the list was not created at init, this text fills its
        // space.
        if (LoadoutManager.getLoadouts().isEmpty()) drawEmptyInstructions(context);
        if (!status.getString().isEmpty()) context.centeredText(font, status, width / 2, height - 43, statusColor);
    }

    private void drawHotbar(GuiGraphicsExtractor context) {
        // The width is split into columns with 4-pixel gaps; with width 600, contentWidth is 540,
        // slotWidth is (540 - 12) / 4 = 132 and startX is 30.
        int contentWidth = Math.min(width - 24, 540);
        int gap = 4;
        int slotWidth = (contentWidth - gap * 3) / 4;
        int startX = width / 2 - contentWidth / 2;
        context.text(font, Component.translatable("gui.multikey-loadouts.quick_slots"), startX, 28, GOLD);
        for (int slot = 0; slot < ShortcutRules.SLOT_COUNT; slot++) {
            int x = startX + slot * (slotWidth + gap);
            // A 50-pixel dark box with a 2-pixel gold band along its top edge.
            context.fill(x, 41, x + slotWidth, 91, 0xD0202020);
            context.fill(x, 41, x + slotWidth, 43, GOLD);
            Loadout loadout = LoadoutManager.getSlotLoadout(slot);
            // An unbound slot shows a placeholder instead of a key label.
            Component key = LoadoutManager.slotHotkeyBound(slot)
                    ? LoadoutManager.getSlotHotkeyLabel(slot)
                    : Component.translatable("gui.multikey-loadouts.slot.unbound");
            Component name = loadout == null
                    ? Component.translatable("gui.multikey-loadouts.slot.free")
                    : Component.literal(loadout.getName());
            context.centeredText(font, Component.translatable("gui.multikey-loadouts.slot.number", slot + 1), x + slotWidth / 2, 48, 0xFFFFFFFF);
            // Key and name are cut to fit 8 pixels inside the slot so long text does not spill
            // into the next box.
            context.centeredText(font, font.plainSubstrByWidth(key.getString(), slotWidth - 8), x + slotWidth / 2, 61, 0xFFE0E0E0);
            context.centeredText(font, font.plainSubstrByWidth(name.getString(), slotWidth - 8), x + slotWidth / 2, 76, loadout == null ? 0xFF909090 : SUCCESS);
        }
    }

    /**
     * Shows three numbered steps, each wrapped at min(360, width - 40); every wrapped line moves
     * down 11 pixels, with 4 more between steps.
     */
    private void drawEmptyInstructions(GuiGraphicsExtractor context) {
        int y = 112;
        context.centeredText(font, Component.translatable("gui.multikey-loadouts.empty.title"), width / 2, y, 0xFFFFFFFF);
        y += 18;
        for (int i = 1; i <= 3; i++) {
            for (FormattedCharSequence line : font.split(Component.translatable("gui.multikey-loadouts.empty.step." + i), Math.min(360, width - 40))) {
                context.centeredText(font, line, width / 2, y, 0xFFD0D0D0);
                y += 11;
            }
            y += 4;
        }
    }

    @Override
    public void onClose() {
        minecraft.gui.setScreen(parent);
    }

    private final class LoadoutList extends ObjectSelectionList<LoadoutList.Row> {
        LoadoutList(Minecraft client, int width, int height, int y, int itemHeight) {
            super(client, width, height, y, itemHeight);
            // Rows are built once from the current loadouts and keep only ids; a later change
            // needs a new screen to add or remove rows.
            for (Loadout loadout : LoadoutManager.getLoadouts()) addEntry(new Row(loadout.getId()));
        }
        /**
         * Rows are capped at 520 pixels, and the scrollbar sits 6 pixels right of the centred row.
         */
        @Override public int getRowWidth() { return Math.min(520, width - 20); }
        @Override protected int scrollBarX() { return width / 2 + getRowWidth() / 2 + 6; }

        private final class Row extends Entry<Row> {
            private final String id;
            private final Button keyButton;
            private final Button useButton;
            private final Button editButton;
            private final Button deleteButton;

            Row(String id) {
                this.id = id;
                Loadout loadout = LoadoutManager.getLoadoutById(id);
                // This name is fixed into the tooltips when the row is built, so a later rename
                // shows only in the drawn text.
                String name = loadout == null ? Component.translatable("gui.multikey-loadouts.fallback_name").getString() : loadout.getName();
                // All buttons start at 0,0 with fixed sizes; place moves them on every frame to
                // match the chosen layout.
                keyButton = Button.builder(Component.empty(), b -> LoadoutListScreen.this.beginCapture(id)).bounds(0, 0, 94, 20).tooltip(Tooltip.create(Component.translatable("gui.multikey-loadouts.tooltip.shortcut", name))).build();
                useButton = Button.builder(Component.translatable("gui.multikey-loadouts.use"), b -> LoadoutListScreen.this.use(id)).bounds(0, 0, 78, 20).tooltip(Tooltip.create(Component.translatable("gui.multikey-loadouts.tooltip.use", name))).build();
                editButton = Button.builder(Component.translatable("gui.multikey-loadouts.edit"), b -> LoadoutListScreen.this.edit(id)).bounds(0, 0, 76, 20).tooltip(Tooltip.create(Component.translatable("gui.multikey-loadouts.tooltip.edit", name))).build();
                deleteButton = Button.builder(Component.translatable("gui.multikey-loadouts.delete.icon"), b -> LoadoutListScreen.this.confirmDelete(id)).bounds(0, 0, 22, 20).tooltip(Tooltip.create(Component.translatable("gui.multikey-loadouts.tooltip.delete", name))).build();
            }

            @Override public Component getNarration() {
                Loadout loadout = LoadoutManager.getLoadoutById(id);
                // Narration falls back to the raw id when the loadout is gone.
                return Component.literal(loadout == null ? id : loadout.getName());
            }

            @Override public void visitWidgets(Consumer<AbstractWidget> consumer) {
                consumer.accept(keyButton); consumer.accept(useButton); consumer.accept(editButton); consumer.accept(deleteButton);
            }

            @Override public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
                // The click is offered to each button in turn and stops at the first one that
                // handles it.
                return keyButton.mouseClicked(event, doubleClick) || useButton.mouseClicked(event, doubleClick) || editButton.mouseClicked(event, doubleClick) || deleteButton.mouseClicked(event, doubleClick);
            }

            @Override public void extractContent(GuiGraphicsExtractor context, int mouseX, int mouseY, boolean hovered, float delta) {
                int x = getContentX();
                int y = getContentY();
                int width = getContentWidth();
                int height = getContentHeight();
                Loadout loadout = LoadoutManager.getLoadoutById(id);
                // A missing, null or blank name is replaced by the translated fallback name.
                String name = loadout == null || loadout.getName() == null || loadout.getName().isBlank()
                        ? Component.translatable("gui.multikey-loadouts.fallback_name").getString() : loadout.getName();
                context.fill(x, y, x + width, y + height - 2, hovered ? 0xD0383838 : 0xC8202020);
                // The thin left strip turns gold on the row whose shortcut is being captured.
                context.fill(x, y, x + 2, y + height - 2, id.equals(capturingId) ? GOLD : 0xFF555555);
                // The label is refreshed each frame so a new binding or the capture prompt shows
                // at once.
                keyButton.setMessage(keyLabel());
                int activationCount = loadout == null ? 0 : loadout.getKeybinds().size();
                // Tall rows put the action buttons on a second line
                if (height >= 50) renderNarrow(context, y, x, width, name, activationCount);
                else renderWide(context, y, x, width, height, name, activationCount);
                keyButton.extractRenderState(context, mouseX, mouseY, delta);
                useButton.extractRenderState(context, mouseX, mouseY, delta);
                editButton.extractRenderState(context, mouseX, mouseY, delta);
                deleteButton.extractRenderState(context, mouseX, mouseY, delta);
            }

            private void renderWide(GuiGraphicsExtractor context, int y, int x, int width, int height, String name, int count) {
                // Buttons are right-aligned with 4-pixel gaps: delete is 22 wide at right-22, edit
                // is 76 wide at right-102, use is 78 wide at right-184, and key is 94 wide at
                // right-282.
                int buttonY = y + (height - 20) / 2;
                int right = x + width - 3;
                place(deleteButton, right - 22, buttonY);
                place(editButton, right - 102, buttonY);
                place(useButton, right - 184, buttonY);
                place(keyButton, right - 282, buttonY);
                // The text gets what the buttons leave, but never less than 30 pixels; a 520-wide
                // row leaves 226.
                int textWidth = Math.max(30, width - 294);
                context.text(font, font.plainSubstrByWidth(name, textWidth), x + 8, y + 7, 0xFFFFFFFF);
                context.text(font, font.plainSubstrByWidth(Component.translatable("gui.multikey-loadouts.row.keybind_count", count).getString(), textWidth), x + 8, y + 21, 0xFFAAAAAA);
            }

            private void renderNarrow(GuiGraphicsExtractor context, int y, int x, int width, String name, int count) {
                // Only the shortcut button stays on the first line, at the top right.
                place(keyButton, x + width - 98, y + 2);
                int textWidth = Math.max(30, width - 112);
                context.text(font, font.plainSubstrByWidth(name, textWidth), x + 8, y + 4, 0xFFFFFFFF);
                context.text(font, font.plainSubstrByWidth(Component.translatable("gui.multikey-loadouts.row.keybind_count", count).getString(), textWidth), x + 8, y + 16, 0xFFAAAAAA);
                // The three action buttons and two gaps make 184 pixels, centred on a second line;
                // in a 400-wide row they start 108 pixels in.
                int actionsWidth = 78 + 76 + 22 + gap() * 2;
                int actionX = x + (width - actionsWidth) / 2;
                place(useButton, actionX, y + 31);
                place(editButton, actionX + 78 + gap(), y + 31);
                place(deleteButton, actionX + 78 + gap() + 76 + gap(), y + 31);
            }

            private int gap() { return 4; }

            private Component keyLabel() {
                // The row being captured shows a gold prompt instead of its current key.
                if (id.equals(capturingId)) return Component.translatable("gui.multikey-loadouts.slot.press").withStyle(ChatFormatting.GOLD);
                Component key = LoadoutManager.loadoutKeyLabel(id);
                return key == null ? Component.translatable("gui.multikey-loadouts.row.no_quick_key") : Component.translatable("gui.multikey-loadouts.row.key", key);
            }

            private void place(Button button, int x, int y) { button.setX(x); button.setY(y); }
        }
    }
}
