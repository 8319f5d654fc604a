package com.lanlero.ltb;

import java.io.IOException;
import java.nio.file.Path;

import net.kyori.adventure.nbt.BinaryTagIO;
import net.kyori.adventure.nbt.BinaryTagTypes;
import net.kyori.adventure.nbt.CompoundBinaryTag;
import net.kyori.adventure.nbt.ListBinaryTag;

/** Builds .litematic files for the tests: gzipped NBT with regions, block palettes and tight-packed cells. */
public final class Litematic {
    private Litematic() {}

    /** A region of the given size whose cells (YZX order) index the palette, packed at the schematic's width. */
    public static CompoundBinaryTag region(int[] size, String[] palette, int[] cells) {
        ListBinaryTag.Builder<CompoundBinaryTag> states = ListBinaryTag.builder(BinaryTagTypes.COMPOUND);
        for (String name : palette) states.add(CompoundBinaryTag.builder().putString("Name", name).build());
        int bits = Math.max(2, 32 - Integer.numberOfLeadingZeros(palette.length - 1));
        long[] packed = new long[(cells.length * bits + 63) / 64];
        for (int i = 0; i < cells.length; i++) {
            int bit = i * bits;
            packed[bit >> 6] |= (long) cells[i] << bit;
            if ((bit & 63) + bits > 64) packed[(bit >> 6) + 1] |= (long) cells[i] >>> (64 - (bit & 63));
        }
        return CompoundBinaryTag.builder()
            .put("Size", CompoundBinaryTag.builder().putInt("x", size[0]).putInt("y", size[1]).putInt("z", size[2]).build())
            .put("BlockStatePalette", states.build())
            .putLongArray("BlockStates", packed)
            .build();
    }

    /** A schematic named in its metadata, holding the regions as R0, R1, … */
    public static CompoundBinaryTag root(String name, CompoundBinaryTag... regions) {
        CompoundBinaryTag.Builder named = CompoundBinaryTag.builder();
        for (int i = 0; i < regions.length; i++) named.put("R" + i, regions[i]);
        return CompoundBinaryTag.builder()
            .put("Metadata", CompoundBinaryTag.builder().putString("Name", name).build())
            .put("Regions", named.build())
            .build();
    }

    public static Path write(Path file, CompoundBinaryTag root) throws IOException {
        BinaryTagIO.writer().write(root, file, BinaryTagIO.Compression.GZIP);
        return file;
    }
}
