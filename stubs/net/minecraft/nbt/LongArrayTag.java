package net.minecraft.nbt;

import net.kyori.adventure.nbt.BinaryTag;
import net.kyori.adventure.nbt.LongArrayBinaryTag;

/** Stand-in for Minecraft's LongArrayTag, held as an adventure-nbt tag. */
public record LongArrayTag(BinaryTag adventure) implements Tag {
    public LongArrayTag(long[] value) {
        this(LongArrayBinaryTag.longArrayBinaryTag(value));
    }
}
