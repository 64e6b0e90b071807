/*
 * Classifies upload file names by their final extension, ignoring case: whether the input format
 * is accepted, and whether it already has the ogg extension Minecraft plays.
 */
package com.belnonix.musicdiscmod.storage;

import java.util.Locale;
import java.util.Set;

public final class SupportedAudio {
    public static final String MINECRAFT_TARGET_EXTENSION = "ogg";
    public static final String MINECRAFT_TARGET_CODEC = "libvorbis";

    public static final Set<String> INPUT_EXTENSIONS = Set.of(
            "ogg",
            "oga",
            "mp3",
            "wav",
            "flac",
            "m4a",
            "aac",
            "opus",
            "wma",
            "aiff",
            "aif",
            "webm"
    );

    private SupportedAudio() {
    }

    public static boolean isSupported(String fileName) {
        int dot = fileName.lastIndexOf('.');
        // Names with no dot or ending in a dot have no extension; 'Track.MP3' checks 'mp3' and
        // 'mix.tar.ogg' checks only 'ogg'.
        if (dot < 0 || dot == fileName.length() - 1) {
            return false;
        }

        String extension = fileName.substring(dot + 1).toLowerCase(Locale.ROOT);
        return INPUT_EXTENSIONS.contains(extension);
    }

    /**
     * Matches only 'ogg', so an '.oga' file is accepted as input but not treated as ready.
     */
    public static boolean alreadyMinecraftReady(String fileName) {
        int dot = fileName.lastIndexOf('.');
        if (dot < 0 || dot == fileName.length() - 1) {
            return false;
        }

        String extension = fileName.substring(dot + 1).toLowerCase(Locale.ROOT);
        return MINECRAFT_TARGET_EXTENSION.equals(extension);
    }
}
