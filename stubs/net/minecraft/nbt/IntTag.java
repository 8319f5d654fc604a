package net.minecraft.nbt;

import net.kyori.adventure.nbt.BinaryTag;
import net.kyori.adventure.nbt.IntBinaryTag;

/** Stand-in for Minecraft's IntTag, held as an adventure-nbt tag. */
public record IntTag(BinaryTag adventure) implements Tag {
    public static IntTag valueOf(int value) {
        return new IntTag(IntBinaryTag.intBinaryTag(value));
    }
}
