package net.minecraft.nbt;

import java.io.IOException;
import java.io.InputStream;

import net.kyori.adventure.nbt.BinaryTagIO;

/** Stand-in for Minecraft's NBT reader, handed on to adventure-nbt. */
public final class NbtIo {
    private NbtIo() {}

    /** Reads a gzipped NBT file whose root is a compound. */
    public static CompoundTag readCompressed(InputStream in, NbtAccounter accounter) throws IOException {
        return new CompoundTag(BinaryTagIO.reader(accounter.maxBytes()).read(in, BinaryTagIO.Compression.GZIP));
    }
}
