/*
 * Parses a gzipped Litematica NBT file into a LoadedStructure: one region's size, block state
 * palette, a flat array of per-cell palette indices, copied block entities, data version and
 * display name. The region's BlockStates longs are unpacked in the tight layout, where values can
 * cross long boundaries, using the smallest bit width that fits the palette. Every index is
 * checked against the palette before the structure is returned. Files with zero or several
 * regions, a zero-volume size, an empty palette or too few data longs are rejected with specific
 * translation keys.
 */
package com.lanlero.ltb.convert;

import com.lanlero.ltb.util.AxiomPaths;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;

/**
 * Reads a {@code .litematic} file into a neutral, region-agnostic
 * {@link LoadedStructure}.
 *
 * Only single-region schematics are supported; anything else throws a
 * {@link ConversionException} with a localized message key.
 */
public final class LitematicReader {

    private LitematicReader() {}

    /** Neutral region-agnostic representation of a loaded schematic. */
    public static final class LoadedStructure {
        public final int sizeX, sizeY, sizeZ;
        /** Block states of the region. Index 0 is NOT guaranteed to be air. */
        public final List<CompoundTag> palette;
        /** Cell indices into {@link #palette}, in world YZX order: i = (y*sizeZ + z)*sizeX + x. */
        public final int[] indices;
        /** Block entity NBT, copied from the region's TileEntities. */
        public final List<CompoundTag> blockEntities;
        /** Minecraft data version of the schematic, or {@code -1} if absent. */
        public final int dataVersion;
        /** Schematic name, preferred from Metadata, falling back to the region name. */
        public final String name;

        LoadedStructure(int sizeX, int sizeY, int sizeZ, List<CompoundTag> palette,
                        int[] indices, List<CompoundTag> blockEntities, int dataVersion, String name) {
            this.sizeX = sizeX;
            this.sizeY = sizeY;
            this.sizeZ = sizeZ;
            this.palette = palette;
            this.indices = indices;
            this.blockEntities = blockEntities;
            this.dataVersion = dataVersion;
            this.name = name;
        }

        /**
         * Returns the palette index of cell (x, y, z), with x varying fastest. For a 4x2x3
         * structure, (1, 1, 2) reads indices[(1*3+2)*4+1] = indices[21]. Coordinates must lie
         * within the size; only the array's own bounds check applies.
         */
        public int index(int x, int y, int z) {
            return indices[(y * sizeZ + z) * sizeX + x];
        }
    }

