// Stand-in for NeoForge 21.1: the loader's well-known paths (only the game directory).
package net.neoforged.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    GAMEDIR;

    private Path path;

    /** The game directory the launcher set, or the working directory before that. */
    public Path get() {
        return path != null ? path : Path.of("").toAbsolutePath();
    }

    /** Host: set by StandInLauncher at start. */
    public void set(Path path) {
        this.path = path.toAbsolutePath().normalize();
    }
}
