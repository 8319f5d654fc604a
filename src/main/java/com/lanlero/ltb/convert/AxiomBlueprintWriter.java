/*
 * Converts a loaded schematic into an Axiom .bp file. write first builds three byte blocks in
 * memory: an uncompressed NBT header holding the non-empty block count, a thumbnail PNG read from
 * the mod's resources, and gzipped block data. In the block data the structure is cut into
 * 16x16x16 regions, each with its own palette and packed long array, and cells of a region that
 * fall outside the structure are filled with structure_void. Only after all three are built is a
 * free file name picked and the length-prefixed blocks written in order.
 */
package com.lanlero.ltb.convert;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import net.minecraft.nbt.ByteTag;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.LongArrayTag;
import net.minecraft.nbt.LongTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;

/**
 * Writes an Axiom {@code .bp} blueprint, keeping the {@code DataVersion} of the source schematic.
 *
 * File layout: int magic | int headerSize | byte[] headerNbt | int thumbSize | byte[] thumbPng | int dataSize | byte[] data
 * The header NBT is uncompressed; the block data NBT is gzipped.
 */
public final class AxiomBlueprintWriter {
    /**
     * Written as the first int of the file, before any length field.
     */
    private static final int MAGIC = 0xAE5BB36;
    private static final String STRUCTURE_VOID = "minecraft:structure_void";
    private static final String AUTHOR = "Litematic2Axiom";

    /** Sentinel token used to pad non-existent cells in partial 16^3 regions. */
    private static final int VOID_TOKEN = -1;

    private AxiomBlueprintWriter() {}

    public static Path write(LitematicReader.LoadedStructure s, Path destDir)
            throws ConversionException {
        try {
            // All three parts are built before the destination is chosen or opened, so an
            // exception while building leaves no file behind.
            byte[] blockData = buildBlockData(s);
            int blockCount = countNonEmpty(s);
            byte[] header = buildHeader(s.name, blockCount);
            byte[] thumb = loadThumbnail();

            Path out = uniqueDest(destDir, sanitize(s.name));
            try (OutputStream os = new BufferedOutputStream(Files.newOutputStream(out));
                 DataOutputStream dos = new DataOutputStream(os)) {
                // Each section is preceded by its byte length as a big-endian int. An empty
                // thumbnail is still written, as length 0 with no bytes.
                dos.writeInt(MAGIC);
                dos.writeInt(header.length);
                dos.write(header);
                dos.writeInt(thumb.length);
                dos.write(thumb);
                dos.writeInt(blockData.length);
                dos.write(blockData);
            }
            return out;
        } catch (IOException e) {
            // Any I/O failure, while building or writing, surfaces as the write_failed key with
            // the exception message as argument.
            throw new ConversionException(e, "ltb.error.write_failed", e.getMessage());
        }
    }

    // ---------------- Header ----------------

    private static byte[] buildHeader(String name, int blockCount) throws IOException {
        CompoundTag header = new CompoundTag();
        header.put("ThumbnailYaw", FloatTag.valueOf(0f));
        header.put("ThumbnailPitch", FloatTag.valueOf(45f));
        header.put("ContainsAir", ByteTag.valueOf((byte) 0));
        header.put("LockedThumbnail", ByteTag.valueOf((byte) 0));
        header.put("Version", LongTag.valueOf(1L));
        header.put("Author", StringTag.valueOf(AUTHOR));
        header.put("Name", StringTag.valueOf(name));
        header.put("Tags", new ListTag());
        // BlockCount excludes air and structure_void cells, using the same test as hasContent.
        header.put("BlockCount", IntTag.valueOf(blockCount));

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        writeNamedRoot(header, new DataOutputStream(baos));
        return baos.toByteArray();
    }

    // ---------------- BlockData ----------------

