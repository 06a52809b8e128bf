// Stand-in for the game's MutableComponent (not served by any registry here).
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

public class MutableComponent implements Component {
    private final String key;
    private final Object[] args;

    MutableComponent(String key, Object[] args) {
        this.key = key;
        this.args = args.clone();
    }

    /** Colours are not drawn, so the style leaves the text as it is. */
    public MutableComponent withStyle(ChatFormatting format) {
        return this;
    }

    @Override
    public String getString() {
        if (key == null) return String.valueOf(args[0]);
        String template = Language.get(key);
        StringBuilder text = new StringBuilder();
        int next = 0;
        int start = 0;
        for (int at = template.indexOf("%s"); at >= 0; at = template.indexOf("%s", start)) {
            text.append(template, start, at);
            Object arg = next < args.length ? args[next++] : "";
            text.append(arg instanceof Component component ? component.getString() : String.valueOf(arg));
            start = at + 2;
        }
        return text.append(template.substring(start)).toString();
    }
}
