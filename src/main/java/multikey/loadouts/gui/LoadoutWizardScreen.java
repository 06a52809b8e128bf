/*
 * Runs a three-step flow that creates a loadout from a draft built on a `LoadoutManager` snapshot.
 * Step 0 is an introduction, step 1 edits the name, and step 2 picks an optional key or
 * mouse-button shortcut while showing the quick-slot cards. Every step change calls `buildStep`,
 * which clears and recreates all widgets, so the widget fields only refer to the current step. The
 * draft carries the name and shortcut across steps. `finish` gives it a preflight check and a save
 * callback; on success it opens the list screen with a green created message, and closing the
 * screen cancels the draft instead.
 */
package multikey.loadouts.gui;

import com.mojang.blaze3d.platform.InputConstants;

import multikey.loadouts.loadout.Loadout;
import multikey.loadouts.loadout.LoadoutManager;
import multikey.loadouts.loadout.ShortcutRules;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.util.FormattedCharSequence;

import org.lwjgl.glfw.GLFW;

public final class LoadoutWizardScreen extends Screen {
    private static final int GOLD = 0xFFFFA000;
    private static final int ERROR = 0xFFFF7070;
    private final Screen returnTo;
    private final LoadoutDraft draft;
    /**
     * Current page, 0 to 2; `buildStep`, `advance` and rendering pick widgets, labels and
     * translation keys from it.
     */
    private int step;
    private EditBox nameField;
    private Button shortcutButton;
    private Button primaryButton;
    /**
     * While true, the next key press or mouse click becomes the shortcut instead of reaching
     * widgets; `buildStep` resets it to false.
     */
    private boolean capturingShortcut;
    /**
     * Message drawn in the error color above the buttons; when its text is empty nothing is drawn.
     */
    private Component status = Component.empty();

    public LoadoutWizardScreen(Screen returnTo) {
        super(Component.translatable("gui.multikey-loadouts.wizard.title"));
        this.returnTo = returnTo;
        this.draft = new LoadoutDraft(LoadoutManager.createSnapshot(""));
    }

    @Override
    protected void init() {
        buildStep();
    }

    /**
     * Nulling the widget fields before rebuilding stops handlers from using widgets of an earlier
     * step, e.g. Back only copies the name while `nameField` exists.
     */
    private void buildStep() {
        clearWidgets();
        nameField = null;
        shortcutButton = null;
        capturingShortcut = false;
        int center = width / 2;
        int buttonY = height - 36;

        if (step == 1) {
            nameField = new EditBox(font, center - 120, height / 2 - 10, 240, 20, Component.translatable("gui.multikey-loadouts.wizard.name.label"));
            nameField.setMaxLength(64);
            nameField.setValue(draft.getName());
            // The responder is set after `setValue`, so only real edits fire it; each edit updates
            // the draft, enables Next only when the draft can finish and clears any earlier
            // blank-name message. `primaryButton` is assigned later in this method, before any
            // edit can happen.
            nameField.setResponder(value -> {
                draft.setName(value);
                primaryButton.active = draft.canFinish();
                status = Component.empty();
            });
            addRenderableWidget(nameField);
        } else if (step == 2) {
            // The y stays at 174 on tall windows and moves up to keep 78 pixels from the bottom on
            // short ones, e.g. height 220 gives 142.
            shortcutButton = Button.builder(shortcutLabel(), button -> beginShortcutCapture())
                    .bounds(center - 120, Math.min(height - 78, 174), 240, 20)
                    .tooltip(Tooltip.create(Component.translatable("gui.multikey-loadouts.wizard.shortcut.tooltip")))
                    .build();
            addRenderableWidget(shortcutButton);
        }

        if (step > 0) {
            addRenderableWidget(Button.builder(Component.translatable("gui.back"), button -> {
                // Stores the typed name before leaving step 1 so coming back restores it through
                // `setValue`.
                if (nameField != null) draft.setName(nameField.getValue());
                step--;
                buildStep();
            }).bounds(center - 156, buttonY, 100, 20).build());
        }
        Component primaryComponent = step == 2
                ? Component.translatable("gui.multikey-loadouts.wizard.finish")
                : Component.translatable("gui.multikey-loadouts.wizard.next");
        primaryButton = Button.builder(primaryComponent, button -> advance()).bounds(center - 50, buttonY, 100, 20).build();
        // On step 1 Next starts disabled while the draft cannot finish; on the other steps it
        // starts enabled.
        primaryButton.active = step != 1 || draft.canFinish();
        addRenderableWidget(primaryButton);
        addRenderableWidget(Button.builder(Component.translatable("gui.cancel"), button -> onClose())
                .bounds(center + 56, buttonY, 100, 20).build());
    }

