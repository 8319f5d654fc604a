/*
 * Drives the mod through the stub launcher: the game starts once over a temporary game directory
 * seeded with schematics, then each test types keys, commands and clicks through Main.type and
 * checks the printed screen. All tests share that directory and that game, so each first points
 * the loader back at it and closes any open screen. Clicks use points inside the bounds shown in
 * the printed button lines.
 */
package com.lanlero.ltb;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.regex.Pattern;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.main.Main;
import net.minecraft.network.chat.Component;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The mod as the game starts it: typed keys, commands and clicks, read off the printed screen. */
class LTBClientTest {
    /**
     * Only list rows print at x 140 with size 360x20, so the arrows and Convert, at other bounds,
     * are not captured; the optional YELLOW lets the selected row match too.
     */
    private static final Pattern ROW = Pattern.compile("button \"(.*?)\"(?: YELLOW)? at 140,\\d+ size 360x20");
    /**
     * The error colour as centeredText prints it, ARGB in eight hex digits.
     */
    private static final String RED = "colour #FFFF6666";

    @TempDir
    static Path gameDir;
    static Path schematics;
    static Main main;

    @BeforeAll
    static void start() throws Exception {
        schematics = Files.createDirectories(gameDir.resolve("schematics"));
        Files.createDirectories(schematics.resolve("sub"));
        // Eight .litematic files result, one in a subfolder, so the list shows seven on the first
        // page and one on the second.
        for (String name : List.of("c", "Alpha", "sub/beta", "d", "e", "f", "g-a-name-far-too-long-to-fit-on-one-row-of-the-list")) {
            Litematic.write(schematics.resolve(name + ".litematic"), Litematic.root(name,
                Litematic.region(new int[] {2, 1, 1}, new String[] {"minecraft:air", "minecraft:stone"}, new int[] {1, 0})));
        }
        Files.writeString(schematics.resolve("broken.litematic"), "not nbt");
        // Must not be listed, as it lacks the .litematic extension.
        Files.writeString(schematics.resolve("notes.txt"), "not a schematic");
        // Runs the mod's client entrypoints once for the whole class.
        main = Main.start(gameDir);
    }

    @BeforeEach
    void backToTheGame() {
        // One test moves the game dir to an empty folder, so this restores it.
        FabricLoader.getInstance().setGameDir(gameDir);
        // The key opens the converter only when no screen is open.
        main.game.gui.setScreen(null);
    }

    @Test
    void theKeyOpensTheConverterOnlyWhenNoScreenIsOpen() {
        assertTrue(main.type("key B").startsWith("screen ConverterScreen"));
        Screen other = new Screen(Component.literal("other")) {};
        main.game.gui.setScreen(other);
        // Lower-case b still reaches the B mapping, since Main upper-cases the key.
        main.type("key b");
        assertSame(other, main.game.gui.screen());
    }

    @Test
    void theCommandOpensTheConverterOnTheNextTick() {
        assertTrue(main.type("/ltb").startsWith("screen ConverterScreen"));
    }

    @Test
    void theListShowsSevenSchematicsAPageAndTurnsPages() throws Exception {
        String first = main.type("key B");
        // The expected order sorts by file name ignoring case, so sub/beta falls between Alpha and
        // broken.
        assertEquals(List.of("Alpha.litematic", "sub" + File.separator + "beta.litematic", "broken.litematic",
            "c.litematic", "d.litematic", "e.litematic", "f.litematic"), rows(first));
        assertTrue(first.contains("text \"Litematic → Axiom\" centred at 320,20"));
        assertTrue(first.contains("text \"Destination: " + gameDir.resolve("config/axiom/blueprints")));
        assertTrue(first.contains("button \"◀\" at 140,222 size 40x20 inactive"));
        assertTrue(first.contains("button \"▶\" at 460,222 size 40x20 active"));

        // 480,230 lies inside ▶, which spans 460 to 500 across and 222 to 242 down.
        String second = main.type("click 480 230");
        assertEquals(List.of("g-a-name-far-too-long-to-fit-on-one-row-of-th…"), rows(second));
        assertTrue(second.contains("button \"◀\" at 140,222 size 40x20 active"));
        assertTrue(second.contains("button \"▶\" at 460,222 size 40x20 inactive"));
        // 150,230 hits ◀ and must bring back the first page unchanged.
        assertEquals(rows(first), rows(main.type("click 150 230")));

        // Needed first, as the key is ignored while a screen is open.
        main.game.gui.setScreen(null);
        FabricLoader.getInstance().setGameDir(Files.createDirectories(gameDir.resolve("empty")));
        String empty = main.type("key B");
        assertEquals(List.of(), rows(empty));
        assertTrue(empty.contains("text \"No .litematic files in the schematics folder.\" centred at 320,90"));
        assertTrue(empty.contains("text \"Put some there, or use Browse.\" centred at 320,104"));
    }

    @Test
    void aClickedRowIsSelectedAndConvertWritesItsBlueprint() {
        main.type("key B");
        // 320,136 falls inside the row printed at 140,130 with height 20, c.litematic.
        String selected = main.type("click 320 136");
        assertTrue(selected.contains("button \"▶ c.litematic\" YELLOW at 140,130"));
        assertTrue(selected.contains("button \"Convert\" at 190,252 size 260x20 active"));
        assertTrue(selected.contains("text \"Selected: c.litematic\""));

        // Convert spans 190 to 450 and 252 to 272; c holds one stone and one air, reported as
        // blocks 1 with a palette of 2.
        assertTrue(main.type("click 320 260").contains(
            "text \"Saved c.bp (2×1×1, blocks: 1, palette: 2)\" centred at 320,332 colour #FF66DD77"));
        assertTrue(Files.isRegularFile(gameDir.resolve("config/axiom/blueprints/c.bp")));
    }

    @Test
    void aFailedConversionShowsItsTranslatedErrorInRed() {
        main.type("key B");
        main.type("click 320 114");
        // Only the prefix and the red colour are fixed; the detail after the colon is left open.
        assertTrue(Pattern.compile("text \"Could not read the file: .*\" centred at 320,332 " + RED)
            .matcher(main.type("click 320 260")).find());
    }

    @Test
    void browseSelectsThePickedFileAndCancelKeepsIt() throws Exception {
        Path picked = Litematic.write(Files.createDirectories(gameDir.resolve("elsewhere")).resolve("picked.litematic"),
            Litematic.root("picked", Litematic.region(new int[] {1, 1, 1}, new String[] {"minecraft:stone"}, new int[] {0})));
        // The path in schematics/.pick is what the Browse click at 320,230 selects, as the next
        // line checks.
        Files.writeString(schematics.resolve(".pick"), picked.toString());
        main.type("key B");
        assertTrue(main.type("click 320 230").contains("text \"Selected: picked.litematic\""));

        // Without .pick the same click selects nothing, and the earlier selection and active
        // Convert must remain.
        Files.delete(schematics.resolve(".pick"));
        String cancelled = main.type("click 320 230");
        assertTrue(cancelled.contains("text \"Selected: picked.litematic\""));
        assertTrue(cancelled.contains("button \"Convert\" at 190,252 size 260x20 active"));

        Files.delete(picked);
        assertTrue(main.type("click 320 260").contains("text \"File not found: picked.litematic\" centred at 320,332 " + RED));
    }

    @Test
    void closeReturnsToTheGame() {
        main.type("key B");
        assertEquals("no screen\n", main.type("click 320 285"));
    }

    private static List<String> rows(String screen) {
        // Labels of the list rows, in printed order.
        return ROW.matcher(screen).results().map(match -> match.group(1)).toList();
    }
}
