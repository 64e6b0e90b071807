/*
 * Keeps the client's latest song list snapshot, starting empty; replace copies the incoming list
 * so later changes to it do not leak in.
 */
package com.belnonix.musicdiscmod.client;

import com.belnonix.musicdiscmod.network.SongListPayload;

import java.util.ArrayList;
import java.util.List;

public final class ClientSongList {
    private static List<SongListPayload.Entry> songs = List.of();

    private ClientSongList() {
    }

    public static void replace(List<SongListPayload.Entry> newSongs) {
        songs = new ArrayList<>(newSongs);
    }

    public static List<SongListPayload.Entry> songs() {
        // Returns the stored list itself, not a copy.
        return songs;
    }
}
