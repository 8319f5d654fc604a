package net.minecraft.network.chat;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.ChatFormatting;

/** Stand-in for Minecraft's text component: a literal, or a key translated by the loaded mods' en_us.json. */
public class Component {
    /** English text by translation key; the launcher fills it from each loaded mod. */
    public static final Map<String, String> LANGUAGE = new HashMap<>();
    private final String text;
    private final Object[] args;
    private ChatFormatting style;

    private Component(String text, Object[] args) {
        this.text = text;
        this.args = args;
    }

    public static Component literal(String text) {
        return new Component(text, null);
    }

    public static Component translatable(String key, Object... args) {
        return new Component(key, args);
    }

    public Component withStyle(ChatFormatting style) {
        this.style = style;
        return this;
    }

    /** The text, with the arguments in the translation's %s places in order; a key with no text shows the key. */
    public String getString() {
        if (args == null || !LANGUAGE.containsKey(text)) return text;
        return String.format(LANGUAGE.get(text), args);
    }

    /** The text in quotes and its style, as the printed screen shows it. */
    public String describe() {
        return "\"" + getString() + "\"" + (style == null ? "" : " " + style);
    }

    @Override
    public String toString() {
        return getString();
    }
}