    /**
     * Moves forward one step. On step 1 it re-reads the field and stays put with a blank-name
     * message if the draft cannot finish; on step 2 it saves.
     */
    private void advance() {
        if (step == 0) {
            step = 1; buildStep(); return;
        }
        if (step == 1) {
            draft.setName(nameField.getValue());
            if (!draft.canFinish()) {
                status = Component.translatable("gui.multikey-loadouts.error.blank_name");
                return;
            }
            step = 2; buildStep(); return;
        }
        finish();
    }

    private void beginShortcutCapture() {
        capturingShortcut = true;
        shortcutButton.setMessage(Component.translatable("gui.multikey-loadouts.slot.press").withStyle(ChatFormatting.GOLD));
    }

    /**
     * A null key clears the shortcut; either way capture ends and the button shows the new label.
     */
    private void setShortcut(InputConstants.Key key) {
        draft.setShortcutTranslationKey(key == null ? null : key.getName());
        capturingShortcut = false;
        shortcutButton.setMessage(shortcutLabel());
    }

    private Component shortcutLabel() {
        String key = draft.getShortcutTranslationKey();
        return key == null
                ? Component.translatable("gui.multikey-loadouts.wizard.shortcut.none")
                : Component.translatable("gui.multikey-loadouts.wizard.shortcut.key", Component.translatable(key));
    }

    /**
     * One-element arrays let the two lambdas report which stage failed: the preflight result,
     * whether the add succeeded and whether removing the loadout after a failed bind worked.
     */
    private void finish() {
        Loadout[] created = new Loadout[1];
        // Starts as `BOUND`, so if no callback overwrites it the failure handling treats the
        // shortcut as successful.
        ShortcutRules.Result[] shortcutResult = {ShortcutRules.Result.BOUND};
        boolean[] addSucceeded = {false};
        boolean[] rollbackSucceeded = {true};
        boolean saved = draft.finish(
                shortcut -> {
                    shortcutResult[0] = LoadoutManager.preflightNewLoadoutKey(draftSnapshotId(), InputConstants.getKey(shortcut));
                    return shortcutResult[0].isSuccess();
                },
                loadout -> {
                    // The loadout is added first and then bound; if binding fails it is removed
                    // again so the list does not keep a loadout without its chosen shortcut.
                    if (!LoadoutManager.addLoadout(loadout)) {
                        return false;
                    }
                    addSucceeded[0] = true;
                    created[0] = loadout;
                    if (draft.getShortcutTranslationKey() != null) {
                        InputConstants.Key key = InputConstants.getKey(draft.getShortcutTranslationKey());
                        shortcutResult[0] = LoadoutManager.bindLoadoutToKeyResult(loadout.getId(), key);
                        if (!shortcutResult[0].isSuccess()) {
                            rollbackSucceeded[0] = LoadoutManager.removeLoadout(loadout.getId());
                            return false;
                        }
                    }
                    return true;
                });
        if (!saved) {
            // A shortcut failure before any add shows the specific shortcut message. A failed
            // rollback shows its own error and disables Finish until the step is rebuilt.
            // Otherwise a successful shortcut result means adding or saving failed, and a failed
            // one means the bind failed and was undone.
            if (!shortcutResult[0].isSuccess() && !addSucceeded[0]) {
                status = shortcutFailure(shortcutResult[0]);
            } else if (!rollbackSucceeded[0]) {
                status = Component.translatable("gui.multikey-loadouts.error.rollback_failed");
                primaryButton.active = false;
            } else {
                status = shortcutResult[0].isSuccess()
                        ? Component.translatable("gui.multikey-loadouts.error.save_failed")
                        : Component.translatable("gui.multikey-loadouts.error.shortcut_save_rolled_back");
            }
            return;
        }
        Component listStatus = Component.translatable("gui.multikey-loadouts.created", created[0].getName());
        int listStatusColor = 0xFFA0E0A0;
        minecraft.gui.setScreen(new LoadoutListScreen(returnTo, listStatus, listStatusColor));
    }

    private String draftSnapshotId() {
        return draft.getSnapshotId();
    }

