/*
 * Locates music storage in a Music folder under the world directory, with a shared Public folder
 * and one folder per player. It enforces a per-player size limit by summing file sizes on disk.
 * forServer builds the root, ensureFolders creates the public folder, and hasRoomFor checks an
 * incoming size against the limit.
 */
package com.belnonix.musicdiscmod.storage;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;
import java.util.stream.Stream;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.storage.LevelResource;

public record MusicLibrary(Path root) {
    public static final String MUSIC_FOLDER = "Music";
    public static final String PUBLIC_FOLDER = "Public";
    /**
     * One GiB, which is 1,073,741,824 bytes, per player folder.
     */
    public static final long DEFAULT_PLAYER_QUOTA_BYTES = 1024L * 1024L * 1024L;

    public static MusicLibrary forServer(MinecraftServer server) {
        Path worldRoot = server.getWorldPath(LevelResource.ROOT);
        return new MusicLibrary(worldRoot.resolve(MUSIC_FOLDER));
    }

    public Path publicFolder() {
        return root.resolve(PUBLIC_FOLDER);
    }

    public Path playerFolder(UUID playerId, String playerName) {
        // Appending the UUID keeps apart players whose names turn into the same folder name.
        return root.resolve(SafeNames.folderName(playerName) + "-" + playerId);
    }

    /**
     * Only the public folder is created here.
     */
    public void ensureFolders() {
        try {
            Files.createDirectories(publicFolder());
        } catch (IOException exception) {
            throw new UncheckedIOException("Could not create music library folders", exception);
        }
    }

    public long usedBytes(Path folder) {
        // A folder that does not exist yet counts as empty instead of failing.
        if (!Files.exists(folder)) {
            return 0L;
        }
        // Walks all subfolders, so nested files also count toward the quota.
        try (Stream<Path> stream = Files.walk(folder)) {
            return stream
                    .filter(Files::isRegularFile)
                    .mapToLong(MusicLibrary::fileSize)
                    .sum();
        } catch (IOException exception) {
            throw new UncheckedIOException("Could not measure music library quota", exception);
        }
    }

    public boolean hasRoomFor(Path playerFolder, long incomingBytes) {
        // The limit is inclusive: with 900 MiB used, a 124 MiB upload fits exactly, while 125 MiB
        // does not.
        return usedBytes(playerFolder) + incomingBytes <= DEFAULT_PLAYER_QUOTA_BYTES;
    }

    /**
     * Wraps IOException so it can be thrown inside the stream; it escapes usedBytes as
     * UncheckedIOException instead of reaching that method's catch.
     */
    private static long fileSize(Path path) {
        try {
            return Files.size(path);
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }
}
