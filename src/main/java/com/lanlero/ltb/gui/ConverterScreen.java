/*
 * Shows a paged list of .litematic files found under the schematics folder, lets the user pick one
 * from the list or through a native open-file dialog, and converts the pick with
 * LitematicConverter, showing the outcome as a coloured status line. The list is filled once, in
 * the constructor. init rebuilds every widget from the page and selected fields, so select and the
 * paging buttons change those fields and then call rebuildWidgets. Status text and colour live in
 * fields that extractRenderState draws each frame, so changing them needs no rebuild.
 */
package com.lanlero.ltb.gui;

import com.lanlero.ltb.convert.ConversionException;
import com.lanlero.ltb.convert.LitematicConverter;
import com.lanlero.ltb.util.AxiomPaths;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.stream.Stream;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import org.lwjgl.PointerBuffer;
import org.lwjgl.glfw.GLFW;
import org.lwjgl.system.MemoryStack;
import org.lwjgl.util.tinyfd.TinyFileDialogs;

/**
 * The menu: lists the .litematic files in the game's {@code schematics/} folder and
 * converts one to an Axiom blueprint on click. The file picker is the native OS dialog
 * from {@link TinyFileDialogs}.
 */
public class ConverterScreen extends Screen {

    /**
     * Seven rows of 22 pixels fill 154 pixels below listTop, and navY in init is derived from this
     * count, so changing it also moves every button beneath the list.
     */
    private static final int ROWS_PER_PAGE = 7;
    private static final int WHITE = 0xFFFFFFFF;
    private static final int GRAY = 0xFFAAAAAA;
    private static final int RED = 0xFFFF6666;
    private static final int GREEN = 0xFF66DD77;

    private final Screen parent;
    /**
     * Only loadFiles fills this, and it runs only from the constructor, so files added while the
     * screen is open appear only after it is reopened.
     */
    private final List<Path> files = new ArrayList<>();
    private int page = 0;

    /**
     * A pick from the dialog may lie outside the listed files; it still drives the status and the
     * Convert button but highlights no row.
     */
    private Path selected;
    private Component status = Component.translatable("ltb.status.start");
    private int statusColor = GRAY;
    private Button convertButton;

    public ConverterScreen(Screen parent) {
        super(Component.literal("Litematic → Axiom"));
        this.parent = parent;
        loadFiles();
    }

    private void loadFiles() {
        files.clear();
        Path dir = AxiomPaths.schematicsDir();
        if (!Files.isDirectory(dir)) return;
        // Files.walk descends into subfolders, so nested files are listed too; try-with-resources
        // closes the stream and its directory handles.
        try (Stream<Path> walk = Files.walk(dir)) {
            // The extension test and the sort key are both lower-cased, so ".LITEMATIC" matches;
            // sorting uses only the file name, not its folder.
            walk.filter(Files::isRegularFile)
                .filter(p -> p.getFileName().toString().toLowerCase(Locale.ROOT).endsWith(".litematic"))
                .sorted(Comparator.comparing(p -> p.getFileName().toString().toLowerCase(Locale.ROOT)))
                .forEach(files::add);
        } catch (IOException ignored) {
            // Unreadable folder — show an empty list.
        }
    }

    @Override
    protected void init() {
        int cx = this.width / 2;
        int listTop = 64;

        // For example, 15 files give ceil(15 / 7.0) = 3 pages, while zero files still give one
        // page, so the clamp below yields page 0 rather than -1.
        int totalPages = Math.max(1, (int) Math.ceil(files.size() / (double) ROWS_PER_PAGE));
        this.page = Math.min(this.page, totalPages - 1);
        int start = this.page * ROWS_PER_PAGE;

        for (int i = 0; i < ROWS_PER_PAGE && start + i < files.size(); i++) {
            Path file = files.get(start + i);
            String rel = this.relativeName(file);
            int y = listTop + i * 22;
            // Each row's lambda captures its own Path, so a click selects that exact file.
            Button row = Button.builder(Component.literal(trim(rel, 46)), b -> this.select(file))
                .bounds(cx - 180, y, 360, 20).build();
            if (file.equals(this.selected)) {
                // Trimming to 44 leaves room for the two-character marker, keeping the label at
                // most 46 characters like unselected rows.
                row.setMessage(Component.literal("▶ " + trim(rel, 44)).withStyle(ChatFormatting.YELLOW));
            }
            this.addRenderableWidget(row);
        }

        int navY = listTop + ROWS_PER_PAGE * 22 + 4;

        Button prev = Button.builder(Component.literal("◀"), b -> {
            if (this.page > 0) { this.page--; this.rebuildWidgets(); }
        }).bounds(cx - 180, navY, 40, 20).build();
        prev.active = this.page > 0;
        this.addRenderableWidget(prev);

        Button next = Button.builder(Component.literal("▶"), b -> {
            if (this.page < totalPages - 1) { this.page++; this.rebuildWidgets(); }
        }).bounds(cx + 140, navY, 40, 20).build();
        next.active = this.page < totalPages - 1;
        this.addRenderableWidget(next);

        this.addRenderableWidget(Button.builder(Component.translatable("ltb.button.browse"), b -> this.browse())
            .bounds(cx - 130, navY, 260, 20).build());

        this.convertButton = Button.builder(Component.translatable("ltb.button.convert"), b -> this.convert())
            .bounds(cx - 130, navY + 30, 260, 20).build();
        this.convertButton.active = this.selected != null;
        this.addRenderableWidget(this.convertButton);

        this.addRenderableWidget(Button.builder(Component.translatable("ltb.button.close"), b -> this.onClose())
            .bounds(cx - 60, navY + 56, 120, 20).build());
    }

