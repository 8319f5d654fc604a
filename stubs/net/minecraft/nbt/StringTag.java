package net.minecraft.nbt;

import net.kyori.adventure.nbt.BinaryTag;
import net.kyori.adventure.nbt.StringBinaryTag;

/** Stand-in for Minecraft's StringTag, held as an adventure-nbt tag. */
public record StringTag(BinaryTag adventure) implements Tag {
    public static StringTag valueOf(String value) {
        return new StringTag(StringBinaryTag.stringBinaryTag(value));
    }
}
