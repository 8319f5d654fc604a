package net.minecraft.nbt;

import net.kyori.adventure.nbt.BinaryTag;

/** Stand-in for Minecraft's NBT tag: each tag holds its value as an adventure-nbt tag, which does the byte format. */
public interface Tag {
    byte TAG_COMPOUND = 10;

    BinaryTag adventure();
}
