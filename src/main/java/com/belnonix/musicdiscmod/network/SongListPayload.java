/*
 * Builds and serializes the list of song entries for the song_list payload. The of factories look
 * up the server's MusicLibrary and turn each SongMetadata into an Entry. Each Entry holds a
 * library-relative path, a private flag and a canManage flag for the viewer. The codec writes an
 * int count followed by each entry's seven fields, and read rebuilds the list in the same order.
 */
package com.belnonix.musicdiscmod.network;

import com.belnonix.musicdiscmod.storage.MusicLibrary;
import com.belnonix.musicdiscmod.storage.SongMetadata;
import com.belnonix.musicdiscmod.storage.SongVisibility;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;

public record SongListPayload(List<SongListPayload.Entry> songs) implements CustomPacketPayload {
    public static final Type<SongListPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("vaocorpmusicdiscs", "song_list"));
    public static final StreamCodec<RegistryFriendlyByteBuf, SongListPayload> STREAM_CODEC = StreamCodec.ofMember(
            SongListPayload::write,
            SongListPayload::read
    );

    /**
     * Overload without a viewer: the null viewer and the false flag make canManage false for every
     * entry.
     */
    public static SongListPayload of(MinecraftServer server, List<SongMetadata> songs) {
        return of(server, songs, null, false);
    }

    public static SongListPayload of(MinecraftServer server, List<SongMetadata> songs, UUID viewerId, boolean viewerCanManageAll) {
        MusicLibrary library = MusicLibrary.forServer(server);
        // The library is looked up once and shared by each Entry.of call. Stream.toList yields a
        // list that cannot be modified.
        return new SongListPayload(songs.stream().map(song -> Entry.of(library, song, viewerId, viewerCanManageAll)).toList());
    }

    @Override
    public Type<SongListPayload> type() {
        return TYPE;
    }

    private void write(RegistryFriendlyByteBuf buffer) {
        // A fixed four-byte count comes before the entries, and read loops exactly that many
        // times. The per-entry fields below must therefore stay in lockstep with read.
        buffer.writeInt(songs.size());
        for (Entry song : songs) {
            buffer.writeUUID(song.id());
            buffer.writeUtf(song.title());
            buffer.writeUtf(song.ownerName());
            buffer.writeUtf(song.relativePath());
            buffer.writeBoolean(song.privateSong());
            buffer.writeBoolean(song.canManage());
            buffer.writeFloat(song.defaultVolume());
        }
    }

    private static SongListPayload read(RegistryFriendlyByteBuf buffer) {
        int count = buffer.readInt();
        // The decoded list is a mutable ArrayList, unlike the list built by the of factories.
        List<Entry> songs = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            songs.add(new Entry(
                    buffer.readUUID(),
                    buffer.readUtf(),
                    buffer.readUtf(),
                    buffer.readUtf(),
                    buffer.readBoolean(),
                    buffer.readBoolean(),
                    buffer.readFloat()
            ));
        }
        return new SongListPayload(songs);
    }

    /**
     * One song row: id, title, owner name, a relative path with forward slashes, a private flag,
     * whether the viewer may manage the song, and its default volume.
     */
    public record Entry(UUID id, String title, String ownerName, String relativePath, boolean privateSong, boolean canManage, float defaultVolume) {
        static Entry of(MusicLibrary library, SongMetadata metadata, UUID viewerId, boolean viewerCanManageAll) {
            String relativePath;
            try {
                // Path.relativize gives the file's path under the library root. For example, root
                // music and file music/owner/track.ogg yield owner/track.ogg. Backslashes are
                // replaced with forward slashes so a Windows path has the same form on every
                // client.
                relativePath = library.root().relativize(metadata.file()).toString().replace('\\', '/');
            } catch (IllegalArgumentException exception) {
                // relativize throws IllegalArgumentException when the two paths cannot be related,
                // for example when one is absolute and the other is relative. The fallback then
                // builds ownerName/title.ogg from the metadata.
                relativePath = metadata.ownerName() + "/" + metadata.title() + ".ogg";
            }
            // && binds tighter than ||, so this reads as manage-all OR (viewer present AND viewer
            // owns the song). A null viewer can manage a song only through the manage-all flag.
            boolean canManage = viewerCanManageAll || viewerId != null && metadata.ownerId().equals(viewerId);
            return new Entry(
                    metadata.id(),
                    metadata.title(),
                    metadata.ownerName(),
                    relativePath,
                    metadata.visibility() == SongVisibility.PRIVATE,
                    canManage,
                    metadata.defaultVolume()
            );
        }
    }
}
