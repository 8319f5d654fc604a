package net.minecraft.nbt;

import net.kyori.adventure.nbt.BinaryTag;
import net.kyori.adventure.nbt.LongBinaryTag;

/** Stand-in for Minecraft's LongTag, held as an adventure-nbt tag. */
public record LongTag(BinaryTag adventure) implements Tag {
    public static LongTag valueOf(long value) {
        return new LongTag(LongBinaryTag.longBinaryTag(value));
    }
}
