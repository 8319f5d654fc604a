package net.minecraft.nbt;

import net.kyori.adventure.nbt.BinaryTag;
import net.kyori.adventure.nbt.FloatBinaryTag;

/** Stand-in for Minecraft's FloatTag, held as an adventure-nbt tag. */
public record FloatTag(BinaryTag adventure) implements Tag {
    public static FloatTag valueOf(float value) {
        return new FloatTag(FloatBinaryTag.floatBinaryTag(value));
    }
}
