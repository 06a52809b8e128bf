/*
 * Shows one loadout's keybind overrides as a searchable list grouped by category, and edits the
 * given Loadout object in place. init copies and sorts the game's non-internal key mappings and
 * builds the widgets. rebuildList filters that copy into a fresh KeyList whenever the search text
 * or the changed-only toggle changes. Clicking a row's value button stores its translation key in
 * capturingKey, and the next key press or mouse click on the screen writes or removes that
 * override. Save trims and checks the name held in EditorFormState, asks LoadoutManager to store
 * the loadout, then opens LoadoutListScreen with a status message.
 */
package multikey.loadouts.gui;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Consumer;

import multikey.loadouts.loadout.Loadout;
import multikey.loadouts.loadout.LoadoutManager;

import net.minecraft.ChatFormatting;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.ObjectSelectionList;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

/// Styled editor for one loadout's keybind overrides.
public class LoadoutEditorScreen extends Screen {
    /**
     * Colours are ARGB ints with full alpha: GOLD draws the header stripe and category labels, and
     * SUCCESS and ERROR tint status text.
     */
    private static final int GOLD = 0xFFFFA000;
    private static final int SUCCESS = 0xFFA0E0A0;
    private static final int ERROR = 0xFFFF7070;

    private final Screen returnTo;
    private final Loadout loadout;
    private final EditorFormState formState;
    private final List<KeyMapping> allKeys = new ArrayList<>();

    private EditBox nameField;
    private EditBox searchField;
    private Button changedOnlyButton;
    private KeyList list;
    /**
     * Translation key of the row waiting for input, or null when nothing is being captured;
     * keyPressed and mouseClicked check it before normal handling.
     */
    private String capturingKey;
    /**
     * Drawn above the bottom buttons only while its text is non-empty.
     */
    private Component status = Component.empty();
    private int statusColor = ERROR;

    public LoadoutEditorScreen(Screen returnTo, Loadout loadout) {
        super(Component.translatable("gui.multikey-loadouts.editor.title"));
        this.returnTo = returnTo;
        this.loadout = loadout;
        this.formState = new EditorFormState(loadout.getName());
    }

    /**
     * Fixed top edge of the list, just below the header panel that ends at y 78.
     */
    private int listTop() {
        return 82;
    }

    /**
     * Leaves 44 pixels at the bottom for the status line at height - 40 and the button row at
     * height - 28.
     */
    private int listBottom() {
        return this.height - 44;
    }

    @Override
    protected void init() {
        // When init runs again on this screen, the old fields' text is copied into formState
        // before the fields are replaced, so typed input carries over.
        if (this.nameField != null) this.formState.setName(this.nameField.getValue());
        if (this.searchField != null) this.formState.setSearch(this.searchField.getValue());
        // Any pending capture is dropped because every row is rebuilt.
        this.capturingKey = null;
        this.allKeys.clear();
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft != null && minecraft.options.keyMappings != null) {
            for (KeyMapping binding : minecraft.options.keyMappings) {
                // Bindings that LoadoutManager.isInternal accepts never appear in the editor.
                if (!LoadoutManager.isInternal(binding.getName())) this.allKeys.add(binding);
            }
        }
        // Sorting by lower-cased category label and then by name keeps each category's rows
        // adjacent; KeyList depends on that to print each category header once.
        this.allKeys.sort(Comparator.comparing((KeyMapping binding) -> localized(binding.getCategory()))
                .thenComparing(binding -> localized(binding.getName())));

        // Half the screen width minus 36, clamped to 120..220: width 400 gives 164, width 200
        // gives 120, width 600 gives 220. The two fields sit either side of the centre, 12 pixels
        // apart.
        int fieldWidth = Math.min(220, Math.max(120, this.width / 2 - 36));
        this.nameField = new EditBox(this.font, this.width / 2 - fieldWidth - 6, 28, fieldWidth, 20,
                Component.translatable("gui.multikey-loadouts.editor.name"));
        this.nameField.setMaxLength(64);
        this.nameField.setValue(this.formState.name());
        this.nameField.setResponder(this.formState::setName);
        this.addRenderableWidget(this.nameField);

        this.searchField = new EditBox(this.font, this.width / 2 + 6, 28, fieldWidth, 20,
                Component.translatable("gui.multikey-loadouts.editor.search"));
        this.searchField.setMaxLength(80);
        this.searchField.setHint(Component.translatable("gui.multikey-loadouts.editor.search.placeholder"));
        // The value is set before the responder is attached, so restoring the text triggers no
        // rebuild; rebuildList runs once further down.
        this.searchField.setValue(this.formState.search());
        this.searchField.setResponder(value -> {
            this.formState.setSearch(value);
            this.rebuildList();
        });
        this.addRenderableWidget(this.searchField);

