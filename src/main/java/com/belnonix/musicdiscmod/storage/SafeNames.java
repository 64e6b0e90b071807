/*
 * Turns user-supplied names into file-system-friendly ones by decomposing Unicode and replacing
 * characters outside a small ASCII set with underscores.
 */
package com.belnonix.musicdiscmod.storage;

import java.text.Normalizer;
import java.util.Locale;

public final class SafeNames {
    private SafeNames() {
    }

    public static String folderName(String name) {
        String normalized = Normalizer.normalize(name, Normalizer.Form.NFKD);
        // 'Café Mix' becomes 'cafe__mix': the split-off accent and the space each become
        // underscores.
        String clean = normalized.replaceAll("[^A-Za-z0-9_.-]", "_").toLowerCase(Locale.ROOT);
        return clean.isBlank() ? "player" : clean;
    }

    public static String songFileName(String name) {
        String normalized = Normalizer.normalize(name, Normalizer.Form.NFKD);
        String clean = normalized.replaceAll("[^A-Za-z0-9_. -]", "_").trim();
        return clean.isBlank() ? "song.ogg" : clean;
    }
}
