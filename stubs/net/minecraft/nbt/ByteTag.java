package net.minecraft.nbt;

import net.kyori.adventure.nbt.BinaryTag;
import net.kyori.adventure.nbt.ByteBinaryTag;

/** Stand-in for Minecraft's ByteTag, held as an adventure-nbt tag. */
public record ByteTag(BinaryTag adventure) implements Tag {
    public static ByteTag valueOf(byte value) {
        return new ByteTag(ByteBinaryTag.byteBinaryTag(value));
    }
}
