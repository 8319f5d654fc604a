/*
 * Checks litematic-to-blueprint conversion end to end: tests build schematics with the Litematic
 * helper, run LitematicConverter.convert or LitematicReader.read, and read the output back through
 * the Blueprint record. Output lands under the loader's game directory, so each test first points
 * the loader there. Blueprint.read parses the file layout and blockAt decodes one cell from its
 * 16³ region, so every schematic cell can be compared with the palette name it should become.
 */
package com.lanlero.ltb.convert;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import com.lanlero.ltb.Litematic;
import net.fabricmc.loader.api.FabricLoader;
import net.kyori.adventure.nbt.BinaryTagIO;
import net.kyori.adventure.nbt.CompoundBinaryTag;
import net.kyori.adventure.nbt.ListBinaryTag;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LitematicConverterTest {
    @TempDir
    static Path gameDir;

    @BeforeEach
    void pointTheLoaderAtTheGameDir() {
        // convert places its output in config/axiom/blueprints under the loader's game dir, as the
        // first test asserts.
        FabricLoader.getInstance().setGameDir(gameDir);
    }

    @Test
    void convertWritesABlueprintThatReadsBackToTheSchematic() throws Exception {
        String[] palette = {"minecraft:air", "minecraft:stone", "minecraft:dirt", "minecraft:chest"};
        // Twelve cells fill 3×2×2; the three zeros are air, leaving the 9 blocks asserted below.
        int[] cells = {1, 0, 2, 3, 1, 1, 0, 0, 2, 1, 2, 1};
        CompoundBinaryTag chest = CompoundBinaryTag.builder().putString("id", "minecraft:chest").putInt("y", 1).build();
        // Adventure compounds are immutable, so put returns a new region carrying the tile
        // entities.
        CompoundBinaryTag region = Litematic.region(new int[] {3, -2, 2}, palette, cells)
            .put("TileEntities", ListBinaryTag.from(List.of(chest)));
        Path file = Litematic.write(gameDir.resolve("in.litematic"),
            Litematic.root("House", region).putInt("MinecraftDataVersion", 3465));

        LitematicConverter.ConversionResult result = LitematicConverter.convert(file);

        assertEquals(gameDir.resolve("config/axiom/blueprints/House.bp"), result.output());
        // The Y size of -2 is expected to come out as height 2.
        assertEquals(List.of(3, 2, 2, 4, 9),
            List.of(result.sizeX(), result.sizeY(), result.sizeZ(), result.paletteSize(), result.blockCount()));
        Blueprint blueprint = Blueprint.read(result.output());
        assertEquals("House", blueprint.header.getString("Name"));
        assertEquals(9, blueprint.header.getInt("BlockCount"));
        try (InputStream png = getClass().getResourceAsStream("/assets/ltb/icon/thumbnail.png")) {
            assertArrayEquals(png.readAllBytes(), blueprint.thumbnail);
        }
        assertEquals(3465, blueprint.data.getInt("DataVersion"));
        assertEquals(List.of(chest), blueprint.data.getList("BlockEntities").stream().toList());
        for (int i = 0; i < cells.length; i++) {
            // Cells run in YZX order, i = y·6 + z·3 + x here; cell 7 gives (1,1,0), which is air.
            assertEquals(palette[cells[i]], blueprint.blockAt(i % 3, i / 6, i / 3 % 2), "cell " + i);
        }
    }

    @Test
    void valuesCrossingALongAndStructuresOver16ArePacked() throws Exception {
        // 5 palette entries take 3 bits, so cell 21 (value 3) starts at bit 63 and ends in the second long.
        String[] palette = {"minecraft:air", "minecraft:stone", "minecraft:dirt", "minecraft:sand", "minecraft:glass"};
        int[] cells = new int[17 * 2];
        // Values cycle 2,3,4,0,1, so cell 21 holds (21+2)%5 = 3.
        for (int i = 0; i < cells.length; i++) cells[i] = (i + 2) % 5;
        Path file = Litematic.write(gameDir.resolve("wide.litematic"),
            Litematic.root("Wide", Litematic.region(new int[] {17, 2, 1}, palette, cells)));

        Blueprint blueprint = Blueprint.read(LitematicConverter.convert(file).output());

        // x 0 to 15 fall in the region with X 0 and x 16 in the one with X 1.
        assertEquals(2, blueprint.data.getList("BlockRegion").size());
        for (int i = 0; i < cells.length; i++) {
            assertEquals(palette[cells[i]], blueprint.blockAt(i % 17, i / 17, 0), "cell " + i);
        }
        // x 17 lies in the second region but outside the schematic, and y 2 lies past its height,
        // so both must be structure_void.
        assertEquals("minecraft:structure_void", blueprint.blockAt(17, 0, 0));
        assertEquals("minecraft:structure_void", blueprint.blockAt(0, 2, 0));
    }

    @Test
    void aSecondConversionOfTheSameNameIsNumbered() throws Exception {
        Path file = Litematic.write(gameDir.resolve("twice.litematic"),
            Litematic.root("Twice", Litematic.region(new int[] {1, 1, 1}, new String[] {"minecraft:stone"}, new int[] {0})));

        Path first = LitematicConverter.convert(file).output();
        // With Twice.bp already present, a new name must be chosen and the first file kept.
        Path second = LitematicConverter.convert(file).output();

        assertEquals("Twice.bp", first.getFileName().toString());
        assertEquals("Twice (1).bp", second.getFileName().toString());
        assertTrue(Files.exists(first));
    }

    @Test
    void theReaderRejectsBadSchematicsWithTheirKeys() throws Exception {
        String[] palette = {"minecraft:air", "minecraft:stone", "minecraft:dirt"};
        // This region is reused below; each put there returns a changed copy and leaves it intact.
        CompoundBinaryTag region = Litematic.region(new int[] {2, 1, 1}, palette, new int[] {1, 2});
        assertRejected("ltb.error.no_regions", CompoundBinaryTag.empty());
        assertRejected("ltb.error.empty_regions", Litematic.root("Empty"));
        assertRejected("ltb.error.multi_region", Litematic.root("Two", region, region));
        assertRejected("ltb.error.invalid_size", Litematic.root("Flat", region.put("Size", CompoundBinaryTag.empty())));
        // Palette length 0 gives 32 - numberOfLeadingZeros(-1) = 32 bits, so the two cells pack
        // into one long.
        assertRejected("ltb.error.empty_palette", Litematic.root("None", Litematic.region(new int[] {2, 1, 1}, new String[0], new int[2])));
        assertRejected("ltb.error.incomplete_data", Litematic.root("Short", region.putLongArray("BlockStates", new long[0])));
        // Index 3 fits in 2 bits, but the palette only has entries 0 to 2.
        assertRejected("ltb.error.index_out_of_range", Litematic.root("Past", Litematic.region(new int[] {2, 1, 1}, palette, new int[] {1, 3})));

        Path garbage = Files.writeString(gameDir.resolve("garbage.litematic"), "not nbt");
        assertEquals("ltb.error.read_failed",
            assertThrows(ConversionException.class, () -> LitematicReader.read(garbage)).getTranslationKey());
    }

    private static void assertRejected(String key, CompoundBinaryTag root) throws IOException {
        Path file = Litematic.write(gameDir.resolve("bad.litematic"), root);
        assertEquals(key, assertThrows(ConversionException.class, () -> LitematicReader.read(file)).getTranslationKey());
    }

    /** A .bp file read back: magic, header, thumbnail and gzipped block data. */
    private record Blueprint(CompoundBinaryTag header, byte[] thumbnail, CompoundBinaryTag data) {
        /**
         * Layout: a big-endian magic int, then three length-prefixed parts: header NBT
         * uncompressed, thumbnail bytes, and block data as gzipped NBT.
         */
        static Blueprint read(Path file) throws IOException {
            try (DataInputStream in = new DataInputStream(Files.newInputStream(file))) {
                assertEquals(0x0AE5BB36, in.readInt());
                CompoundBinaryTag header = BinaryTagIO.reader().read(new ByteArrayInputStream(in.readNBytes(in.readInt())));
                byte[] thumbnail = in.readNBytes(in.readInt());
                CompoundBinaryTag data = BinaryTagIO.reader().read(
                    new ByteArrayInputStream(in.readNBytes(in.readInt())), BinaryTagIO.Compression.GZIP);
                // -1 means nothing follows the block data.
                assertEquals(-1, in.read());
                return new Blueprint(header, thumbnail, data);
            }
        }

        /** The block name at a position, from the 16³ region holding it (palette indices never span longs). */
        String blockAt(int x, int y, int z) {
            for (var tag : data.getList("BlockRegion")) {
                CompoundBinaryTag region = (CompoundBinaryTag) tag;
                if (region.getInt("X") != x / 16 || region.getInt("Y") != y / 16 || region.getInt("Z") != z / 16) continue;
                ListBinaryTag palette = region.getCompound("BlockStates").getList("palette");
                long[] longs = region.getCompound("BlockStates").getLongArray("data");
                // Indices take at least 4 bits, so a 5-entry palette still uses 4.
                int bits = Math.max(4, 32 - Integer.numberOfLeadingZeros(palette.size() - 1));
                // Local YZX index inside the 16³ region: y·256 + z·16 + x.
                int cell = (y % 16) * 256 + (z % 16) * 16 + x % 16;
                int perLong = 64 / bits;
                // Indices never cross longs, so at 4 bits each long holds 16 and cell 17 sits in
                // long 1 at shift 4, masked to 4 bits.
                long local = longs[cell / perLong] >>> (cell % perLong * bits) & ((1L << bits) - 1);
                return palette.getCompound((int) local).getString("Name");
            }
            // No region holds that position.
            return null;
        }
    }
}
