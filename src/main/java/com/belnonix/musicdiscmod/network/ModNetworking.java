/*
 * Registers the mod's client/server payloads and implements the server-side handlers, while
 * client-bound payloads are forwarded straight to client classes. A song upload arrives as a
 * start, a run of chunks and a finish. Between those calls a shared concurrent map holds an
 * UploadSession keyed by upload id; chunks are appended to a temp file, and the finish step hands
 * that file to SongCatalog on a background task. Disc Writer edits first require that the player
 * has that writer's menu open, then rewrite slot 0 of its block entity. Upload status and song
 * audio are sent through server.execute whenever the work runs off the server thread.
 */
package com.belnonix.musicdiscmod.network;

import com.belnonix.musicdiscmod.ModDiagnosticLog;
import com.belnonix.musicdiscmod.MusicDiscMod;
import com.belnonix.musicdiscmod.client.ClientJukeboxPlayback;
import com.belnonix.musicdiscmod.client.ClientSongCache;
import com.belnonix.musicdiscmod.client.ClientSongList;
import com.belnonix.musicdiscmod.client.DiscWriterScreen;
import com.belnonix.musicdiscmod.content.BurnedDiscData;
import com.belnonix.musicdiscmod.content.DiscSongData;
import com.belnonix.musicdiscmod.content.DiscWriterBlockEntity;
import com.belnonix.musicdiscmod.content.DiscWriterMenu;
import com.belnonix.musicdiscmod.content.JukeboxPlaybackEvents;
import com.belnonix.musicdiscmod.content.ModItems;
import com.belnonix.musicdiscmod.content.ModSounds;
import com.belnonix.musicdiscmod.storage.MusicLibrary;
import com.belnonix.musicdiscmod.storage.SongCatalog;
import com.belnonix.musicdiscmod.storage.SongMetadata;
import com.belnonix.musicdiscmod.storage.SupportedAudio;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.HandlerThread;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * Stateless apart from UPLOADS; every member is static and the constructor is private, so the
 * class is never instantiated.
 */
public final class ModNetworking {
    /**
     * In-progress uploads keyed by the client-supplied upload id. Entries are added by
     * handleUploadStart and leave only through handleUploadFinish or a failed chunk write.
     * Starting again with the same id replaces the earlier session.
     */
    private static final Map<UUID, UploadSession> UPLOADS = new ConcurrentHashMap<>();

    private ModNetworking() {
    }

    /**
     * Both registrars use version "1". playToServer handlers below run on the server with the
     * sending player in the context; playToClient handlers only pass the payload on to client-side
     * classes.
     */
    public static void register(RegisterPayloadHandlersEvent event) {
        // Upload payloads are handled on the network thread so large transfers do not stall the server tick.
        PayloadRegistrar uploadRegistrar = event.registrar("1").executesOn(HandlerThread.NETWORK);
        uploadRegistrar.playToServer(UploadStartPayload.TYPE, UploadStartPayload.STREAM_CODEC, ModNetworking::handleUploadStart);
        uploadRegistrar.playToServer(UploadChunkPayload.TYPE, UploadChunkPayload.STREAM_CODEC, ModNetworking::handleUploadChunk);
        uploadRegistrar.playToServer(UploadFinishPayload.TYPE, UploadFinishPayload.STREAM_CODEC, ModNetworking::handleUploadFinish);

        // No executesOn call here, so these handlers run on the registrar's default thread rather
        // than the network thread used for uploads.
        PayloadRegistrar registrar = event.registrar("1");
        registrar.playToServer(RequestSongListPayload.TYPE, RequestSongListPayload.STREAM_CODEC, ModNetworking::handleRequestSongList);
        registrar.playToServer(RequestUploadStatusPayload.TYPE, RequestUploadStatusPayload.STREAM_CODEC, ModNetworking::handleRequestUploadStatus);
        registrar.playToServer(RequestSongAudioPayload.TYPE, RequestSongAudioPayload.STREAM_CODEC, ModNetworking::handleRequestSongAudio);
        registrar.playToServer(BurnDiscPayload.TYPE, BurnDiscPayload.STREAM_CODEC, ModNetworking::handleBurnDisc);
        registrar.playToServer(EditDiscStackPayload.TYPE, EditDiscStackPayload.STREAM_CODEC, ModNetworking::handleEditDiscStack);
        registrar.playToServer(SetDiscColorPayload.TYPE, SetDiscColorPayload.STREAM_CODEC, ModNetworking::handleSetDiscColor);
        registrar.playToServer(SetDiscVolumePayload.TYPE, SetDiscVolumePayload.STREAM_CODEC, ModNetworking::handleSetDiscVolume);
        registrar.playToServer(SetDiscAttenuationPayload.TYPE, SetDiscAttenuationPayload.STREAM_CODEC, ModNetworking::handleSetDiscAttenuation);
        registrar.playToServer(SetDiscSoundSourcePayload.TYPE, SetDiscSoundSourcePayload.STREAM_CODEC, ModNetworking::handleSetDiscSoundSource);
        registrar.playToServer(RenameSongPayload.TYPE, RenameSongPayload.STREAM_CODEC, ModNetworking::handleRenameSong);
        registrar.playToServer(DeleteSongPayload.TYPE, DeleteSongPayload.STREAM_CODEC, ModNetworking::handleDeleteSong);
        registrar.playToServer(UtilityItemPayload.TYPE, UtilityItemPayload.STREAM_CODEC, ModNetworking::handleUtilityItem);
        registrar.playToServer(ObservedJukeboxCenterPayload.TYPE, ObservedJukeboxCenterPayload.STREAM_CODEC, ModNetworking::handleObservedJukeboxCenter);

        registrar.playToClient(SongListPayload.TYPE, SongListPayload.STREAM_CODEC, (payload, context) -> ClientSongList.replace(payload.songs()));
        registrar.playToClient(UploadStatusPayload.TYPE, UploadStatusPayload.STREAM_CODEC, (payload, context) -> DiscWriterScreen.handleUploadStatus(payload));
        // Song audio arrives as start, chunks and finish, in the same order sendSongAudio queues
        // them.
        registrar.playToClient(SongAudioStartPayload.TYPE, SongAudioStartPayload.STREAM_CODEC, (payload, context) -> ClientSongCache.begin(payload));
        registrar.playToClient(SongAudioChunkPayload.TYPE, SongAudioChunkPayload.STREAM_CODEC, (payload, context) -> ClientSongCache.append(payload));
        registrar.playToClient(SongAudioFinishPayload.TYPE, SongAudioFinishPayload.STREAM_CODEC, (payload, context) -> ClientSongCache.finish(payload));
        registrar.playToClient(PlayJukeboxSongPayload.TYPE, PlayJukeboxSongPayload.STREAM_CODEC, (payload, context) -> ClientJukeboxPlayback.start(payload.pos(), payload.center(), payload.tracks(), payload.elapsedTicks(), payload.sableSublevel()));
        registrar.playToClient(StopJukeboxSongPayload.TYPE, StopJukeboxSongPayload.STREAM_CODEC, (payload, context) -> ClientJukeboxPlayback.stopAt(payload.pos(), payload.sableSublevel()));
    }