        // The lambda reads changedOnlyButton, which is assigned before any click can reach it, to
        // refresh its own label after flipping the flag.
        this.changedOnlyButton = Button.builder(this.changedOnlyLabel(), button -> {
                    this.formState.setChangedOnly(!this.formState.changedOnly());
                    this.changedOnlyButton.setMessage(this.changedOnlyLabel());
                    this.rebuildList();
                }).bounds(this.width / 2 - 90, 54, 180, 20)
                .tooltip(Tooltip.create(Component.translatable("gui.multikey-loadouts.editor.changed_only.tooltip")))
                .build();
        this.addRenderableWidget(this.changedOnlyButton);

        this.rebuildList();

        int gap = 5;
        // Three buttons share the width minus 40 pixels of margin and two 5-pixel gaps, each
        // capped at 150. Width 400 gives (400 - 50) / 3 = 116, a 358-wide row starting at x 21.
        int buttonWidth = Math.min(150, (this.width - 40 - gap * 2) / 3);
        int total = buttonWidth * 3 + gap * 2;
        int start = this.width / 2 - total / 2;
        int y = this.height - 28;
        this.addRenderableWidget(Button.builder(Component.translatable("gui.multikey-loadouts.editor.save"), button -> this.save(false))
                .bounds(start, y, buttonWidth, 20).build());
        this.addRenderableWidget(Button.builder(Component.translatable("gui.multikey-loadouts.editor.save_use"), button -> this.save(true))
                .bounds(start + buttonWidth + gap, y, buttonWidth, 20).build());
        this.addRenderableWidget(Button.builder(Component.translatable("gui.cancel"), button -> this.onClose())
                .bounds(start + (buttonWidth + gap) * 2, y, buttonWidth, 20).build());
    }

    /**
     * Lower-cased resolved text, used both for sorting and for case-insensitive search matching.
     */
    private String localized(String translationKey) {
        return Component.translatable(translationKey).getString().toLowerCase(Locale.ROOT);
    }

    private String localized(KeyMapping.Category category) {
        return category.label().getString().toLowerCase(Locale.ROOT);
    }

    private Component changedOnlyLabel() {
        return Component.translatable(this.formState.changedOnly()
                ? "gui.multikey-loadouts.editor.changed_only.on"
                : "gui.multikey-loadouts.editor.changed_only.off");
    }

    private void rebuildList() {
        // Does nothing until the screen has its Minecraft instance, which KeyList is built with.
        if (this.minecraft == null) return;
        // The old list is removed before the new one is added, so lists do not pile up.
        if (this.list != null) this.removeWidget(this.list);
        // The query is trimmed and lower-cased; an empty query lets every binding through.
        String query = this.formState.search().trim().toLowerCase(Locale.ROOT);
        List<KeyMapping> visible = new ArrayList<>();
        for (KeyMapping binding : this.allKeys) {
            // Changed-only mode keeps a binding only if the loadout has an entry under its
            // translation key.
            if (this.formState.changedOnly() && !this.loadout.getKeybinds().containsKey(binding.getName())) continue;
            // A binding matches when the query is a substring of its localized name or its
            // localized category label.
            if (!query.isEmpty()
                    && !localized(binding.getName()).contains(query)
                    && !localized(binding.getCategory()).contains(query)) continue;
            visible.add(binding);
        }
        // Height is the gap between listTop and listBottom, at least 20; each 36-pixel row fits an
        // optional category line above its content band.
        this.list = new KeyList(this.minecraft, this.width, Math.max(20, this.listBottom() - this.listTop()), this.listTop(), 36, visible);
        this.addRenderableWidget(this.list);
    }

    private void save(boolean useAfterSave) {
        // The name is read from formState, not the field. A blank name sets an error, focuses the
        // field and returns before the loadout is touched.
        String name = this.formState.name().trim();
        if (name.isEmpty()) {
            this.setStatus(Component.translatable("gui.multikey-loadouts.error.blank_name"), ERROR);
            this.nameField.setFocused(true);
            return;
        }
        // The name is written into the loadout before updateLoadout; if that returns false, the
        // error shows and the screen stays open.
        this.loadout.setName(name);
        if (!LoadoutManager.updateLoadout(this.loadout)) {
            this.setStatus(Component.translatable("gui.multikey-loadouts.error.save_failed"), ERROR);
            return;
        }
        if (useAfterSave) {
            LoadoutManager.applyLoadout(this.loadout, true);
        }
        // On success the list screen opens with the trimmed name inserted into the saved message,
        // in SUCCESS colour.
        this.minecraft.gui.setScreen(new LoadoutListScreen(this.returnTo,
                Component.translatable(useAfterSave
                        ? "gui.multikey-loadouts.editor.saved_used"
                        : "gui.multikey-loadouts.editor.saved", name), SUCCESS));
    }

    private void setStatus(Component status, int color) {
        this.status = status;
        this.statusColor = color;
    }

    @Override
    public void onClose() {
        // Closing opens a new LoadoutListScreen and passes returnTo along, rather than going to
        // returnTo directly.
        this.minecraft.gui.setScreen(new LoadoutListScreen(this.returnTo));
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // During capture every key is consumed here: Escape cancels, Backspace or Delete removes
        // the override, and any other key is stored under its InputConstants name.
        if (this.capturingKey != null) {
            int keyCode = event.key();
            if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
                this.capturingKey = null;
            } else if (keyCode == GLFW.GLFW_KEY_BACKSPACE || keyCode == GLFW.GLFW_KEY_DELETE) {
                this.loadout.removeKeybind(this.capturingKey);
                this.capturingKey = null;
            } else {
                InputConstants.Key key = InputConstants.getKey(event);
                this.loadout.setKeybind(this.capturingKey, key.getName());
                this.capturingKey = null;
            }
            return true;
        }
        return super.keyPressed(event);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // A click during capture binds that mouse button and never reaches the widgets, so
        // clicking elsewhere cannot cancel a capture.
        if (this.capturingKey != null) {
            InputConstants.Key key = InputConstants.Type.MOUSE.getOrCreate(event.button());
            this.loadout.setKeybind(this.capturingKey, key.getName());
            this.capturingKey = null;
            return true;
        }
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor context, int mouseX, int mouseY, float delta) {
        // Header panel up to 560 pixels wide, kept 8 pixels from the screen edges, with a 2-pixel
        // gold stripe along its top.
        context.fill(Math.max(8, this.width / 2 - 280), 8, Math.min(this.width - 8, this.width / 2 + 280), 78, 0xC8181818);
        context.fill(Math.max(8, this.width / 2 - 280), 8, Math.min(this.width - 8, this.width / 2 + 280), 10, GOLD);
        // Widgets are drawn after the panel so they appear over it, and the title and labels after
        // them.
        super.extractRenderState(context, mouseX, mouseY, delta);
        context.centeredText(this.font, this.title, this.width / 2, 10, 0xFFFFFFFF);
        context.text(this.font, Component.translatable("gui.multikey-loadouts.editor.name"), this.nameField.getX(), 18, 0xFFE0E0E0);
        context.text(this.font, Component.translatable("gui.multikey-loadouts.editor.search"), this.searchField.getX(), 18, 0xFFE0E0E0);
        if (this.list != null && this.list.children().isEmpty()) {
            context.centeredText(this.font, Component.translatable("gui.multikey-loadouts.editor.no_results"), this.width / 2, this.height / 2, 0xFFAAAAAA);
        }
        if (!this.status.getString().isEmpty()) {
            context.centeredText(this.font, this.status, this.width / 2, this.height - 40, this.statusColor);
        }
    }

    /**
     * Counts how many translation keys map to each non-blank override value. Row rendering calls
     * this for every row with an override and treats a count above 1 as a conflict.
     */
    private Map<String, Integer> overrideCounts() {
        Map<String, Integer> counts = new HashMap<>();
        for (String value : this.loadout.getKeybinds().values()) {
            if (value != null && !value.isBlank()) counts.merge(value, 1, Integer::sum);
        }
        return counts;
    }

    private final class KeyList extends ObjectSelectionList<KeyList.Row> {
        KeyList(Minecraft client, int width, int height, int top, int itemHeight, List<KeyMapping> bindings) {
            super(client, width, height, top, itemHeight);
            KeyMapping.Category previousCategory = null;
            for (KeyMapping binding : bindings) {
                // A header shows whenever the category differs from the previous row's, which
                // assumes the bindings arrive sorted by category as init sorts them.
                boolean firstInCategory = !binding.getCategory().equals(previousCategory);
                this.addEntry(new Row(binding, firstInCategory));
                previousCategory = binding.getCategory();
            }
        }

        @Override
        public int getRowWidth() {
            // Rows are at most 520 wide and keep 10 pixels clear on each side of narrow screens.
            return Math.min(520, this.width - 20);
        }

        @Override
        protected int scrollBarX() {
            return this.width / 2 + this.getRowWidth() / 2 + 6;
        }

        private final class Row extends ObjectSelectionList.Entry<Row> {
            private final KeyMapping binding;
            private final boolean showCategory;
            private final Button valueButton;
            private final Button clearButton;

            Row(KeyMapping binding, boolean showCategory) {
                this.binding = binding;
                this.showCategory = showCategory;
                String translationKey = binding.getName();
                // Only starts capture for this row's key; the next key press or click handled by
                // the screen completes it. The label is set each frame in extractContent.
                this.valueButton = Button.builder(Component.empty(), button -> LoadoutEditorScreen.this.capturingKey = translationKey)
                        .bounds(0, 0, 150, 20).build();
                this.clearButton = Button.builder(Component.translatable("gui.multikey-loadouts.editor.clear"), button ->
                                LoadoutEditorScreen.this.loadout.removeKeybind(translationKey))
                        .bounds(0, 0, 58, 20)
                        .tooltip(Tooltip.create(Component.translatable("gui.multikey-loadouts.editor.clear.tooltip")))
                        .build();
            }

            @Override
            public Component getNarration() {
                return Component.translatable(this.binding.getName());
            }

            @Override
            public void visitWidgets(Consumer<AbstractWidget> consumer) {
                consumer.accept(this.valueButton);
                consumer.accept(this.clearButton);
            }

            @Override
            public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
                // The value button gets the click first; clear is tried only if the value button
                // did not handle it.
                return this.valueButton.mouseClicked(event, doubleClick) || this.clearButton.mouseClicked(event, doubleClick);
            }

            @Override
            public void extractContent(GuiGraphicsExtractor context, int mouseX, int mouseY, boolean hovered, float delta) {
                int x = this.getContentX();
                int y = this.getContentY();
                int entryWidth = this.getContentWidth();
                int entryHeight = this.getContentHeight();
                // Rows that carry a category header push the content band down 13 pixels to make
                // room for the text; other rows use 2.
                int contentY = y + (this.showCategory ? 13 : 2);
                if (this.showCategory) {
                    context.text(LoadoutEditorScreen.this.font, this.binding.getCategory().label(), x + 4, y + 2, GOLD);
                }
                context.fill(x, contentY, x + entryWidth, y + entryHeight - 1, hovered ? 0xD0383838 : 0xC8202020);

                int right = x + entryWidth - 3;
                // Buttons are placed every frame from the right edge: clear is 58 wide and ends 3
                // pixels inside the row, and value spans right - 214 to right - 64, leaving a
                // 6-pixel gap.
                this.clearButton.setX(right - 58);
                this.clearButton.setY(contentY + 1);
                this.valueButton.setX(right - 214);
                this.valueButton.setY(contentY + 1);

                // The row width minus 228 for buttons and padding, at least 30, bounds the cut
                // label; a 520-wide row leaves 292.
                int labelWidth = Math.max(30, entryWidth - 228);
                String label = LoadoutEditorScreen.this.font.plainSubstrByWidth(
                        Component.translatable(this.binding.getName()).getString(), labelWidth);
                context.text(LoadoutEditorScreen.this.font, label, x + 7, contentY + (22 - 9) / 2, 0xFFFFFFFF);

                String translationKey = this.binding.getName();
                String override = LoadoutEditorScreen.this.loadout.getKeybinds().get(translationKey);
                // True only when this row has an override and another key in the loadout maps to
                // the same value.
                boolean duplicate = override != null && LoadoutEditorScreen.this.overrideCounts().getOrDefault(override, 0) > 1;
                this.valueButton.setMessage(this.valueLabel(translationKey, override, duplicate));
                // Clear is enabled only while an override exists.
                this.clearButton.active = override != null;
                if (duplicate) {
                    this.valueButton.setTooltip(Tooltip.create(Component.translatable("gui.multikey-loadouts.editor.conflict.tooltip")));
                } else if (override == null) {
                    this.valueButton.setTooltip(Tooltip.create(Component.translatable("gui.multikey-loadouts.editor.no_change.tooltip")));
                } else {
                    this.valueButton.setTooltip(null);
                }
                this.valueButton.extractRenderState(context, mouseX, mouseY, delta);
                this.clearButton.extractRenderState(context, mouseX, mouseY, delta);
            }

            private Component valueLabel(String key, String override, boolean duplicate) {
                // A row awaiting capture shows the gold press-key prompt whatever its override is.
                if (key.equals(LoadoutEditorScreen.this.capturingKey)) {
                    return Component.translatable("gui.multikey-loadouts.editor.press_key").withStyle(ChatFormatting.GOLD);
                }
                if (override == null) return Component.translatable("gui.multikey-loadouts.editor.no_change");
                Component label;
                // The stored name is parsed back through InputConstants.getKey; a RuntimeException
                // from an unrecognised name gives the unknown label instead of breaking rendering.
                try {
                    label = Component.translatable(InputConstants.getKey(override).getName());
                } catch (RuntimeException ignored) {
                    label = Component.translatable("gui.multikey-loadouts.unknown");
                }
                // Conflicting overrides wrap the key name in the red conflict message.
                return duplicate
                        ? Component.translatable("gui.multikey-loadouts.editor.conflict", label).withStyle(ChatFormatting.RED)
                        : label;
            }
        }
    }
}
