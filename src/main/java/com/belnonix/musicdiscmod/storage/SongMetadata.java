/*
 * Immutable description of one stored song, written to and read back from its properties record by
 * the song catalog.
 */
package com.belnonix.musicdiscmod.storage;

import java.nio.file.Path;
import java.util.UUID;

public record SongMetadata(
        UUID id,
        UUID ownerId,
        String ownerName,
        String title,
        Path file,
        long sizeBytes,
        double lengthSeconds,
        SongVisibility visibility,
        boolean monoSound,
        float defaultVolume
) {
    /**
     * Public songs pass for anyone, private ones only for their owner.
     */
    public boolean canBurn(UUID playerId) {
        return visibility == SongVisibility.PUBLIC || ownerId.equals(playerId);
    }
}