    /**
     * Checks run in order: supported file name, then the size cap and the player's quota. A
     * failure is reported through sendUploadFailure, and no session or temp file is created.
     */
    private static void handleUploadStart(UploadStartPayload payload, IPayloadContext context) {
        if (context.player() instanceof ServerPlayer player) {
            if (!SupportedAudio.isSupported(payload.fileName())) {
                sendUploadFailure(player, payload, "Unsupported audio file");
                return;
            }
            MusicLibrary library = MusicLibrary.forServer(player.server);
            Path playerFolder = library.playerFolder(player.getUUID(), player.getGameProfile().getName());
            // The || short-circuits, so hasRoomFor only sees sizes already within
            // MAX_UPLOAD_BYTES.
            if (payload.totalBytes() > UploadStartPayload.MAX_UPLOAD_BYTES || !library.hasRoomFor(playerFolder, payload.totalBytes())) {
                sendUploadFailure(player, payload, "Player music quota is full");
                return;
            }

            try {
                // The temp file name ends with the uploaded file name, so the original name and
                // extension stay at the end of the path.
                Path temp = Files.createTempFile("vaocorp-upload-", "-" + payload.fileName());
                UploadSession session = new UploadSession(payload.uploadId(), player.getUUID(), player.getGameProfile().getName(), payload.writerPos(),
                        payload.fileName(), payload.privateSong(), payload.monoSound(), payload.initialVolume(), payload.totalBytes(), temp,
                        payload.batchIndex(), payload.batchTotal());
                UPLOADS.put(payload.uploadId(), session);
                ModDiagnosticLog.info("Upload {} started: player={}, file={}, bytes={}, private={}, writer={}, batch={}/{}",
                        session.uploadId(), session.ownerName(), session.fileName(), payload.totalBytes(), session.privateSong(),
                        session.writerPos(), session.batchIndex(), session.batchTotal());
                // A 0% "Uploading" status is sent and stored on the writer before any chunk
                // arrives.
                updateUploadStatus(player, session, "Uploading", 0);
                playAtPlayer(player, ModSounds.DISC_WRITER_UPLOAD.get(), 0.65F, 1.0F);
            } catch (IOException exception) {
                sendUploadFailure(player, payload, "Could not start upload: " + exception.getMessage());
            }
        }
    }