    private static byte[] buildBlockData(LitematicReader.LoadedStructure s) throws IOException {
        CompoundTag blockData = new CompoundTag();

        ListTag regions = new ListTag();
        // Region counts per axis round up. A size of 20 gives 2 regions, and the second covers
        // coordinates 16 to 31, of which 20 to 31 are padding.
        int regionsX = ceilDiv(s.sizeX, 16);
        int regionsY = ceilDiv(s.sizeY, 16);
        int regionsZ = ceilDiv(s.sizeZ, 16);
        for (int rx = 0; rx < regionsX; rx++)
            for (int ry = 0; ry < regionsY; ry++)
                for (int rz = 0; rz < regionsZ; rz++)
                    regions.add(buildRegion(s, rx, ry, rz));
        blockData.put("BlockRegion", regions);

        ListTag blockEntities = new ListTag();
        // Block entity tags are added as they are; the reader has already copied them out of the
        // source file.
        for (CompoundTag be : s.blockEntities) blockEntities.add(be);
        blockData.put("BlockEntities", blockEntities);

        // The reader stores -1 when the schematic has no MinecraftDataVersion, so the tag is left
        // out in that case rather than written as a negative number.
        if (s.dataVersion > 0) blockData.put("DataVersion", IntTag.valueOf(s.dataVersion));

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new GZIPOutputStream(baos);
        writeNamedRoot(blockData, new DataOutputStream(gzip));
        // close() writes the gzip trailer and frees the deflater. Without the trailer the bytes taken
        // below would be a truncated stream.
        gzip.close();
        return baos.toByteArray();
    }

    /**
     * Builds the tag for the 16^3 block at region coordinates (rx, ry, rz). Structure palette
     * indices are remapped to a compact local palette in first-seen order, then packed so that no
     * value spans two longs.
     */
    private static CompoundTag buildRegion(LitematicReader.LoadedStructure s, int rx, int ry, int rz) {
        // Fill 16*16*16 cell tokens in YZX order: i = dy*256 + dz*16 + dx (gx fastest).
        int[] cellTokens = new int[4096];
        // Maps a structure palette index, or VOID_TOKEN, to a local palette index. Insertion order
        // keeps the keys aligned with the local indices handed out via size().
        Map<Integer, Integer> tokenToLocal = new LinkedHashMap<>();
        int cell = 0;
        for (int dy = 0; dy < 16; dy++) {
            int gy = ry * 16 + dy;
            for (int dz = 0; dz < 16; dz++) {
                int gz = rz * 16 + dz;
                for (int dx = 0; dx < 16; dx++, cell++) {
                    int gx = rx * 16 + dx;
                    // Coordinates past the structure edge get VOID_TOKEN, which becomes a
                    // structure_void palette entry.
                    int token = (gx < s.sizeX && gy < s.sizeY && gz < s.sizeZ)
                            ? s.index(gx, gy, gz) : VOID_TOKEN;
                    cellTokens[cell] = token;
                    // putIfAbsent keeps the first index assigned: the first distinct token gets 0,
                    // the next new one 1, and so on.
                    tokenToLocal.putIfAbsent(token, tokenToLocal.size());
                }
            }
        }

        // Palette in mapping (local index) order.
        ListTag paletteTag = new ListTag();
        for (Integer token : tokenToLocal.keySet()) {
            if (token == VOID_TOKEN) {
                CompoundTag voidState = new CompoundTag();
                voidState.putString("Name", STRUCTURE_VOID);
                paletteTag.add(voidState);
            } else {
                // Copied so the region palette does not share tag objects with the loaded
                // structure.
                paletteTag.add(s.palette.get(token).copy());
            }
        }

        int paletteSize = tokenToLocal.size();
        // Bits per entry is the width of the largest local index, with a floor of 4. A palette of
        // 1 gives 4 bits; a palette of 17 has largest index 16 and so needs 5 bits.
        int bits = Math.max(4, 32 - Integer.numberOfLeadingZeros(paletteSize - 1));
        // Only whole values are packed into each long, and the leftover high bits stay unused. At
        // 5 bits, 12 values fit in a long and 342 longs hold 4096 cells; at 4 bits, 16 values fit
        // and 256 longs are needed.
        int valuesPerLong = 64 / bits;
        int dataLen = ceilDiv(4096, valuesPerLong);
        long mask = (1L << bits) - 1L;
        long[] data = new long[dataLen];

        for (int i = 0; i < 4096; i++) {
            int local = tokenToLocal.get(cellTokens[i]);
            int k = i / valuesPerLong;
            int j = i % valuesPerLong;
            // Cell i goes to long i / valuesPerLong at bit offset (i % valuesPerLong) * bits. The
            // mask keeps each value inside its slot.
            data[k] |= (local & mask) << (j * bits);
        }

        CompoundTag blockStates = new CompoundTag();
        blockStates.put("palette", paletteTag);
        blockStates.put("data", new LongArrayTag(data));

        CompoundTag region = new CompoundTag();
        region.put("X", IntTag.valueOf(rx));
        region.put("Y", IntTag.valueOf(ry));
        region.put("Z", IntTag.valueOf(rz));
        region.put("BlockStates", blockStates);
        return region;
    }

