package com.lanlero.ltb.convert;

import net.minecraft.network.chat.Component;

/**
 * Checked exception carrying a translation key (with optional arguments),
 * so the UI can show the user a localized message when a conversion fails.
 */
public class ConversionException extends Exception {
    private final String translationKey;
    /**
     * Arguments are not serialized; only the key survives serialization.
     */
    private final transient Object[] args;

    public ConversionException(String translationKey, Object... args) {
        // The key doubles as the exception message, so logs show the key, not translated text.
        super(translationKey);
        this.translationKey = translationKey;
        this.args = args;
    }

    public ConversionException(Throwable cause, String translationKey, Object... args) {
        super(translationKey, cause);
        this.translationKey = translationKey;
        this.args = args;
    }

    public Component toText() {
        // args fill the placeholders of the translation key, in order.
        return Component.translatable(translationKey, args);
    }

    public String getTranslationKey() { return translationKey; }
}