    /**
     * Chunks for an unknown id, or from a player other than the session owner, are dropped without
     * a reply.
     */
    private static void handleUploadChunk(UploadChunkPayload payload, IPayloadContext context) {
        if (context.player() instanceof ServerPlayer player) {
            UploadSession session = UPLOADS.get(payload.uploadId());
            if (session == null || !session.ownerId().equals(player.getUUID())) {
                return;
            }

            try {
                // Chunks are appended in the order they are handled. CREATE has no effect here
                // because createTempFile already made the file.
                Files.write(session.tempFile(), payload.bytes(), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
                // The byte count is checked after the write. With totalBytes 1000 and 900 already
                // received, a 200-byte chunk makes 1100 and throws IllegalStateException, which
                // the catch below handles as a RuntimeException.
                session.addReceived(payload.bytes().length);
                // Status is sent only when the integer percent changes; 250 of 1000 bytes gives
                // 25, and further chunks that keep it at 25 send nothing.
                int percent = session.uploadPercent();
                if (percent != session.lastReportedPercent()) {
                    session.setLastReportedPercent(percent);
                    updateUploadStatus(player, session, "Uploading", percent);
                }
                // Rounds down to a multiple of ten, so 37% gives 30. Because the milestone starts
                // at -1, the first chunk logs milestone 0, and at most eleven progress lines (0 to
                // 100) are logged per upload.
                int milestone = percent / 10 * 10;
                if (milestone > session.lastLoggedMilestone()) {
                    session.setLastLoggedMilestone(milestone);
                    ModDiagnosticLog.info("Upload {} transfer progress: {}% ({}/{})", session.uploadId(), percent,
                            session.receivedBytes(), session.totalBytes());
                }
            } catch (IOException | RuntimeException exception) {
                // Removing the session first means any later chunk or finish with this id is
                // ignored.
                UPLOADS.remove(payload.uploadId());
                session.tempFile().toFile().delete();
                ModDiagnosticLog.error("Upload {} failed while receiving chunks for player {}", exception,
                        session.uploadId(), session.ownerName());
                // The "Failed: " prefix makes updateUploadStatus also send the chat failure
                // message.
                updateUploadStatus(player, session, "Failed: " + exception.getMessage(), 0);
            }
        }
    }

    private static void handleUploadFinish(UploadFinishPayload payload, IPayloadContext context) {
        if (!(context.player() instanceof ServerPlayer player)) {
            return;
        }
        // The session is taken out of the map before conversion starts, so a repeated finish for
        // the same id finds nothing and returns.
        UploadSession session = UPLOADS.remove(payload.uploadId());
        if (session == null || !session.ownerId().equals(player.getUUID())) {
            return;
        }

        updateUploadStatus(player, session, "Preparing converter", 0);
        ModDiagnosticLog.info("Upload {} received completely; beginning conversion for {}", session.uploadId(), session.fileName());
        // Conversion runs on CompletableFuture's default async executor. Every step that touches
        // the player or the world inside it is posted back with server.execute.
        CompletableFuture.runAsync(() -> {
            try {
                updateUploadStatus(player, session, "Converting", 0);
                SongMetadata metadata = SongCatalog.saveUploadedSong(player.server, session.ownerId(), session.ownerName(), session.tempFile(),
                        session.fileName(), session.privateSong(), false, session.initialVolume(),
                        percent -> player.server.execute(() -> {
                            ServerPlayer online = player.server.getPlayerList().getPlayer(session.ownerId());
                            if (online != null) {
                                updateUploadStatus(online, session, "Converting", percent);
                            }
                        }));
                // The temp file is deleted only after saveUploadedSong returns; the catch below
                // deletes it on failure.
                Files.deleteIfExists(session.tempFile());
                player.server.execute(() -> {
                    // If the owner is offline when conversion finishes, nothing is sent or logged
                    // for completion.
                    ServerPlayer online = player.server.getPlayerList().getPlayer(session.ownerId());
                    if (online != null) {
                        updateUploadStatus(online, session, "Complete", 100);
                        ModDiagnosticLog.info("Upload {} completed: songId={}, file={}, storedBytes={}",
                                session.uploadId(), metadata.id(), metadata.file(), metadata.sizeBytes());
                        playAtPlayer(online, ModSounds.DISC_WRITER_READY.get(), 0.8F, 1.0F);
                        // The finished file is streamed to the uploader first, then the uploader's
                        // song list is refreshed.
                        sendSongAudio(online, metadata);
                        sendSongList(online);
                    }
                });
            } catch (RuntimeException | IOException exception) {
                session.tempFile().toFile().delete();
                ModDiagnosticLog.error("Upload {} conversion/storage failed for player {}, file={}",
                        exception, session.uploadId(), session.ownerName(), session.fileName());
                player.server.execute(() -> {
                    ServerPlayer online = player.server.getPlayerList().getPlayer(session.ownerId());
                    if (online != null) {
                        // unwrap turns an UncheckedIOException into the message of its cause, so
                        // the player sees the underlying I/O error text.
                        updateUploadStatus(online, session, "Failed: " + unwrap(exception), 0);
                    }
                });
            }
        });
    }

    /**
     * Returns the cause's message for UncheckedIOException and the exception's own message
     * otherwise. A null message ends up as "Failed: null" in the caller.
     */
    private static String unwrap(Exception exception) {
        if (exception instanceof UncheckedIOException uncheckedIOException) {
            return uncheckedIOException.getCause().getMessage();
        }
        return exception.getMessage();
    }

    private static void handleRequestSongList(RequestSongListPayload payload, IPayloadContext context) {
        if (context.player() instanceof ServerPlayer player) {
            sendSongList(player);
        }
    }

    /**
     * A reply is sent only when all four conditions hold; otherwise the request gets no answer.
     * The status comes from the writer, which updateUploadStatus keeps current, so it can be
     * replayed after the screen is reopened.
     */
    private static void handleRequestUploadStatus(RequestUploadStatusPayload payload, IPayloadContext context) {
        if (context.player() instanceof ServerPlayer player
                && usesWriter(player, payload.pos())
                && player.level().getBlockEntity(payload.pos()) instanceof DiscWriterBlockEntity writer
                && writer.hasUploadStatusFor(player.getUUID())) {
            PacketDistributor.sendToPlayer(player, writer.uploadStatus());
        }
    }

    private static void handleRequestSongAudio(RequestSongAudioPayload payload, IPayloadContext context) {
        if (context.player() instanceof ServerPlayer player) {
            // A null result means the song cannot be played. In that case only a warning is logged
            // and the client is not told.
            SongMetadata song = SongCatalog.findPlayableSong(player.server, payload.songId());
            if (song != null) {
                MusicDiscMod.LOGGER.info("Player {} requested audio for '{}' ({})", player.getGameProfile().getName(),
                        song.title(), song.id());
                sendSongAudio(player, song);
            } else {
                MusicDiscMod.LOGGER.warn("Player {} requested unavailable song audio {}",
                        player.getGameProfile().getName(), payload.songId());
            }
        }
    }

    private static void handleBurnDisc(BurnDiscPayload payload, IPayloadContext context) {
        if (!(context.player() instanceof ServerPlayer player)) {
            return;
        }
        // The song is checked before the writer, so "You cannot burn that song." is shown even
        // when the writer menu is not open.
        SongMetadata song = SongCatalog.findBurnableSong(player.server, player, payload.songId());
        if (song == null) {
            player.displayClientMessage(Component.literal("You cannot burn that song."), false);
            return;
        }

        if (!usesWriter(player, payload.pos()) || !(player.level().getBlockEntity(payload.pos()) instanceof DiscWriterBlockEntity discWriter)) {
            return;
        }

        // Slot 0 of the writer is both the input and the output of every disc edit below.
        ItemStack slot = discWriter.getItem(0);
        if (!slot.is(ModItems.BLANK_CD.get()) && !slot.is(ModItems.BURNED_CD.get()) && !slot.is(ModItems.DISC_STACK.get())) {
            player.displayClientMessage(Component.literal("Put a Blank CD, burned CD, or Disc Stack in the Disc Writer first."), false);
            return;
        }
        // A Disc Stack stays in the slot and gains one entry with its own mono, volume, radius and
        // channel settings. The burn sound is pitched 1.1 instead of the 1.0 used for single
        // discs.
        if (slot.is(ModItems.DISC_STACK.get())) {
            DiscSongData.appendToStack(slot, song, payload.monoSound(), payload.volume(), payload.attenuationDistance(), payload.soundSource());
            discWriter.setItem(0, slot);
            player.displayClientMessage(Component.literal("Added to Disc Stack: " + song.title()), false);
            playAtPlayer(player, ModSounds.DISC_WRITER_BURN.get(), 0.9F, 1.1F);
            ModDiagnosticLog.info("Disc Stack updated: player={}, writer={}, songId={}, title={}, volume={}, radius={}, mono={}, channel={}",
                    player.getGameProfile().getName(), payload.pos(), song.id(), song.title(), payload.volume(),
                    payload.attenuationDistance(), payload.monoSound(), payload.soundSource());
            return;
        }
        // A Blank or burned CD is replaced by a new stack built from the song and the current slot
        // stack. Volume, attenuation and channel are applied to that new stack before it goes into
        // slot 0.
        ItemStack burned = BurnedDiscData.createDisc(song, slot, payload.monoSound());
        DiscSongData.setVolume(burned, payload.volume());
        DiscSongData.setAttenuationDistance(burned, payload.attenuationDistance());
        DiscSongData.setSoundSource(burned, payload.soundSource());
        discWriter.setItem(0, burned);
        player.displayClientMessage(Component.literal("Burned disc: " + song.title()), false);
        playAtPlayer(player, ModSounds.DISC_WRITER_BURN.get(), 0.9F, 1.0F);
        ModDiagnosticLog.info("Disc burned: player={}, writer={}, songId={}, title={}, volume={}, radius={}, mono={}, channel={}",
                player.getGameProfile().getName(), payload.pos(), song.id(), song.title(), payload.volume(),
                payload.attenuationDistance(), payload.monoSound(), payload.soundSource());
    }

    private static void handleEditDiscStack(EditDiscStackPayload payload, IPayloadContext context) {
        if (!(context.player() instanceof ServerPlayer player)) {
            return;
        }
        if (!usesWriter(player, payload.pos()) || !(player.level().getBlockEntity(payload.pos()) instanceof DiscWriterBlockEntity discWriter)) {
            return;
        }
        ItemStack slot = discWriter.getItem(0);
        if (!slot.is(ModItems.DISC_STACK.get())) {
            return;
        }
        // Removal uses only fromIndex; toIndex matters only for reordering.
        if (payload.remove()) {
            DiscSongData.removeFromStack(slot, payload.fromIndex());
        } else {
            DiscSongData.reorderStack(slot, payload.fromIndex(), payload.toIndex());
        }
        // The edited stack is written back into slot 0 through the block entity.
        discWriter.setItem(0, slot);
    }

    private static void handleSetDiscColor(SetDiscColorPayload payload, IPayloadContext context) {
        if (!(context.player() instanceof ServerPlayer player)) {
            return;
        }

        if (!usesWriter(player, payload.pos()) || !(player.level().getBlockEntity(payload.pos()) instanceof DiscWriterBlockEntity discWriter)) {
            return;
        }

        ItemStack slot = discWriter.getItem(0);
        if (!slot.is(ModItems.BLANK_CD.get()) && !slot.is(ModItems.BURNED_CD.get()) && !slot.is(ModItems.DISC_STACK.get())) {
            return;
        }

        // target and color are passed to DiscSongData.setColor unchanged.
        DiscSongData.setColor(slot, payload.target(), payload.color());
        discWriter.setItem(0, slot);
        playAtPlayer(player, ModSounds.DISC_WRITER_COLOR.get(), 0.75F, 1.0F);
    }

    private static void handleSetDiscVolume(SetDiscVolumePayload payload, IPayloadContext context) {
        if (!(context.player() instanceof ServerPlayer player)) {
            return;
        }
        if (!usesWriter(player, payload.pos()) || !(player.level().getBlockEntity(payload.pos()) instanceof DiscWriterBlockEntity discWriter)) {
            return;
        }
        ItemStack slot = discWriter.getItem(0);
        if (!slot.is(ModItems.BLANK_CD.get()) && !slot.is(ModItems.BURNED_CD.get()) && !slot.is(ModItems.DISC_STACK.get())) {
            return;
        }
        // With a Disc Stack and a non-negative index, only that entry's volume changes, and its
        // radius and mono flag are carried over from the current entry. An index past the end
        // changes nothing, but setItem still runs. In every other case, including a Disc Stack
        // with index -1, the disc-wide volume is set.
        if (slot.is(ModItems.DISC_STACK.get()) && payload.songIndex() >= 0) {
            List<DiscSongData.SongEntry> songs = DiscSongData.songs(slot);
            if (payload.songIndex() < songs.size()) {
                DiscSongData.SongEntry song = songs.get(payload.songIndex());
                DiscSongData.setStackSongSettings(slot, payload.songIndex(), payload.volume(), song.attenuationDistance(), song.monoSound());
            }
        } else {
            DiscSongData.setVolume(slot, payload.volume());
        }
        discWriter.setItem(0, slot);
    }

    private static void handleSetDiscAttenuation(SetDiscAttenuationPayload payload, IPayloadContext context) {
        if (!(context.player() instanceof ServerPlayer player)) {
            return;
        }
        if (!usesWriter(player, payload.pos()) || !(player.level().getBlockEntity(payload.pos()) instanceof DiscWriterBlockEntity discWriter)) {
            return;
        }
        ItemStack slot = discWriter.getItem(0);
        if (!slot.is(ModItems.BLANK_CD.get()) && !slot.is(ModItems.BURNED_CD.get()) && !slot.is(ModItems.DISC_STACK.get())) {
            return;
        }
        // Same routing as the volume handler: a per-entry distance keeps that entry's volume and
        // mono flag, otherwise the disc-wide distance is set.
        if (slot.is(ModItems.DISC_STACK.get()) && payload.songIndex() >= 0) {
            List<DiscSongData.SongEntry> songs = DiscSongData.songs(slot);
            if (payload.songIndex() < songs.size()) {
                DiscSongData.SongEntry song = songs.get(payload.songIndex());
                DiscSongData.setStackSongSettings(slot, payload.songIndex(), song.volume(), payload.distance(), song.monoSound());
            }
        } else {
            DiscSongData.setAttenuationDistance(slot, payload.distance());
        }
        discWriter.setItem(0, slot);
    }

    private static void handleSetDiscSoundSource(SetDiscSoundSourcePayload payload, IPayloadContext context) {
        // Unlike the other setters, the slot item is not checked up front; the branches below
        // decide what, if anything, changes.
        if (!(context.player() instanceof ServerPlayer player) || !usesWriter(player, payload.pos())
                || !(player.level().getBlockEntity(payload.pos()) instanceof DiscWriterBlockEntity discWriter)) {
            return;
        }

        ItemStack slot = discWriter.getItem(0);
        // The source is normalized once and then used for either the per-entry setting or the
        // disc-wide one.
        String source = DiscSongData.normalizeSoundSource(payload.soundSource());
        if (slot.is(ModItems.DISC_STACK.get()) && payload.songIndex() >= 0) {
            List<DiscSongData.SongEntry> songs = DiscSongData.songs(slot);
            if (payload.songIndex() < songs.size()) {
                DiscSongData.SongEntry song = songs.get(payload.songIndex());
                DiscSongData.setStackSongSettings(slot, payload.songIndex(), song.volume(), song.attenuationDistance(), song.monoSound(), source);
            }
        } else if (slot.is(ModItems.BLANK_CD.get()) || slot.is(ModItems.BURNED_CD.get())) {
            DiscSongData.setSoundSource(slot, source);
        }
        discWriter.setItem(0, slot);
    }

    private static void handleRenameSong(RenameSongPayload payload, IPayloadContext context) {
        if (context.player() instanceof ServerPlayer player) {
            // SongCatalog.renameSong decides whether the player may rename and reports that as a
            // boolean; only success refreshes the song list.
            if (SongCatalog.renameSong(player.server, player, payload.songId(), payload.title())) {
                ModDiagnosticLog.info("Uploaded song renamed: player={}, songId={}, newTitle={}",
                        player.getGameProfile().getName(), payload.songId(), payload.title());
                player.displayClientMessage(Component.literal("Renamed uploaded song."), false);
                sendSongList(player);
            } else {
                player.displayClientMessage(Component.literal("You cannot rename that song."), false);
            }
        }
    }

    private static void handleDeleteSong(DeleteSongPayload payload, IPayloadContext context) {
        if (context.player() instanceof ServerPlayer player) {
            // Same pattern as rename: the boolean from SongCatalog decides both the chat message
            // and whether the list is resent.
            if (SongCatalog.deleteSong(player.server, player, payload.songId())) {
                ModDiagnosticLog.info("Uploaded song deleted: player={}, songId={}",
                        player.getGameProfile().getName(), payload.songId());
                player.displayClientMessage(Component.literal("Deleted uploaded song."), false);
                sendSongList(player);
            } else {
                player.displayClientMessage(Component.literal("You cannot delete that song."), false);
            }
        }
    }

    private static void handleUtilityItem(UtilityItemPayload payload, IPayloadContext context) {
        // Acts only while one of the discs checked by isLuxDisc is in either hand.
        if (context.player() instanceof ServerPlayer player && holdsLuxDisc(player)) {
            Item item = BuiltInRegistries.ITEM.get(payload.itemId());
            // The null and AIR checks skip ids that resolve to no usable item.
            if (item != null && item != Items.AIR) {
                // The count is clamped to [1, max stack]; a count of 0 gives 1, and 100 for a
                // 64-stack item gives 64.
                ItemStack stack = new ItemStack(item, Math.clamp(payload.count(), 1, item.getDefaultMaxStackSize()));
                // When the inventory cannot take the stack, it is dropped at the player instead.
                if (!player.getInventory().add(stack)) {
                    player.drop(stack, false);
                }
            }
        }
    }

    private static void handleObservedJukeboxCenter(ObservedJukeboxCenterPayload payload, IPayloadContext context) {
        if (context.player() instanceof ServerPlayer player) {
            // Invalid centers are logged together with the player's position and are not
            // forwarded.
            if (!validObservedCenter(player.position(), payload.center())) {
                MusicDiscMod.LOGGER.info("Rejected observed Sable jukebox center from {}: localPos={}, projectedCenter={}, subLevelIdentity={}, playerPos={}, reason=invalid_or_too_far",
                        player.getGameProfile().getName(), payload.pos(), payload.center(),
                        payload.subLevelIdentity(), player.position());
                return;
            }
            // Accepted reports go to JukeboxPlaybackEvents with the block position, center and
            // identity as sent.
            JukeboxPlaybackEvents.syncObservedJukebox(player, payload.pos(), payload.center(), payload.subLevelIdentity());
        }
    }

    // Rejects non-finite centers and centers more than 1152 blocks from the reporting player.
    private static boolean validObservedCenter(Vec3 playerPosition, Vec3 center) {
        // Compares squared distance against 1152², which is 1,327,104, so no square root is
        // needed. A center 1000 blocks away gives 1,000,000 and passes. NaN or infinite
        // coordinates fail isFinite before the distance is computed.
        return Double.isFinite(center.x)
                && Double.isFinite(center.y)
                && Double.isFinite(center.z)
                && playerPosition.distanceToSqr(center) <= Math.pow(1152.0D, 2.0D);
    }

    // Disc messages act only on the writer whose menu the player has open; the menu closes out of reach.
    private static boolean usesWriter(ServerPlayer player, BlockPos pos) {
        // Returns false when the open menu is of any other type or belongs to a writer at a
        // different position.
        return player.containerMenu instanceof DiscWriterMenu menu && menu.pos().equals(pos);
    }

    private static boolean holdsLuxDisc(ServerPlayer player) {
        // Either hand counts.
        return isLuxDisc(player.getMainHandItem()) || isLuxDisc(player.getOffhandItem());
    }

    /**
     * Matches any of the three listed disc items.
     */
    private static boolean isLuxDisc(ItemStack stack) {
        return stack.is(ModItems.MUSIC_DISC_SWAMP_FEVER.get())
                || stack.is(ModItems.MUSIC_DISC_HOWLS_MOVING_CRAFTSLE.get())
                || stack.is(ModItems.MUSIC_DISC_LUX_1232321.get());
    }

    private static void sendSongList(ServerPlayer player) {
        // The list is filtered per player by SongCatalog. The player's UUID and whether they have
        // permission level 2 are passed to SongListPayload.of along with it.
        PacketDistributor.sendToPlayer(player, SongListPayload.of(player.server,
                SongCatalog.listVisibleSongs(player.server, player), player.getUUID(), player.hasPermissions(2)));
    }

    private static void sendSongAudio(ServerPlayer player, SongMetadata song) {
        // File reads run off the server thread. Each packet is queued with server.execute, so
        // start, chunks and finish are sent in that order.
        CompletableFuture.runAsync(() -> {
            try (InputStream input = Files.newInputStream(song.file())) {
                // The size sent in the start payload comes from Files.size after the stream is
                // opened.
                long size = Files.size(song.file());
                MusicDiscMod.LOGGER.info("Syncing uploaded song '{}' ({}) to {} ({} bytes)",
                        song.title(), song.id(), player.getGameProfile().getName(), size);
                player.server.execute(() -> PacketDistributor.sendToPlayer(player,
                        new SongAudioStartPayload(song.id(), song.title(), size)));

                byte[] buffer = new byte[SongAudioChunkPayload.CHUNK_BYTES];
                int read;
                // read returns -1 at end of file, which ends the loop; an empty file produces a
                // start payload and then an immediate finish.
                while ((read = input.read(buffer)) >= 0) {
                    // The buffer is reused on the next read while the send runs later, so each
                    // chunk gets its own copy. Without it, queued sends could carry overwritten
                    // bytes.
                    byte[] bytes = Arrays.copyOf(buffer, read);
                    player.server.execute(() -> PacketDistributor.sendToPlayer(player,
                            new SongAudioChunkPayload(song.id(), bytes)));
                }
                player.server.execute(() -> PacketDistributor.sendToPlayer(player,
                        new SongAudioFinishPayload(song.id())));
                MusicDiscMod.LOGGER.info("Finished syncing uploaded song '{}' ({}) to {}",
                        song.title(), song.id(), player.getGameProfile().getName());
            } catch (IOException exception) {
                MusicDiscMod.LOGGER.warn("Could not sync uploaded song '{}' ({}) to {}",
                        song.title(), song.id(), player.getGameProfile().getName(), exception);
                // If reading fails partway, the start and some chunks may already be queued, and
                // no finish payload follows.
                player.server.execute(() -> player.displayClientMessage(
                        Component.literal("Could not sync song audio: " + exception.getMessage()), false));
            }
        });
    }

    /**
     * Sends only the packet; storing the status on the writer is handled by updateUploadStatus.
     */
    private static void sendUploadStatus(ServerPlayer player, UploadSession session, String phase, int percent) {
        PacketDistributor.sendToPlayer(player, new UploadStatusPayload(session.uploadId(), phase, session.batchIndex(),
                session.batchTotal(), percent, session.fileName()));
    }

    /**
     * Stores the status on the writer block entity, if one is still at writerPos, and sends it to
     * the player. Phases starting with "Failed" also produce a chat message.
     */
    private static void updateUploadStatus(ServerPlayer player, UploadSession session, String phase, int percent) {
        Runnable update = () -> {
            if (player.level().getBlockEntity(session.writerPos()) instanceof DiscWriterBlockEntity writer) {
                writer.setUploadStatus(session.ownerId(), session.uploadId(), phase, session.fileName(), percent,
                        session.batchIndex(), session.batchTotal());
            }
            sendUploadStatus(player, session, phase, percent);
            // The reason is the phase with "Failed" and a following colon and whitespace removed,
            // so "Failed: Disk full" becomes "Disk full".
            if (phase.startsWith("Failed")) {
                sendPrivateUploadFailure(player, session.fileName(),
                        phase.substring("Failed".length()).replaceFirst("^:\\s*", ""));
            }
        };
        // Runs inline on the server thread; from the network thread or the conversion task it is
        // queued instead.
        if (player.server.isSameThread()) {
            update.run();
        } else {
            player.server.execute(update);
        }
    }

    /**
     * Used before any session exists, so the status is built from the start payload and always
     * uses 0%. It runs on the thread that called it, without the server-thread hop.
     */
    private static void sendUploadFailure(ServerPlayer player, UploadStartPayload payload, String reason) {
        UploadStatusPayload status = new UploadStatusPayload(payload.uploadId(), "Failed: " + reason, payload.batchIndex(),
                payload.batchTotal(), 0, payload.fileName());
        if (player.level().getBlockEntity(payload.writerPos()) instanceof DiscWriterBlockEntity writer) {
            writer.setUploadStatus(player.getUUID(), payload.uploadId(), status.phase(), status.fileName(), 0,
                    status.batchIndex(), status.batchTotal());
        }
        PacketDistributor.sendToPlayer(player, status);
        ModDiagnosticLog.warn("Upload {} rejected: player={}, file={}, writer={}, reason={}",
                payload.uploadId(), player.getGameProfile().getName(), payload.fileName(), payload.writerPos(), reason);
        sendPrivateUploadFailure(player, payload.fileName(), reason);
    }

    private static void sendPrivateUploadFailure(ServerPlayer player, String fileName, String reason) {
        player.displayClientMessage(Component.literal("[VaoCorpMusicDiscs] Upload failed for '" + fileName + "': "
                + reason + ". Details: logs/vaocorpmusicdiscs-debug.log"), false);
    }

    /**
     * A null player passed to playSound means no listener is excluded, so everyone in range hears
     * it, including this player. The sound plays at the player's block position in the BLOCKS
     * category.
     */
    private static void playAtPlayer(ServerPlayer player, SoundEvent sound, float volume, float pitch) {
        player.level().playSound(null, player.blockPosition(), sound, SoundSource.BLOCKS, volume, pitch);
    }

    /**
     * Settings fixed at upload start plus progress counters. The counters are read and written
     * through synchronized methods on the session.
     */
    private static final class UploadSession {
        private final UUID ownerId;
        private final String ownerName;
        private final BlockPos writerPos;
        private final String fileName;
        private final boolean privateSong;
        private final boolean monoSound;
        private final float initialVolume;
        private final long totalBytes;
        private final Path tempFile;
        private final UUID uploadId;
        private final int batchIndex;
        private final int batchTotal;
        private long receivedBytes;
        /**
         * Starting at -1 means the first computed percent, even 0, counts as a change and is
         * reported.
         */
        private int lastReportedPercent = -1;
        private int lastLoggedMilestone = -1;

        private UploadSession(UUID uploadId, UUID ownerId, String ownerName, BlockPos writerPos, String fileName,
                              boolean privateSong, boolean monoSound, float initialVolume, long totalBytes, Path tempFile,
                              int batchIndex, int batchTotal) {
            this.uploadId = uploadId;
            this.ownerId = ownerId;
            this.ownerName = ownerName;
            // Keeps an immutable copy, so later changes to a mutable position object cannot move
            // the stored writer position.
            this.writerPos = writerPos.immutable();
            this.fileName = fileName;
            this.privateSong = privateSong;
            this.monoSound = monoSound;
            // Clamped to [0, 2]; 3.5 becomes 2.0 and -1 becomes 0.0.
            this.initialVolume = Math.max(0.0F, Math.min(2.0F, initialVolume));
            this.totalBytes = totalBytes;
            this.tempFile = tempFile;
            this.batchIndex = batchIndex;
            this.batchTotal = batchTotal;
        }

        UUID ownerId() {
            return ownerId;
        }

        String ownerName() {
            return ownerName;
        }

        BlockPos writerPos() {
            return writerPos;
        }

        String fileName() {
            return fileName;
        }

        boolean privateSong() {
            return privateSong;
        }

        boolean monoSound() {
            return monoSound;
        }

        float initialVolume() {
            return initialVolume;
        }

        Path tempFile() {
            return tempFile;
        }

        UUID uploadId() {
            return uploadId;
        }

        int batchIndex() {
            return batchIndex;
        }

        int batchTotal() {
            return batchTotal;
        }

        /**
         * The addition happens before the check, so after the throw receivedBytes stays above
         * totalBytes. The chunk handler then discards the session.
         */
        synchronized void addReceived(int bytes) {
            receivedBytes += bytes;
            if (receivedBytes > totalBytes) {
                throw new IllegalStateException("Upload sent more bytes than declared.");
            }
        }

        synchronized int uploadPercent() {
            // A total of 0 or less reports 100 rather than dividing by zero. Otherwise the percent
            // uses long arithmetic, rounds down and is capped at 100; for example 250 * 100 / 1000
            // gives 25.
            return totalBytes <= 0 ? 100 : (int) Math.min(100L, receivedBytes * 100L / totalBytes);
        }

        synchronized int lastReportedPercent() {
            return lastReportedPercent;
        }

        synchronized void setLastReportedPercent(int percent) {
            lastReportedPercent = percent;
        }

        synchronized long receivedBytes() {
            return receivedBytes;
        }

        /**
         * Not synchronized, since totalBytes is final.
         */
        long totalBytes() {
            return totalBytes;
        }

        synchronized int lastLoggedMilestone() {
            return lastLoggedMilestone;
        }

        synchronized void setLastLoggedMilestone(int milestone) {
            lastLoggedMilestone = milestone;
        }
    }
}
