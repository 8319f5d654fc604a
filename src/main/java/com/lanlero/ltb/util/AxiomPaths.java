package com.lanlero.ltb.util;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

/** Central place for the folder layout this mod expects. */
public final class AxiomPaths {

    private AxiomPaths() {}

    /** The game directory. */
    public static Path gameDir() {
        // Read on every call, so the derived folders always follow the loader's current game
        // directory.
        return FabricLoader.getInstance().getGameDir();
    }

    /** Where you put your .litematic files. */
    public static Path schematicsDir() {
        return gameDir().resolve("schematics");
    }

    /** Where Axiom loads blueprints from: {@code <gameDir>/config/axiom/blueprints/}. */
    public static Path axiomBlueprintsDir() {
        return gameDir().resolve("config").resolve("axiom").resolve("blueprints");
    }

    /** Create the Axiom blueprint folder if it doesn't exist yet. */
    public static Path ensureAxiomBlueprintsDir() throws IOException {
        Path dir = axiomBlueprintsDir();
        // Does nothing if the folder already exists, but throws if a regular file occupies that
        // path.
        Files.createDirectories(dir);
        return dir;
    }
}
