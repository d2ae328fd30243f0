// Stand-in for Minecraft's Component (not served by any registry): only what Dorrivex calls.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.locale.Language;

/** Text shown to the player: literal, or a lang key translated when read, followed by appended parts. */
public final class Component {
    private final String text;
    private final boolean translate;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();

    private Component(String text, boolean translate, Object[] args) {
        this.text = text;
        this.translate = translate;
        this.args = args;
    }

    public static Component literal(String text) {
        return new Component(text, false, new Object[0]);
    }

    /** The arguments fill the translation's %s places; a Component argument shows its own text. */
    public static Component translatable(String key, Object... args) {
        return new Component(key, true, args);
    }

    public Component append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public String getString() {
        StringBuilder out = new StringBuilder();
        if (translate) {
            Object[] shown = new Object[args.length];
            for (int i = 0; i < args.length; i++) {
                shown[i] = args[i] instanceof Component c ? c.getString() : args[i];
            }
            out.append(String.format(Locale.ROOT, Language.getInstance().getOrDefault(text), shown));
        } else {
            out.append(text);
        }
        for (Component sibling : siblings) {
            out.append(sibling.getString());
        }
        return out.toString();
    }
}