    /**
     * Any result without its own case falls back to the generic save error, the same text
     * `SAVE_FAILED` gets.
     */
    private static Component shortcutFailure(ShortcutRules.Result result) {
        return switch (result) {
            case CONFLICT -> Component.translatable("gui.multikey-loadouts.error.shortcut_conflict");
            case FULL -> Component.translatable("gui.multikey-loadouts.error.slots_full");
            case SAVE_FAILED -> Component.translatable("gui.multikey-loadouts.error.save_failed");
            default -> Component.translatable("gui.multikey-loadouts.error.save_failed");
        };
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // During capture every key is consumed: Escape ends capture and keeps the old shortcut,
        // Delete or Backspace clears it, and any other key becomes it.
        if (capturingShortcut) {
            int keyCode = event.key();
            if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
                capturingShortcut = false;
                shortcutButton.setMessage(shortcutLabel());
            } else if (keyCode == GLFW.GLFW_KEY_DELETE || keyCode == GLFW.GLFW_KEY_BACKSPACE) {
                setShortcut(null);
            } else {
                setShortcut(InputConstants.getKey(event));
            }
            return true;
        }
        return super.keyPressed(event);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Any mouse button clicked during capture becomes the shortcut, and the click is not
        // passed on to widgets.
        if (capturingShortcut) {
            setShortcut(InputConstants.Type.MOUSE.getOrCreate(event.button()));
            return true;
        }
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor context, int mouseX, int mouseY, float delta) {
        // The panel is 320 pixels wide and centered, but kept 20 pixels from each edge, e.g. width
        // 300 gives 20 to 280.
        int panelLeft = Math.max(20, width / 2 - 160);
        int panelRight = Math.min(width - 20, width / 2 + 160);
        context.fill(panelLeft, 34, panelRight, height - 48, 0xCC181818);
        context.fill(panelLeft, 34, panelRight, 36, GOLD);
        // The panel is filled before the widgets are drawn so they appear on top of it; the text
        // is drawn after them.
        super.extractRenderState(context, mouseX, mouseY, delta);
        context.centeredText(font, title, width / 2, 12, 0xFFFFFFFF);
        // Shows the 0-based step as 1 to 3 out of 3.
        context.centeredText(font, Component.translatable("gui.multikey-loadouts.wizard.step", step + 1, 3), width / 2, 48, GOLD);
        context.centeredText(font, Component.translatable("gui.multikey-loadouts.wizard.step." + step + ".title"), width / 2, 68, 0xFFFFFFFF);
        int textY = 88;
        // The body text wraps to the panel width minus 28 pixels and is drawn at 12 pixels per
        // line starting at y 88.
        for (FormattedCharSequence line : font.split(Component.translatable("gui.multikey-loadouts.wizard.step." + step + ".body"), panelRight - panelLeft - 28)) {
            context.centeredText(font, line, width / 2, textY, 0xFFD0D0D0);
            textY += 12;
        }
        if (step == 1) {
            context.text(font, Component.translatable("gui.multikey-loadouts.wizard.name.label"), width / 2 - 120, height / 2 - 24, 0xFFE0E0E0);
        }
        if (step == 2) {
            drawQuickSlots(context, panelLeft + 12, panelRight - 12);
        }
        if (!status.getString().isEmpty()) {
            context.centeredText(font, status, width / 2, height - 52, ERROR);
        }
    }

    /**
     * Splits the span into four cards with 3-pixel gaps starting at y 120, e.g. a 296-pixel span
     * gives (296 - 9) / 4 = 71-pixel cards, and draws one card per quick slot with its number,
     * hotkey and loadout.
     */
    private void drawQuickSlots(GuiGraphicsExtractor context, int left, int right) {
        int gap = 3;
        int totalWidth = right - left;
        int cardWidth = (totalWidth - gap * 3) / 4;
        int top = 120;
        context.text(font, Component.translatable("gui.multikey-loadouts.quick_slots"), left, top - 11, GOLD);
        for (int slot = 0; slot < ShortcutRules.SLOT_COUNT; slot++) {
            int x = left + slot * (cardWidth + gap);
            context.fill(x, top, x + cardWidth, top + 44, 0xD0202020);
            context.fill(x, top, x + cardWidth, top + 2, GOLD);
            Loadout loadout = LoadoutManager.getSlotLoadout(slot);
            Component key = LoadoutManager.slotHotkeyBound(slot)
                    ? LoadoutManager.getSlotHotkeyLabel(slot)
                    : Component.translatable("gui.multikey-loadouts.slot.unbound");
            Component value = loadout == null ? Component.translatable("gui.multikey-loadouts.slot.free") : Component.literal(loadout.getName());
            context.centeredText(font, Component.translatable("gui.multikey-loadouts.slot.number.short", slot + 1), x + cardWidth / 2, top + 5, 0xFFFFFFFF);
            // The key label and loadout name are cut to the card width minus 6 pixels; a free
            // slot's text is grey and a used one's green.
            context.centeredText(font, font.plainSubstrByWidth(key.getString(), cardWidth - 6), x + cardWidth / 2, top + 17, 0xFFE0E0E0);
            context.centeredText(font, font.plainSubstrByWidth(value.getString(), cardWidth - 6), x + cardWidth / 2, top + 29,
                    loadout == null ? 0xFF909090 : 0xFFA0E0A0);
        }
    }

    @Override
    public void onClose() {
        // Escape outside capture also reaches `onClose` through `Screen`, so both it and Cancel
        // discard the draft before returning to the list.
        draft.cancel();
        minecraft.gui.setScreen(new LoadoutListScreen(returnTo));
    }
}
