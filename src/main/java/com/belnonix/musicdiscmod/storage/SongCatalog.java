/*
 * Stores uploaded songs on disk and answers queries about them. Each song gets its own folder
 * under its owner's player folder, holding the converted Ogg file and a properties record named
 * after the song id. Every lookup re-walks the whole library tree and parses each record through
 * readMetadata, so nothing is cached and records that fail to parse are skipped. Listing filters
 * by visibility and ownership, rename rewrites the record with a new title, and delete removes the
 * song's whole folder after checking ownership or permission level.
 */
package com.belnonix.musicdiscmod.storage;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Properties;
import java.util.UUID;
import java.util.function.IntConsumer;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class SongCatalog {
    /**
     * Any file under the library root ending in this suffix is treated as a song record when
     * walking.
     */
    private static final String METADATA_EXTENSION = ".properties";

    private SongCatalog() {
    }

    /**
     * Convenience overload taking the owner from the player, with mono falloff off, volume 1.0 and
     * a progress callback that does nothing.
     */
    public static SongMetadata saveUploadedSong(
            MinecraftServer server,
            ServerPlayer owner,
            Path sourceFile,
            String originalFileName,
            boolean privatePlayableSong
    ) {
        return saveUploadedSong(server, owner.getUUID(), owner.getGameProfile().getName(), sourceFile, originalFileName, privatePlayableSong, false, 1.0F, ignored -> {
        });
    }

    public static SongMetadata saveUploadedSong(
            MinecraftServer server,
            UUID ownerId,
            String ownerName,
            Path sourceFile,
            String originalFileName,
            boolean privatePlayableSong,
            boolean monoSoundFalloff
    ) {
        return saveUploadedSong(server, ownerId, ownerName, sourceFile, originalFileName, privatePlayableSong, monoSoundFalloff, 1.0F, ignored -> {
        });
    }

    public static SongMetadata saveUploadedSong(
            MinecraftServer server,
            UUID ownerId,
            String ownerName,
            Path sourceFile,
            String originalFileName,
            boolean privatePlayableSong,
            boolean monoSoundFalloff,
            IntConsumer conversionProgress
    ) {
        return saveUploadedSong(server, ownerId, ownerName, sourceFile, originalFileName, privatePlayableSong, monoSoundFalloff, 1.0F, conversionProgress);
    }

    /**
     * The song id names both the song folder and its record file, so later operations can work
     * from the record's path alone.
     */
    public static SongMetadata saveUploadedSong(
            MinecraftServer server,
            UUID ownerId,
            String ownerName,
            Path sourceFile,
            String originalFileName,
            boolean privatePlayableSong,
            boolean monoSoundFalloff,
            float defaultVolume,
            IntConsumer conversionProgress
    ) {
        MusicLibrary library = MusicLibrary.forServer(server);
        library.ensureFolders();

        UUID id = UUID.randomUUID();
        Path playerFolder = library.playerFolder(ownerId, ownerName);
        Path songFolder = playerFolder.resolve(id.toString());

        try {
            Files.createDirectories(songFolder);

            String songName = SafeNames.songFileName(originalFileName);
            String baseName = stripExtension(songName);
            // The path returned by the converter, not the upload path, is what gets stored in the
            // record.
            Path targetOgg = AudioConverter.convertToMinecraftOgg(sourceFile, songFolder, baseName, server.getFile("vaocorpmusicdiscs/ffmpeg"), monoSoundFalloff, conversionProgress);
            // 185 seconds is used as the length when the Ogg duration cannot be read.
            double lengthSeconds = OggVorbisDuration.readSeconds(targetOgg).orElse(185.0D);

            SongMetadata metadata = new SongMetadata(
                    id,
                    ownerId,
                    ownerName,
                    baseName,
                    targetOgg,
                    Files.size(targetOgg),
                    lengthSeconds,
                    privatePlayableSong ? SongVisibility.PRIVATE : SongVisibility.PUBLIC,
                    monoSoundFalloff,
                    Math.max(0.0F, Math.min(2.0F, defaultVolume))
            );
            writeMetadata(songFolder.resolve(id + METADATA_EXTENSION), metadata);
            return metadata;
        } catch (IOException exception) {
            // I/O failures reach the caller unchecked, so this method never returns null.
            throw new UncheckedIOException("Could not save uploaded song", exception);
        }
    }

    /**
     * Private songs are kept only for their owner, and the result is ordered by title ignoring
     * case; the sort is stable, so titles differing only in case keep walk order.
     */
    public static List<SongMetadata> listVisibleSongs(MinecraftServer server, ServerPlayer viewer) {
        MusicLibrary library = MusicLibrary.forServer(server);
        library.ensureFolders();

        List<SongMetadata> songs = new ArrayList<>();
        // Every record under the root is read, including other players' private songs, before
        // filtering.
        collectSongs(library.root(), songs);
        return songs.stream()
                .filter(song -> song.visibility() == SongVisibility.PUBLIC || song.ownerId().equals(viewer.getUUID()))
                .sorted((left, right) -> left.title().compareToIgnoreCase(right.title()))
                .toList();
    }

    /**
     * Returns null rather than throwing when the id is unknown or the song is hidden from this
     * player.
     */
    public static SongMetadata findBurnableSong(MinecraftServer server, ServerPlayer player, UUID songId) {
        return listVisibleSongs(server, player).stream()
                .filter(song -> song.id().equals(songId))
                .filter(song -> song.canBurn(player.getUUID()))
                .findFirst()
                .orElse(null);
    }

    public static SongMetadata findVisibleSong(MinecraftServer server, ServerPlayer player, UUID songId) {
        return listVisibleSongs(server, player).stream()
                .filter(song -> song.id().equals(songId))
                .findFirst()
                .orElse(null);
    }

    /**
     * Unlike the player lookups this ignores visibility, returning any stored song with the id, or
     * null.
     */
    public static SongMetadata findPlayableSong(MinecraftServer server, UUID songId) {
        MusicLibrary library = MusicLibrary.forServer(server);
        library.ensureFolders();

        return collectSongs(library.root()).stream()
                .filter(song -> song.id().equals(songId))
                .findFirst()
                .orElse(null);
    }

    public static boolean renameSong(MinecraftServer server, ServerPlayer player, UUID songId, String title) {
        // The title is cleaned before lookup, so a blank result rejects the rename without
        // touching disk.
        String newTitle = cleanTitle(title);
        if (newTitle.isBlank()) {
            return false;
        }

        SongFile songFile = findSongFile(server, songId);
        if (songFile == null) {
            return false;
        }

        if (!canManage(player, songFile.metadata())) {
            return false;
        }

        // Only the title changes; file path, size, length, visibility, mono flag and volume are
        // carried over from the stored record.
        SongMetadata updated = new SongMetadata(
                songFile.metadata().id(),
                songFile.metadata().ownerId(),
                songFile.metadata().ownerName(),
                newTitle,
                songFile.metadata().file(),
                songFile.metadata().sizeBytes(),
                songFile.metadata().lengthSeconds(),
                songFile.metadata().visibility(),
                songFile.metadata().monoSound(),
                songFile.metadata().defaultVolume()
        );

        try {
            writeMetadata(songFile.metadataPath(), updated);
            return true;
        } catch (IOException exception) {
            throw new UncheckedIOException("Could not rename uploaded song", exception);
        }
    }

    /**
     * Returns false for an unknown id, a player who may not manage the song, or a record folder
     * outside the library root.
     */
    public static boolean deleteSong(MinecraftServer server, ServerPlayer player, UUID songId) {
        SongFile songFile = findSongFile(server, songId);
        if (songFile == null || !canManage(player, songFile.metadata())) {
            return false;
        }

        MusicLibrary library = MusicLibrary.forServer(server);
        Path songFolder = songFile.metadataPath().getParent();
        // Both paths are normalised so the prefix test compares folders without dot segments.
        if (songFolder == null || !songFolder.normalize().startsWith(library.root().normalize())) {
            return false;
        }

        try (var paths = Files.walk(songFolder)) {
            // Delete children before their parent directories
            paths.sorted(Comparator.reverseOrder())
                    .forEach(path -> {
                        try {
                            Files.deleteIfExists(path);
                        } catch (IOException exception) {
                            // A failed deletion ends the walk with this unchecked exception, which
                            // passes the catch below, and files already removed stay gone.
                            throw new UncheckedIOException(exception);
                        }
                    });
            return true;
        } catch (IOException exception) {
            throw new UncheckedIOException("Could not delete uploaded song", exception);
        }
    }

    /**
     * Records that fail to parse come back null from readMetadata and are dropped here, so one bad
     * file does not hide the rest.
     */
    private static void collectSongs(Path root, List<SongMetadata> songs) {
        if (!Files.exists(root)) {
            return;
        }

        try (var paths = Files.walk(root)) {
            paths.filter(path -> path.getFileName().toString().endsWith(METADATA_EXTENSION))
                    .map(SongCatalog::readMetadata)
                    .forEach(metadata -> {
                        if (metadata != null) {
                            songs.add(metadata);
                        }
                    });
        } catch (IOException exception) {
            throw new UncheckedIOException("Could not list uploaded songs", exception);
        }
    }

    private static List<SongMetadata> collectSongs(Path root) {
        List<SongMetadata> songs = new ArrayList<>();
        collectSongs(root, songs);
        return songs;
    }

    /**
     * Keeps the record path with its parsed metadata so callers can rewrite or delete beside it;
     * with duplicate ids the first in walk order wins.
     */
    private static SongFile findSongFile(MinecraftServer server, UUID songId) {
        MusicLibrary library = MusicLibrary.forServer(server);
        library.ensureFolders();

        if (!Files.exists(library.root())) {
            return null;
        }

        try (var paths = Files.walk(library.root())) {
            return paths.filter(path -> path.getFileName().toString().endsWith(METADATA_EXTENSION))
                    .map(path -> new SongFile(path, readMetadata(path)))
                    .filter(songFile -> songFile.metadata() != null)
                    .filter(songFile -> songFile.metadata().id().equals(songId))
                    .findFirst()
                    .orElse(null);
        } catch (IOException exception) {
            throw new UncheckedIOException("Could not find uploaded song", exception);
        }
    }

    private static boolean canManage(ServerPlayer player, SongMetadata metadata) {
        // Owners may always manage their songs; anyone else needs a permission level of at least
        // 2.
        return metadata.ownerId().equals(player.getUUID()) || player.hasPermissions(2);
    }

    private static String cleanTitle(String title) {
        StringBuilder clean = new StringBuilder();
        // The 80-character cap counts kept characters and trimming comes afterwards, so '  Song\n'
        // becomes 'Song' and a result may fall under 80.
        for (int i = 0; i < title.length() && clean.length() < 80; i++) {
            char character = title.charAt(i);
            if (!Character.isISOControl(character)) {
                clean.append(character);
            }
        }
        return clean.toString().trim();
    }

    private static void writeMetadata(Path metadataFile, SongMetadata metadata) throws IOException {
        Properties properties = new Properties();
        properties.setProperty("id", metadata.id().toString());
        properties.setProperty("ownerId", metadata.ownerId().toString());
        properties.setProperty("ownerName", metadata.ownerName());
        properties.setProperty("title", metadata.title());
        properties.setProperty("file", metadata.file().toString());
        properties.setProperty("sizeBytes", Long.toString(metadata.sizeBytes()));
        properties.setProperty("lengthSeconds", Double.toString(metadata.lengthSeconds()));
        properties.setProperty("visibility", metadata.visibility().name());
        properties.setProperty("monoSound", Boolean.toString(metadata.monoSound()));
        properties.setProperty("defaultVolume", Float.toString(metadata.defaultVolume()));

        // Opening with default options creates or truncates the file, which is how a rename
        // replaces the old record.
        try (OutputStream output = Files.newOutputStream(metadataFile)) {
            properties.store(output, "VaoCorpMusicDiscs song metadata");
        }
    }

    /**
     * A malformed UUID, number or visibility name throws IllegalArgumentException, and a missing
     * file or id key NullPointerException; the record then reads as null. Other missing fields get
     * defaults.
     */
    private static SongMetadata readMetadata(Path metadataFile) {
        Properties properties = new Properties();
        try (InputStream input = Files.newInputStream(metadataFile)) {
            properties.load(input);
            // The audio sits beside its record, so a moved world still finds it.
            Path file = metadataFile.resolveSibling(Path.of(properties.getProperty("file")).getFileName());
            double lengthSeconds = parseLengthSeconds(properties.getProperty("lengthSeconds"), file);
            return new SongMetadata(
                    UUID.fromString(properties.getProperty("id")),
                    UUID.fromString(properties.getProperty("ownerId")),
                    properties.getProperty("ownerName", "Unknown"),
                    properties.getProperty("title", "Untitled"),
                    file,
                    Long.parseLong(properties.getProperty("sizeBytes", "0")),
                    lengthSeconds,
                    SongVisibility.valueOf(properties.getProperty("visibility", SongVisibility.PUBLIC.name())),
                    Boolean.parseBoolean(properties.getProperty("monoSound", "false")),
                    Math.max(0.0F, Math.min(2.0F, Float.parseFloat(properties.getProperty("defaultVolume", "1.0"))))
            );
        } catch (IOException | IllegalArgumentException | NullPointerException ignored) {
            return null;
        }
    }

    private static String stripExtension(String fileName) {
        int dot = fileName.lastIndexOf('.');
        // A dot at index 0 is not treated as an extension, so '.ogg' stays whole while
        // 'my.song.mp3' becomes 'my.song'.
        return dot > 0 ? fileName.substring(0, dot) : fileName;
    }

    /**
     * A stored positive length is trusted; a missing, unparsable, zero or negative value falls
     * back to reading the Ogg file, then to 185 seconds.
     */
    private static double parseLengthSeconds(String value, Path file) {
        if (value != null) {
            try {
                double parsed = Double.parseDouble(value);
                if (parsed > 0.0D) {
                    return parsed;
                }
            } catch (NumberFormatException ignored) {
            }
        }

        return OggVorbisDuration.readSeconds(file).orElse(185.0D);
    }

    private record SongFile(Path metadataPath, SongMetadata metadata) {
    }
}
