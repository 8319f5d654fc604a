/*
 * Runs one conversion in order: read and validate the .litematic file, make sure the Axiom
 * blueprints directory exists, then write the .bp file. It reports the output path together with
 * the structure's size, palette size and count of non-empty cells. Any failure stops the chain
 * with a ConversionException carrying a translation key.
 */
package com.lanlero.ltb.convert;

import com.lanlero.ltb.util.AxiomPaths;

import java.io.IOException;
import java.nio.file.Path;

/**
 * Coordinates a single Litematic → Axiom blueprint conversion.
 */
public final class LitematicConverter {
    private LitematicConverter() {}

    /** Outcome of a conversion. */
    public record ConversionResult(
        Path output,
        int sizeX, int sizeY, int sizeZ,
        int paletteSize,
        int blockCount
    ) {}

    public static ConversionResult convert(Path litematicFile) throws ConversionException {
        // Reading comes first, so an invalid file fails before any directory is created.
        LitematicReader.LoadedStructure structure = LitematicReader.read(litematicFile);

        Path destDir;
        try {
            destDir = AxiomPaths.ensureAxiomBlueprintsDir();
        } catch (IOException e) {
            // A failure creating the directory is reported under its own create_dir key, separate
            // from read and write errors.
            throw new ConversionException(e, "ltb.error.create_dir", e.getMessage());
        }

        Path output = AxiomBlueprintWriter.write(structure, destDir);

        return new ConversionResult(
            output,
            structure.sizeX, structure.sizeY, structure.sizeZ,
            structure.palette.size(),
            AxiomBlueprintWriter.hasContent(structure) ? countNonEmpty(structure) : 0
        );
    }

    private static int countNonEmpty(LitematicReader.LoadedStructure s) {
        int count = 0;
        boolean[] empty = new boolean[s.palette.size()];
        for (int i = 0; i < s.palette.size(); i++) {
            String name = s.palette.get(i).getStringOr("Name", "");
            empty[i] = name == null || name.isEmpty()
                || name.equals("minecraft:air") || name.equals("minecraft:structure_void");
        }
        for (int idx : s.indices) if (!empty[idx]) count++;
        return count;
    }
}