    private void select(Path file) {
        this.selected = file;
        this.status = Component.translatable("ltb.status.selected", file.getFileName().toString());
        this.statusColor = WHITE;
        this.rebuildWidgets();
    }

    private void browse() {
        String result;
        try (MemoryStack stack = MemoryStack.stackPush()) {
            // The stack holds one filter pattern; flip sets the limit to 1 so the native call sees
            // exactly that entry. This stack memory is released when the try block ends, after the
            // dialog returns.
            PointerBuffer filters = stack.mallocPointer(1);
            filters.put(stack.UTF8("*.litematic"));
            filters.flip();

            // Open at the schematics folder if it exists, else the game root.
            Path dir = AxiomPaths.schematicsDir();
            String startIn = (Files.isDirectory(dir) ? dir.toString() : AxiomPaths.gameDir().toString()) + File.separator;

            result = TinyFileDialogs.tinyfd_openFileDialog(
                Component.translatable("ltb.dialog.title").getString(), startIn, filters, "Litematica (*.litematic)", false);
        } catch (Throwable t) {
            // No native file dialog available — report it on screen.
            this.status = Component.translatable("ltb.status.dialog_failed");
            this.statusColor = RED;
            return;
        }
        // The dialog returns null when the user cancels, which leaves the current selection and
        // status unchanged.
        if (result != null) {
            this.select(Paths.get(result));
        }
    }

    private void convert() {
        if (this.selected == null) return;
        // The file may have been moved or deleted since it was listed or picked.
        if (!Files.isRegularFile(this.selected)) {
            this.status = Component.translatable("ltb.status.missing", this.selected.getFileName().toString());
            this.statusColor = RED;
            return;
        }
        // Disabled while converting.
        this.convertButton.active = false;
        try {
            LitematicConverter.ConversionResult r = LitematicConverter.convert(this.selected);
            this.status = Component.translatable("ltb.status.success",
                r.output().getFileName().toString(),
                r.sizeX(), r.sizeY(), r.sizeZ(), r.blockCount(), r.paletteSize());
            this.statusColor = GREEN;
        } catch (ConversionException e) {
            this.status = e.toText();
            this.statusColor = RED;
        } catch (Throwable t) {
            // Any other failure is shown on screen.
            this.status = Component.translatable("ltb.status.unexpected", String.valueOf(t));
            this.statusColor = RED;
        } finally {
            // Runs after success or any failure, so the button is never left disabled.
            this.convertButton.active = this.selected != null;
        }
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor extractor, int mouseX, int mouseY, float delta) {
        super.extractRenderState(extractor, mouseX, mouseY, delta);
        int cx = this.width / 2;

        extractor.centeredText(this.font, this.title, cx, 20, WHITE);

        Component dest = Component.translatable("ltb.label.destination", shortPath(AxiomPaths.axiomBlueprintsDir()));
        extractor.centeredText(this.font, dest, cx, 36, GRAY);

        if (this.files.isEmpty()) {
            extractor.centeredText(this.font, Component.translatable("ltb.list.empty1"), cx, 90, GRAY);
            extractor.centeredText(this.font, Component.translatable("ltb.list.empty2"), cx, 104, GRAY);
        }

        extractor.centeredText(this.font, this.status, cx, this.height - 28, this.statusColor);
    }

    @Override
    public void onClose() {
        if (this.minecraft != null) {
            this.minecraft.gui.setScreen(this.parent);
        }
    }

    private String relativeName(Path file) {
        Path dir = AxiomPaths.schematicsDir();
        try {
            // startsWith compares whole path elements, so files picked outside the schematics
            // folder skip relativize and fall back to their bare name below.
            if (file.startsWith(dir)) return dir.relativize(file).toString();
        } catch (Exception ignored) {
        }
        return file.getFileName().toString();
    }

    private static String trim(String s, int max) {
        if (s.length() <= max) return s;
        // For example, a 50-character name with max 46 keeps its first 45 characters plus the
        // ellipsis, giving exactly 46.
        return s.substring(0, max - 1) + "…";
    }

    private static String shortPath(Path p) {
        String s = p.toString();
        // For example, a 100-character path becomes the ellipsis plus its last 59 characters, 60
        // in total, so the end of the path stays visible.
        return s.length() <= 60 ? s : "…" + s.substring(s.length() - 59);
    }

    /** Default keybind for the "open menu" key: B. */
    public static int defaultKey() {
        return GLFW.GLFW_KEY_B;
    }
}
