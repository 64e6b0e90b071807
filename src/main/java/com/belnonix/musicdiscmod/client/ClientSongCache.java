/*
 * Assembles an uploaded song sent by the server as start, chunk and finish payloads. The bytes
 * collect in a <uuid>.ogg.part file under the game directory's vaocorpmusicdiscs/cache folder.
 * Finish renames it to <uuid>.ogg only when the received byte count matches the announced total,
 * and then notifies playback and the disc writer screen. DOWNLOADS holds in-progress transfers
 * keyed by song id. find() sees only finished files.
 */
package com.belnonix.musicdiscmod.client;

import com.belnonix.musicdiscmod.MusicDiscMod;
import com.belnonix.musicdiscmod.network.SongAudioChunkPayload;
import com.belnonix.musicdiscmod.network.SongAudioFinishPayload;
import com.belnonix.musicdiscmod.network.SongAudioStartPayload;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.client.Minecraft;

public final class ClientSongCache {
    /**
     * One entry per song id; a second begin for the same id replaces the entry and truncates its
     * temp file.
     */
    private static final Map<UUID, Download> DOWNLOADS = new HashMap<>();

    private ClientSongCache() {
    }

    public static void begin(SongAudioStartPayload payload) {
        try {
            Path temp = tempPathFor(payload.songId());
            Files.createDirectories(temp.getParent());
            // Deleting first lets createFile succeed and ensures that a partial file from an
            // earlier attempt starts empty.
            Files.deleteIfExists(temp);
            Files.createFile(temp);
            DOWNLOADS.put(payload.songId(), new Download(temp, payload.totalBytes(), 0));
            MusicDiscMod.LOGGER.info("Started caching uploaded song '{}' ({}) from server ({} bytes)",
                    payload.title(), payload.songId(), payload.totalBytes());
        } catch (IOException exception) {
            MusicDiscMod.LOGGER.warn("Could not start cache for uploaded song {}", payload.songId(), exception);
            // No entry is added on failure, so the chunks that follow for this song are ignored.
            throw new UncheckedIOException("Could not start song audio cache", exception);
        }
    }

    public static void append(SongAudioChunkPayload payload) {
        Download download = DOWNLOADS.get(payload.songId());
        // Chunks for a song with no active download are dropped, e.g. after a failed write removed
        // the entry; the later finish is then ignored too.
        if (download == null) {
            return;
        }

        try {
            // APPEND without CREATE: if the temp file has vanished, the write fails and the
            // download is abandoned.
            Files.write(download.tempPath(), payload.bytes(), StandardOpenOption.APPEND);
            // Counts the bytes written, e.g. three 32768-byte chunks plus one 1696-byte chunk sum
            // to an announced 100000.
            download.addBytes(payload.bytes().length);
        } catch (IOException exception) {
            DOWNLOADS.remove(payload.songId());
            MusicDiscMod.LOGGER.warn("Could not write cache chunk for uploaded song {}", payload.songId(), exception);
            throw new UncheckedIOException("Could not write song audio cache", exception);
        }
    }

    public static void finish(SongAudioFinishPayload payload) {
        // Removing up front means each download is finished at most once; a repeated finish
        // payload does nothing.
        Download download = DOWNLOADS.remove(payload.songId());
        if (download == null) {
            return;
        }

        try {
            Path finalPath = pathFor(payload.songId());
            Files.createDirectories(finalPath.getParent());
            // Requires exact equality: 99000 received out of an announced 100000, or any
            // overshoot, deletes the partial file.
            if (download.receivedBytes() == download.totalBytes()) {
                // Overwrites any copy already cached for this id.
                Files.move(download.tempPath(), finalPath, StandardCopyOption.REPLACE_EXISTING);
                MusicDiscMod.LOGGER.info("Finished caching uploaded song {} at {}", payload.songId(), finalPath);
                // Listeners are told only after the file is in place, so find() succeeds for them.
                ClientJukeboxPlayback.onAudioCached(payload.songId());
                DiscWriterScreen.handleAudioCached(payload.songId());
            } else {
                MusicDiscMod.LOGGER.warn("Discarding incomplete uploaded song cache for {}: received {} of {} bytes",
                        payload.songId(), download.receivedBytes(), download.totalBytes());
                Files.deleteIfExists(download.tempPath());
            }
        } catch (IOException exception) {
            MusicDiscMod.LOGGER.warn("Could not finish cache for uploaded song {}", payload.songId(), exception);
            // The entry is already removed at this point, so a failed move may leave the .part
            // file behind without any tracking.
            throw new UncheckedIOException("Could not finish song audio cache", exception);
        }
    }

    public static Optional<Path> find(UUID songId) {
        Path path = pathFor(songId);
        // Only a completed regular file counts; an in-progress .part file is never returned.
        return Files.isRegularFile(path) ? Optional.of(path) : Optional.empty();
    }

    private static Path pathFor(UUID songId) {
        return Minecraft.getInstance().gameDirectory.toPath()
                .resolve("vaocorpmusicdiscs")
                .resolve("cache")
                .resolve(songId + ".ogg");
    }

    private static Path tempPathFor(UUID songId) {
        return Minecraft.getInstance().gameDirectory.toPath()
                .resolve("vaocorpmusicdiscs")
                .resolve("cache")
                .resolve(songId + ".ogg.part");
    }

    /**
     * Tracks one transfer: the fixed temp path and announced size, plus a running count of
     * received bytes.
     */
    private static final class Download {
        private final Path tempPath;
        private final long totalBytes;
        private long receivedBytes;

        private Download(Path tempPath, long totalBytes, long receivedBytes) {
            this.tempPath = tempPath;
            this.totalBytes = totalBytes;
            this.receivedBytes = receivedBytes;
        }

        Path tempPath() {
            return tempPath;
        }

        long totalBytes() {
            return totalBytes;
        }

        long receivedBytes() {
            return receivedBytes;
        }

        void addBytes(int bytes) {
            this.receivedBytes += bytes;
        }
    }
}