    public static LoadedStructure read(Path file) throws ConversionException {
        CompoundTag root;
        try (InputStream raw = new BufferedInputStream(Files.newInputStream(file))) {
            // readCompressed expects gzip-compressed NBT, and the unlimited accounter places no
            // size cap on the tag tree.
            root = NbtIo.readCompressed(raw, NbtAccounter.unlimitedHeap());
        } catch (IOException e) {
            throw new ConversionException(e, "ltb.error.read_failed", e.getMessage());
        }

        CompoundTag regions = root.getCompound("Regions").orElse(null);
        if (regions == null) {
            throw new ConversionException("ltb.error.no_regions");
        }

        Set<String> regionNames = regions.keySet();
        if (regionNames.isEmpty()) {
            throw new ConversionException("ltb.error.empty_regions");
        }
        if (regionNames.size() > 1) {
            throw new ConversionException("ltb.error.multi_region", regionNames.size());
        }

        String regionName = regionNames.iterator().next();
        CompoundTag region = regions.getCompoundOrEmpty(regionName);

        CompoundTag sizeTag = region.getCompoundOrEmpty("Size");
        // Negative sizes are taken by magnitude, and a missing Size tag or axis reads as 0.
        int sizeX = Math.abs(sizeTag.getIntOr("x", 0));
        int sizeY = Math.abs(sizeTag.getIntOr("y", 0));
        int sizeZ = Math.abs(sizeTag.getIntOr("z", 0));
        // The product is formed in long so that three large sizes do not overflow int before the
        // check. Any zero axis makes it 0, and the file is rejected.
        long total = (long) sizeX * sizeY * sizeZ;
        if (total <= 0) {
            throw new ConversionException("ltb.error.invalid_size", sizeX, sizeY, sizeZ);
        }

        ListTag paletteTag = region.getListOrEmpty("BlockStatePalette");
        List<CompoundTag> palette = new ArrayList<>(paletteTag.size());
        for (int i = 0; i < paletteTag.size(); i++) {
            palette.add(paletteTag.getCompoundOrEmpty(i));
        }
        if (palette.isEmpty()) {
            throw new ConversionException("ltb.error.empty_palette");
        }

        // A missing BlockStates array becomes empty, which unpackTight then rejects as incomplete.
        long[] packed = region.getLongArray("BlockStates").orElse(new long[0]);
        // Bit width is the width of the largest index, with a floor of 2: palettes of 1 to 4
        // entries use 2 bits, and 5 entries use 3.
        int bits = Math.max(2, 32 - Integer.numberOfLeadingZeros(palette.size() - 1));
        int[] indices = unpackTight(packed, total, bits);

        // Sanity check every index against the palette.
        for (int idx : indices) {
            if (idx < 0 || idx >= palette.size()) {
                throw new ConversionException("ltb.error.index_out_of_range", idx);
            }
        }

        List<CompoundTag> blockEntities = new ArrayList<>();
        ListTag tileEntities = region.getListOrEmpty("TileEntities");
        for (int i = 0; i < tileEntities.size(); i++) {
            blockEntities.add(tileEntities.getCompoundOrEmpty(i).copy());
        }

        // -1 marks an absent data version; the writer then omits DataVersion.
        int dataVersion = root.getIntOr("MinecraftDataVersion", -1);

        String name = regionName;
        CompoundTag meta = root.getCompoundOrEmpty("Metadata");
        String metaName = meta.getStringOr("Name", "");
        // A blank or missing Metadata name keeps the region name.
        if (!metaName.isBlank()) {
            name = metaName;
        }

        return new LoadedStructure(sizeX, sizeY, sizeZ, palette, indices, blockEntities, dataVersion, name);
    }

    /**
     * Unpacks Litematica tight-packed longs. Values are stored back to back
     * and may span two adjacent longs.
     */
    private static int[] unpackTight(long[] longs, long total, int bits) throws ConversionException {
        // The minimum long count is total*bits rounded up to a multiple of 64. For example, 100
        // cells at 3 bits need 300 bits, so 5 longs; any extra longs are ignored.
        long requiredLongs = (total * bits + 63) / 64;
        if (longs.length < requiredLongs) {
            throw new ConversionException("ltb.error.incomplete_data", requiredLongs, longs.length);
        }

        int count = (int) total;
        int[] out = new int[count];
        // All-ones mask of width bits. In Java, 1L << 64 gives 1, which would make the mask 0, so
        // 64 bits is handled as a special case.
        long maxValue = (bits == 64) ? -1L : ((1L << bits) - 1L);

        for (int i = 0; i < count; i++) {
            long startOffset = (long) i * bits;
            int startArr = (int) (startOffset >> 6);
            // startArr and endArr are the longs holding the value's first and last bit. They
            // differ only when the value crosses a long boundary.
            int endArr = (int) (((long) (i + 1) * bits - 1) >> 6);
            int startBit = (int) (startOffset & 63);
            long value;
            if (startArr == endArr) {
                value = (longs[startArr] >>> startBit) & maxValue;
            } else {
                // For a split value, the low part is the top bits of startArr and the high part
                // comes from endArr, shifted up by the number of bits already taken. With 3 bits,
                // cell 21 starts at bit 63, so it takes 1 bit from long 0 and 2 bits from long 1
                // shifted left by 1.
                int endOffset = 64 - startBit;
                value = ((longs[startArr] >>> startBit) | (longs[endArr] << endOffset)) & maxValue;
            }
            out[i] = (int) value;
        }
        return out;
    }

    /** Litematica schematics directory. */
    public static Path schematicsDir() {
        // Returns the path given by AxiomPaths unchanged.
        return AxiomPaths.schematicsDir();
    }
}