    private static int countNonEmpty(LitematicReader.LoadedStructure s) {
        // Count cells whose palette entry is not air / void / empty.
        boolean[] emptyByPaletteIdx = new boolean[s.palette.size()];
        for (int i = 0; i < s.palette.size(); i++)
            emptyByPaletteIdx[i] = isEmptyName(s.palette.get(i).getStringOr("Name", ""));
        int count = 0;
        for (int idx : s.indices) if (!emptyByPaletteIdx[idx]) count++;
        return count;
    }

    private static boolean isEmptyName(String name) {
        return name == null || name.isEmpty()
            || name.equals("minecraft:air")
            || name.equals(STRUCTURE_VOID);
    }

    // ---------------- helpers ----------------

    /** Write a root NBT compound: tag type, empty name, then the payload. */
    private static void writeNamedRoot(CompoundTag nbt, DataOutput out) throws IOException {
        // nbt.write emits only the payload, so the type and root name must come first.
        out.writeByte(Tag.TAG_COMPOUND);
        // writeUTF writes a two-byte length, here zero, followed by no characters.
        out.writeUTF("");             // empty root name
        nbt.write(out);
    }

    private static byte[] loadThumbnail() throws IOException {
        try (InputStream in = AxiomBlueprintWriter.class.getResourceAsStream("/assets/ltb/icon/thumbnail.png")) {
            if (in == null) return new byte[0]; // no bundled thumbnail: write an empty one
            return in.readAllBytes();
        }
    }

    /**
     * Integer division rounded up for positive b, for example ceilDiv(4096, 12) = 342.
     */
    private static int ceilDiv(int a, int b) { return (a + b - 1) / b; }

    private static String sanitize(String name) {
        // Backslash, slash, colon, asterisk, question mark, double quote, angle brackets and pipe
        // become underscores, and surrounding whitespace is trimmed. A name left empty becomes
        // blueprint.
        String n = name.replaceAll("[\\\\/:*?\"<>|]", "_").trim();
        if (n.isEmpty()) n = "blueprint";
        return n;
    }

    private static Path uniqueDest(Path dir, String base) {
        Path candidate = dir.resolve(base + ".bp");
        int n = 1;
        // Tries name.bp, then name (1).bp, name (2).bp and so on, until a path does not exist.
        while (Files.exists(candidate)) {
            candidate = dir.resolve(base + " (" + n + ").bp");
            n++;
        }
        return candidate;
    }

    /** True if the structure has at least one non-empty block. */
    public static boolean hasContent(LitematicReader.LoadedStructure s) {
        // Scans every cell through countNonEmpty, so cost grows with structure volume.
        return countNonEmpty(s) > 0;
    }
}
