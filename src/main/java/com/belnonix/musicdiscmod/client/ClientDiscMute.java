/*
 * Holds the client's mute flag; muting also stops every uploaded track that is playing, while
 * unmuting only clears the flag.
 */
package com.belnonix.musicdiscmod.client;

public final class ClientDiscMute {
    private static boolean muted;

    private ClientDiscMute() {
    }

    public static boolean isMuted() {
        return muted;
    }

    public static void setMuted(boolean muted) {
        ClientDiscMute.muted = muted;
        if (muted) {
            ClientJukeboxPlayback.stopAllUploaded();
        }
    }
}
