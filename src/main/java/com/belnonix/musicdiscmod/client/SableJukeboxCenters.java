/*
 * Finds the jukeboxes inside the sublevels that the Sable library exposes on the client, reaching
 * every library type through reflection by name. For each one it appends an ObservedCenter to the
 * caller's list. Each entry carries a world-space center chosen nearest the observer, the tracks
 * from the record, and the ticks elapsed since the song started. The scan goes container, then
 * sublevels, then each sublevel's plot, then its loaded chunks, then the block entities in those
 * chunks. When a jukebox's block state says it holds a record but its item is empty,
 * resolveSableJukeboxRecordItem tries field reflection and then serialized NBT. The static fields
 * are shared by all scans and only drive logging: throttle timestamps, per-position log windows
 * and one-shot dump flags.
 */
package com.belnonix.musicdiscmod.client;

import com.belnonix.musicdiscmod.ModDiagnosticLog;
import com.belnonix.musicdiscmod.content.ModItems;
import com.belnonix.musicdiscmod.network.PlayJukeboxSongPayload;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Position;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.JukeboxBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.JukeboxBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.Vec3;

/**
 * Holds only static members. The private constructor stops instances, so all state lives in the
 * static fields below and carries over between calls to addObservedCenters.
 */
final class SableJukeboxCenters {
    /**
     * Wall-clock millis of the last missing-container message. It starts at 0, so the first miss
     * after startup always passes the 5000 ms check in logMissingContainer.
     */
    private static long lastMissingContainerLog;
    /**
     * Wall-clock millis of the last summary line. logSummary uses it to rate-limit only the scans
     * that found no jukebox.
     */
    private static long lastSummaryLog;
    /**
     * Maps a key built from log kind, sublevel identity and block position to the millis it was
     * last logged. This lets shouldLogFound keep a separate 2000 ms window for each jukebox and
     * each kind of log line.
     */
    private static final Map<String, Long> LAST_FOUND_LOGS = new HashMap<>();
    /**
     * Stays false until the first scan that saw at least one block entity finishes. Until then
     * logBlockEntitySample logs every block entity of that scan, not just one.
     */
    private static boolean loggedSableBlockEntityClassDump;
    /**
     * Becomes true only when logReflectionHints finds at least one storage-looking member. Objects
     * with no matches leave it open for the next object.
     */
    private static boolean loggedSableReflectionHints;
    /**
     * One-shot flag so the full field, method and NBT dump for a jukebox whose record state and
     * stack disagree runs only once per session.
     */
    private static boolean loggedEmptyRecordJukeboxInspection;
    /**
     * One-shot flag for the unresolved-record warning. The storage inspection that comes before
     * that warning is not gated by it.
     */
    private static boolean loggedUnresolvedEmptyRecordWarning;

    private SableJukeboxCenters() {
    }

    /**
     * Only appends to observed and never clears or reorders it. When the container or its sublevel
     * collection cannot be reached, it returns after logging and adds nothing.
     */
    static void addObservedCenters(ClientLevel level, Vec3 observerPosition, List<ClientJukeboxPlayback.ObservedCenter> observed) {
        // A null container means the library class or its static getContainer could not be used.
        // That message is throttled to once per 5 s, while the skip below is logged on every call.
        Object container = clientContainer(level);
        if (container == null) {
            logMissingContainer();
            return;
        }
        // Any failure, a null result or a non-Iterable result from getAllSubLevels all end the
        // scan here.
        Object subLevelsValue = invoke(container, "getAllSubLevels").orElse(null);
        if (!(subLevelsValue instanceof Iterable<?> subLevels)) {
            ModDiagnosticLog.info("Sable uploaded jukebox scan skipped: container {} did not expose iterable sublevels", identity(container));
            return;
        }
        // The container is offered for hints first. If it has any storage-looking member, the flag
        // closes and sublevels, plots and chunk holders are never inspected for hints.
        logReflectionHints("container", container);
        // A fresh counter set for each call, so the summary describes this scan alone.
        ScanCounters counters = new ScanCounters();
        for (Object subLevel : subLevels) {
            counters.subLevels++;
            logReflectionHints("subLevel", subLevel);
            // logicalPose is tried only when renderPose is missing, fails or returns null. The
            // pose may still end up null, and projectedCenter then uses only the candidates that
            // do not need a pose.
            Object pose = invoke(subLevel, "renderPose").orElse(null);
            if (pose == null) {
                pose = invoke(subLevel, "logicalPose").orElse(null);
            }
            // invoke returns empty for a null target. So a sublevel without a plot gets null
            // chunks and is skipped by the continue below, though it was already counted in
            // subLevels.
            Object plot = invoke(subLevel, "getPlot").orElse(null);
            logReflectionHints("plot", plot);
            Object chunksValue = invoke(plot, "getLoadedChunks").orElse(null);
            if (!(chunksValue instanceof Iterable<?> chunks)) {
                continue;
            }
            // A missing center, or one that is not a BlockPos, falls back to the origin. That
            // makes the plot-centered candidate in projectedCenter identical to the plain block
            // center.
            BlockPos plotCenter = invoke(plot, "getCenterBlock", BlockPos.class).orElse(BlockPos.ZERO);
            for (Object holder : chunks) {
                logReflectionHints("chunkHolder", holder);
                // Holders whose getChunk result is not a LevelChunk are skipped and not counted in
                // chunksScanned.
                Object chunkValue = invoke(holder, "getChunk").orElse(null);
                if (!(chunkValue instanceof LevelChunk chunk)) {
                    continue;
                }
                counters.chunksScanned++;
                // The sample is logged before the jukebox type check, so every kind of block
                // entity shows up in the first scan's dump.
                for (BlockEntity blockEntity : chunk.getBlockEntities().values()) {
                    counters.blockEntitiesScanned++;
                    logBlockEntitySample(subLevel, chunk, blockEntity);
                    if (!(blockEntity instanceof JukeboxBlockEntity jukebox)) {
                        continue;
                    }
                    counters.jukeboxBlockEntitiesFound++;
                    // The state is read from the chunk that holds the entity, not from level,
                    // because the position belongs to the sublevel's plot.
                    BlockState blockState = chunk.getBlockState(jukebox.getBlockPos());
                    Vec3 projectedCenter = projectedCenter(level, pose, plotCenter, jukebox.getBlockPos(), observerPosition);
                    Vec3 localCenter = Vec3.atCenterOf(jukebox.getBlockPos());
                    boolean hasRecord = hasRecordState(blockState);
                    // This call may update jukeboxesWithRecordStateButEmptyStack and
                    // recordStacksRecoveredByFallback itself, and returns ItemStack.EMPTY when
                    // nothing can be resolved.
                    ItemStack stack = resolveSableJukeboxRecordItem(level, jukebox, blockState, subLevel, jukebox.getBlockPos(), counters);
                    if (!stack.isEmpty()) {
                        counters.jukeboxesWithAnyItem++;
                    }
                    // Vanilla playability is counted independently of the mod's own disc items; a
                    // stack can be both.
                    boolean vanillaPlayable = stack.has(DataComponents.JUKEBOX_PLAYABLE);
                    if (vanillaPlayable) {
                        counters.jukeboxesWithVanillaPlayableItem++;
                    }
                    boolean burnedCd = stack.is(ModItems.BURNED_CD.get());
                    boolean discStack = stack.is(ModItems.DISC_STACK.get());
                    if (burnedCd || discStack) {
                        counters.customDiscItemsFound++;
                    }
                    // The with/without-tracks split below looks only at BURNED_CD or DISC_STACK
                    // stacks, but the track list computed here is passed on for every jukebox.
                    List<PlayJukeboxSongPayload.Track> tracks = ClientJukeboxPlayback.tracksFor(stack);
                    if ((burnedCd || discStack) && !tracks.isEmpty()) {
                        counters.customDiscsWithTracks++;
                    } else if (burnedCd || discStack) {
                        counters.customDiscsWithoutTracks++;
                    }
                    // Rate-limited by shouldLogFound under the empty kind, so one jukebox logs at
                    // most once per 2 s here.
                    logJukebox(subLevel, jukebox, projectedCenter, blockState, stack, vanillaPlayable, burnedCd, discStack, tracks.size(), hasRecord);

                    // Added for every jukebox found, even with an empty stack or no tracks; the
                    // checks below affect only counters and logging. Negative elapsed ticks are
                    // clamped to 0, so 0 passes through and any value below it becomes 0.
                    observed.add(new ClientJukeboxPlayback.ObservedCenter(
                            jukebox.getBlockPos().immutable(),
                            projectedCenter,
                            projectedCenter,
                            subLevel,
                            tracks,
                            Math.max(0L, jukebox.getSongPlayer().getTicksSinceSongStarted())
                    ));

                    // Same test as burnedCd || discStack above; non-mod records stop here after
                    // being recorded.
                    if (!isUploadedJukebox(stack)) {
                        continue;
                    }
                    if (tracks.isEmpty()) {
                        continue;
                    }
                    counters.uploadedJukeboxes++;
                    // The "uploaded:" prefix gives this line its own window, separate from the one
                    // logJukebox uses for the same position.
                    if (shouldLogFound("uploaded:", subLevel, jukebox.getBlockPos())) {
                        ModDiagnosticLog.info(
                                "Sable uploaded jukebox found: subLevel={}, localPos={}, projectedCenter={}, localCenter={}, item={}, burnedCd={}, discStack={}, tracks={}, elapsedTicks={}, sableSubLevelPresent={}",
                                identity(subLevel),
                                jukebox.getBlockPos(),
                                projectedCenter,
                                localCenter,
                                stack.getItem(),
                                stack.is(ModItems.BURNED_CD.get()),
                                stack.is(ModItems.DISC_STACK.get()),
                                tracks.size(),
                                Math.max(0L, jukebox.getSongPlayer().getTicksSinceSongStarted()),
                                subLevel != null
                        );
                    }
                }
            }
        }
        logSummary(counters);
        // The per-block-entity sample dump is only emitted for the first scan that saw any block entities.
        if (!loggedSableBlockEntityClassDump && counters.blockEntitiesScanned > 0) {
            loggedSableBlockEntityClassDump = true;
        }
    }

    /**
     * Example: with a last log at 8000 and now 12000 the gap is 4000, not over 5000, so nothing is
     * logged; at 13001 it logs and resets the timestamp.
     */
    private static void logMissingContainer() {
        long now = System.currentTimeMillis();
        if (now - lastMissingContainerLog > 5000) {
            lastMissingContainerLog = now;
            ModDiagnosticLog.info("Sable uploaded jukebox scan skipped: Sable container class or client container was not available");
        }
    }

    private static void logSummary(ScanCounters counters) {
        long now = System.currentTimeMillis();
        // A scan that found any jukebox always logs and resets the timer. Scans that found none
        // log only once more than 5 s have passed since the last summary of either kind.
        if (counters.jukeboxBlockEntitiesFound <= 0 && now - lastSummaryLog <= 5000) {
            return;
        }
        lastSummaryLog = now;
        ModDiagnosticLog.info(
                "Sable uploaded jukebox scan summary: subLevels={}, chunksScanned={}, blockEntitiesScanned={}, jukeboxBlockEntitiesFound={}, jukeboxesWithAnyItem={}, jukeboxesWithVanillaPlayableItem={}, jukeboxesWithRecordStateButEmptyStack={}, recordStacksRecoveredByFallback={}, customDiscItemsFound={}, customDiscsWithTracks={}, customDiscsWithoutTracks={}, uploadedJukeboxes={}",
                counters.subLevels,
                counters.chunksScanned,
                counters.blockEntitiesScanned,
                counters.jukeboxBlockEntitiesFound,
                counters.jukeboxesWithAnyItem,
                counters.jukeboxesWithVanillaPlayableItem,
                counters.jukeboxesWithRecordStateButEmptyStack,
                counters.recordStacksRecoveredByFallback,
                counters.customDiscItemsFound,
                counters.customDiscsWithTracks,
                counters.customDiscsWithoutTracks,
                counters.uploadedJukeboxes
        );
    }

    private static void logBlockEntitySample(Object subLevel, LevelChunk chunk, BlockEntity blockEntity) {
        // The flag is set only at the end of addObservedCenters, so inside the first qualifying
        // scan this passes for every block entity.
        if (loggedSableBlockEntityClassDump) {
            return;
        }
        ModDiagnosticLog.info(
                "Sable BE scan sample: subLevel={}, chunk={}, bePos={}, beClass={}, blockState={}",
                identity(subLevel),
                chunk.getPos(),
                blockEntity.getBlockPos(),
                blockEntity.getClass().getName(),
                chunk.getBlockState(blockEntity.getBlockPos())
        );
    }

    private static void logJukebox(
            Object subLevel,
            JukeboxBlockEntity jukebox,
            Vec3 projectedCenter,
            BlockState state,
            ItemStack stack,
            boolean vanillaPlayable,
            boolean burnedCd,
            boolean discStack,
            int trackCount,
            boolean hasRecord
    ) {
        // The empty kind puts these keys in their own window, separate from the "uploaded:" keys.
        if (!shouldLogFound("", subLevel, jukebox.getBlockPos())) {
            return;
        }
        // A stack without custom data falls back to CustomData.EMPTY, which gives an empty tag, so
        // hasCustomData logs false and the key set is empty.
        CompoundTag customData = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        ModDiagnosticLog.info(
                "Sable jukebox BE found: subLevel={}, localPos={}, projectedCenter={}, beClass={}, blockState={}, hasRecordState={}, getTheItemWorks=true, resolvedStack={}, stackItemId={}, stackCount={}, stackEmpty={}, jukeboxPlayable={}, isBurnedCd={}, isDiscStack={}, hasCustomData={}, customDataKeys={}, trackCount={}",
                identity(subLevel),
                jukebox.getBlockPos(),
                projectedCenter,
                jukebox.getClass().getName(),
                state,
                hasRecord,
                stack,
                BuiltInRegistries.ITEM.getKey(stack.getItem()),
                stack.getCount(),
                stack.isEmpty(),
                vanillaPlayable,
                burnedCd,
                discStack,
                !customData.isEmpty(),
                customData.getAllKeys(),
                trackCount
        );
    }

    /**
     * Returns the jukebox's record; when the block state claims a record but the stack is empty,
     * tries field reflection and then the serialized NBT before giving up.
     */
    private static ItemStack resolveSableJukeboxRecordItem(
            ClientLevel level,
            JukeboxBlockEntity jukebox,
            BlockState state,
            Object subLevel,
            BlockPos localPos,
            ScanCounters counters
    ) {
        // The fallbacks run only for a mismatch: the block state says it has a record while
        // getTheItem gives an empty stack. Any non-empty stack, or a state without a record, is
        // returned as is.
        ItemStack stack = jukeboxItem(jukebox);
        if (!stack.isEmpty() || !hasRecordState(state)) {
            return stack;
        }
        counters.jukeboxesWithRecordStateButEmptyStack++;
        // A one-shot diagnostic dump; later mismatches skip straight to the recovery attempts.
        inspectEmptyRecordJukebox(level, jukebox, state, subLevel, localPos);

        // Searches the block entity's own fields first, up to three object levels deep.
        Optional<ItemStack> reflectedStack = findItemStackInObject(jukebox, "jukebox", 0);
        if (reflectedStack.isPresent() && !reflectedStack.get().isEmpty()) {
            counters.recordStacksRecoveredByFallback++;
            ModDiagnosticLog.info("Sable jukebox fallback recovered stack from BE reflection at {}: {}", localPos, stackSummary(reflectedStack.get()));
            return reflectedStack.get();
        }

        // Null here means all three save methods threw, and then both NBT strategies are skipped.
        CompoundTag nbt = saveJukeboxNbt(level, jukebox).orElse(null);
        if (nbt != null) {
            // The RecordItem key is tried first. Only if it is absent, not a compound or
            // unparsable does the broader nested search run.
            Optional<ItemStack> parsed = stackFromNbt(level, nbt, "RecordItem");
            if (parsed.isPresent() && !parsed.get().isEmpty()) {
                counters.recordStacksRecoveredByFallback++;
                ModDiagnosticLog.info("Sable jukebox fallback recovered stack from BE NBT RecordItem at {}: {}", localPos, stackSummary(parsed.get()));
                return parsed.get();
            }
            // Returns the first compound anywhere in the tag that parses as a non-empty stack,
            // which need not be the record.
            Optional<ItemStack> nested = findItemStackInTag(level, nbt);
            if (nested.isPresent() && !nested.get().isEmpty()) {
                counters.recordStacksRecoveredByFallback++;
                ModDiagnosticLog.info("Sable jukebox fallback recovered stack from nested BE NBT at {}: {}", localPos, stackSummary(nested.get()));
                return nested.get();
            }
        }

        // Runs on every unresolved mismatch, unlike the warning just below, which is logged once
        // per session.
        inspectSableStorage(subLevel, localPos);
        if (!loggedUnresolvedEmptyRecordWarning) {
            loggedUnresolvedEmptyRecordWarning = true;
            ModDiagnosticLog.warn("Sable jukebox has_record=true but no record ItemStack could be resolved from BE, NBT, or current Sable storage diagnostics. localPos={}, subLevel={}", localPos, identity(subLevel));
        }
        return ItemStack.EMPTY;
    }

    private static boolean hasRecordState(BlockState state) {
        // The hasProperty guard matters because getValue throws for a property the state does not
        // have. A jukebox-entity position holding some other block therefore reads as having no
        // record.
        return state.hasProperty(JukeboxBlock.HAS_RECORD) && state.getValue(JukeboxBlock.HAS_RECORD);
    }

    private static ItemStack jukeboxItem(JukeboxBlockEntity jukebox) {
        // Any RuntimeException from getTheItem is logged and becomes an empty stack, so the
        // caller's mismatch fallback still gets a chance to run.
        try {
            @SuppressWarnings("deprecation")
            ItemStack stack = jukebox.getTheItem();
            return stack;
        } catch (RuntimeException exception) {
            ModDiagnosticLog.info("Sable jukebox getTheItem failed at {}: {}: {}", jukebox.getBlockPos(), exception.getClass().getName(), exception.getMessage());
            return ItemStack.EMPTY;
        }
    }

    private static void inspectEmptyRecordJukebox(
            ClientLevel level,
            JukeboxBlockEntity jukebox,
            BlockState state,
            Object subLevel,
            BlockPos localPos
    ) {
        if (loggedEmptyRecordJukeboxInspection) {
            return;
        }
        loggedEmptyRecordJukeboxInspection = true;
        ModDiagnosticLog.info(
                "Inspecting Sable jukebox with has_record=true and empty getTheItem: subLevel={}, localPos={}, beClass={}, runtimeClass={}, state={}",
                identity(subLevel),
                localPos,
                JukeboxBlockEntity.class.getName(),
                jukebox.getClass().getName(),
                state
        );
        // Dumps record-looking fields and a fixed set of getters on both the block entity and its
        // song player, then the serialized NBT below.
        inspectObjectFields(jukebox, "jukebox", 0);
        inspectLikelyMethods(jukebox, "jukebox");
        inspectObjectFields(jukebox.getSongPlayer(), "jukeboxSongPlayer", 0);
        inspectLikelyMethods(jukebox.getSongPlayer(), "jukeboxSongPlayer");
        // Nothing is logged when every save method fails; saveJukeboxNbt has already logged each
        // failure.
        saveJukeboxNbt(level, jukebox).ifPresent(nbt -> ModDiagnosticLog.info(
                "Sable jukebox serialized NBT keys={}, summary={}",
                nbt.getAllKeys(),
                summarizeTag(nbt)
        ));
    }

    private static void inspectObjectFields(Object target, String label, int depth) {
        // A depth above 1 stops, so the dump covers the target plus one level of nested objects.
        if (target == null || depth > 1) {
            return;
        }
        for (Class<?> type = target.getClass(); type != null; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                // A field is shown when its name or its type's class name contains one of the
                // record-related substrings.
                if (!looksRecordRelated(field.getName()) && !looksRecordRelated(field.getType().getName())) {
                    continue;
                }
                try {
                    // setAccessible can throw a RuntimeException for module-protected fields; it
                    // is caught below and logged like any other read failure.
                    field.setAccessible(true);
                    Object value = field.get(target);
                    ModDiagnosticLog.info(
                            "Sable jukebox field inspect: owner={}, declaringClass={}, name={}, type={}, value={}",
                            label,
                            type.getName(),
                            field.getName(),
                            field.getType().getName(),
                            summarizeValue(value)
                    );
                    // It recurses only when the field name plus type name matches, and never into
                    // ItemStacks, which summarizeValue already reports in full.
                    if (value != null && !(value instanceof ItemStack) && looksRecordRelated(field.getName() + field.getType().getName())) {
                        inspectObjectFields(value, label + "." + field.getName(), depth + 1);
                    }
                } catch (ReflectiveOperationException | RuntimeException exception) {
                    ModDiagnosticLog.info("Sable jukebox field inspect failed: owner={}, field={}, error={}: {}", label, field.getName(), exception.getClass().getName(), exception.getMessage());
                }
            }
        }
    }

    private static void inspectLikelyMethods(Object target, String label) {
        if (target == null) {
            return;
        }
        // Each name is called only if the target has a public no-argument method of that name.
        // Failures and null results log nothing because invoke returns empty for them.
        for (String methodName : List.of("getItem", "getTheItem", "getRecord", "getRecordItem", "getStack", "getSong", "getJukeboxSong", "getSongPlayer", "getFirstItem")) {
            invoke(target, methodName).ifPresent(value -> ModDiagnosticLog.info(
                    "Sable jukebox method inspect: owner={}, method={}, value={}",
                    label,
                    methodName,
                    summarizeValue(value)
            ));
        }
    }

    private static Optional<ItemStack> findItemStackInObject(Object target, String label, int depth) {
        // A depth above 2 stops, so the search covers the target and two nested levels.
        if (target == null || depth > 2) {
            return Optional.empty();
        }
        if (target instanceof ItemStack stack) {
            // An empty stack reached directly counts as not found, so the search goes on with the
            // other fields.
            return stack.isEmpty() ? Optional.empty() : Optional.of(stack);
        }
        for (Class<?> type = target.getClass(); type != null; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                // Fields typed as ItemStack or a subtype are read even when neither name looks
                // record-related.
                if (!looksRecordRelated(field.getName()) && !ItemStack.class.isAssignableFrom(field.getType()) && !looksRecordRelated(field.getType().getName())) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    Object value = field.get(target);
                    // The first non-empty stack wins, taking fields in declaration order from the
                    // runtime class upward through its superclasses.
                    if (value instanceof ItemStack stack && !stack.isEmpty()) {
                        return Optional.of(stack);
                    }
                    // Non-stack values are searched in turn only when the combined name and type
                    // text looks record-related. A nested hit returns at once, and a miss moves on
                    // to the next field.
                    if (value != null && looksRecordRelated(field.getName() + field.getType().getName())) {
                        Optional<ItemStack> nested = findItemStackInObject(value, label + "." + field.getName(), depth + 1);
                        if (nested.isPresent()) {
                            return nested;
                        }
                    }
                } catch (ReflectiveOperationException | RuntimeException ignored) {
                }
            }
        }
        return Optional.empty();
    }

    private static Optional<CompoundTag> saveJukeboxNbt(ClientLevel level, JukeboxBlockEntity jukebox) {
        try {
            // Tries three save methods in turn, from most to least metadata. Each failure is
            // logged before the next is tried, and empty is returned only if all three throw.
            return Optional.of(jukebox.saveWithFullMetadata(level.registryAccess()));
        } catch (RuntimeException exception) {
            ModDiagnosticLog.info("Sable jukebox saveWithFullMetadata failed at {}: {}: {}", jukebox.getBlockPos(), exception.getClass().getName(), exception.getMessage());
            try {
                return Optional.of(jukebox.saveWithId(level.registryAccess()));
            } catch (RuntimeException idException) {
                ModDiagnosticLog.info("Sable jukebox saveWithId failed at {}: {}: {}", jukebox.getBlockPos(), idException.getClass().getName(), idException.getMessage());
                try {
                    return Optional.of(jukebox.saveWithoutMetadata(level.registryAccess()));
                } catch (RuntimeException withoutMetadataException) {
                    ModDiagnosticLog.info("Sable jukebox saveWithoutMetadata failed at {}: {}: {}", jukebox.getBlockPos(), withoutMetadataException.getClass().getName(), withoutMetadataException.getMessage());
                    return Optional.empty();
                }
            }
        }
    }

    private static Optional<ItemStack> stackFromNbt(ClientLevel level, CompoundTag tag, String key) {
        // The key must hold a compound tag; a missing key or any other tag type gives empty.
        if (!tag.contains(key, Tag.TAG_COMPOUND)) {
            return Optional.empty();
        }
        // parseOptional gives an empty stack for data it cannot parse, which is turned into empty
        // here.
        ItemStack stack = ItemStack.parseOptional(level.registryAccess(), tag.getCompound(key));
        return stack.isEmpty() ? Optional.empty() : Optional.of(stack);
    }

    private static Optional<ItemStack> findItemStackInTag(ClientLevel level, CompoundTag tag) {
        // Depth-first: each compound child is tried as a stack before its own children are
        // searched, and the first non-empty result ends the whole walk.
        for (String key : tag.getAllKeys()) {
            Tag child = tag.get(key);
            if (!(child instanceof CompoundTag compound)) {
                continue;
            }
            ItemStack parsed = ItemStack.parseOptional(level.registryAccess(), compound);
            if (!parsed.isEmpty()) {
                return Optional.of(parsed);
            }
            Optional<ItemStack> nested = findItemStackInTag(level, compound);
            if (nested.isPresent()) {
                return nested;
            }
        }
        return Optional.empty();
    }

    private static void inspectSableStorage(Object subLevel, BlockPos localPos) {
        // The scan can pass a null sublevel, and then there is nothing to inspect.
        if (subLevel == null) {
            return;
        }
        ModDiagnosticLog.info("Inspecting Sable storage candidates for empty jukebox record: subLevel={}, localPos={}", identity(subLevel), localPos);
        // Inspects the sublevel itself, then whichever plot objects its getPlot and getLocalPlot
        // getters return.
        inspectCandidateStorageObject(subLevel, "subLevel", localPos, 0);
        invoke(subLevel, "getPlot").ifPresent(plot -> inspectCandidateStorageObject(plot, "subLevel.getPlot", localPos, 0));
        invoke(subLevel, "getLocalPlot").ifPresent(plot -> inspectCandidateStorageObject(plot, "subLevel.getLocalPlot", localPos, 0));
    }

    private static void inspectCandidateStorageObject(Object target, String label, BlockPos localPos, int depth) {
        // The depth argument is passed as 0 and is not raised inside this method.
        if (target == null || depth > 1) {
            return;
        }
        for (Class<?> type = target.getClass(); type != null; type = type.getSuperclass()) {
            for (Method method : type.getDeclaredMethods()) {
                // Only no-argument methods whose names look storage-related are called, private
                // ones included through setAccessible. Each result or error is logged and never
                // returned.
                if (method.getParameterCount() == 0 && looksStorageRelated(method.getName())) {
                    try {
                        method.setAccessible(true);
                        Object value = method.invoke(target);
                        ModDiagnosticLog.info(
                                "Sable storage method candidate: owner={}, method={}, type={}, value={}",
                                label,
                                method.getName(),
                                method.getReturnType().getName(),
                                summarizeValue(value)
                        );
                    } catch (ReflectiveOperationException | RuntimeException exception) {
                        ModDiagnosticLog.info("Sable storage method candidate failed: owner={}, method={}, error={}: {}", label, method.getName(), exception.getClass().getName(), exception.getMessage());
                    }
                }
            }
            for (Field field : type.getDeclaredFields()) {
                // Fields qualify by either their name or their type's class name.
                if (looksStorageRelated(field.getName()) || looksStorageRelated(field.getType().getName())) {
                    try {
                        field.setAccessible(true);
                        Object value = field.get(target);
                        ModDiagnosticLog.info(
                                "Sable storage field candidate: owner={}, field={}, type={}, value={}",
                                label,
                                field.getName(),
                                field.getType().getName(),
                                summarizeValue(value)
                        );
                    } catch (ReflectiveOperationException | RuntimeException exception) {
                        ModDiagnosticLog.info("Sable storage field candidate failed: owner={}, field={}, error={}: {}", label, field.getName(), exception.getClass().getName(), exception.getMessage());
                    }
                }
            }
        }
    }

    private static String summarizeValue(Object value) {
        if (value == null) {
            return "null";
        }
        // Stacks and tags get the compact summaries below, Optionals are unwrapped recursively,
        // and anything else falls through to the class name plus toString.
        if (value instanceof ItemStack stack) {
            return stackSummary(stack);
        }
        if (value instanceof CompoundTag tag) {
            return "CompoundTag keys=" + tag.getAllKeys() + " value=" + summarizeTag(tag);
        }
        if (value instanceof Optional<?> optional) {
            // An empty Optional prints as Optional.empty, and a present one prints as
            // Optional[...] around the inner summary.
            return optional.map(inner -> "Optional[" + summarizeValue(inner) + "]").orElse("Optional.empty");
        }
        if (value instanceof Iterable<?> iterable) {
            // Count at most 8 elements so large or lazy iterables stay cheap to summarize.
            int sampled = 0;
            for (Object ignored : iterable) {
                sampled++;
                if (sampled >= 8) {
                    break;
                }
            }
            // A count of 8 therefore means at least 8 elements, not exactly 8.
            return value.getClass().getName() + " iterableSampleCount=" + sampled;
        }
        return value.getClass().getName() + "=" + value;
    }

    private static String stackSummary(ItemStack stack) {
        // Custom-data keys are listed without their values to keep log lines short.
        CompoundTag customData = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        return "ItemStack[item=" + BuiltInRegistries.ITEM.getKey(stack.getItem())
                + ", count=" + stack.getCount()
                + ", empty=" + stack.isEmpty()
                + ", jukeboxPlayable=" + stack.has(DataComponents.JUKEBOX_PLAYABLE)
                + ", customDataKeys=" + customData.getAllKeys()
                + "]";
    }

    private static String summarizeTag(CompoundTag tag) {
        String raw = tag.toString();
        // Example: a 1000-character tag string logs its first 700 characters plus the truncation
        // marker, while one of exactly 700 is logged whole.
        return raw.length() > 700 ? raw.substring(0, 700) + "...(truncated)" : raw;
    }

    /**
     * Per-scan tallies, created once per addObservedCenters call and read only by logSummary.
     */
    private static final class ScanCounters {
        int subLevels;
        int chunksScanned;
        int blockEntitiesScanned;
        int jukeboxBlockEntitiesFound;
        int jukeboxesWithAnyItem;
        int jukeboxesWithVanillaPlayableItem;
        int jukeboxesWithRecordStateButEmptyStack;
        int recordStacksRecoveredByFallback;
        int customDiscItemsFound;
        int customDiscsWithTracks;
        int customDiscsWithoutTracks;
        int uploadedJukeboxes;
    }

    private static void logReflectionHints(String label, Object value) {
        if (loggedSableReflectionHints || value == null) {
            return;
        }
        // The LinkedHashSet keeps discovery order and drops repeats, such as a method and its
        // override that share a name and parameter count.
        Set<String> hints = new LinkedHashSet<>();
        // Walks from the runtime class up through each superclass because getDeclaredMethods and
        // getDeclaredFields return only members declared on that exact class.
        for (Class<?> type = value.getClass(); type != null; type = type.getSuperclass()) {
            for (Method method : type.getDeclaredMethods()) {
                String name = method.getName();
                if (looksStorageRelated(name)) {
                    hints.add("method " + name + "/" + method.getParameterCount());
                }
            }
            for (Field field : type.getDeclaredFields()) {
                if (looksStorageRelated(field.getName())) {
                    hints.add("field " + field.getName() + ":" + field.getType().getName());
                }
            }
        }
        // The flag closes only after a non-empty hint set is logged, so objects with no matching
        // members do not use up the one-shot log.
        if (!hints.isEmpty()) {
            ModDiagnosticLog.info("Sable reflection hints for {} {}: {}", label, identity(value), hints);
            loggedSableReflectionHints = true;
        }
    }

    private static boolean looksStorageRelated(String value) {
        // Lowercasing with Locale.ROOT makes the match case-insensitive no matter the default
        // locale. So a field named blockEntities matches "blockentities".
        String lower = value.toLowerCase(Locale.ROOT);
        return lower.contains("blockentities")
                || lower.contains("blockentity")
                || lower.contains("tileentities")
                || lower.contains("tileentity")
                || lower.contains("chunks")
                || lower.contains("sections")
                || lower.contains("blocks")
                || lower.contains("plot")
                || lower.contains("contraption");
    }

    private static boolean looksRecordRelated(String value) {
        // A broad substring test used both on field names and on fully qualified type names. A
        // field called songPlayer matches through "song" and "player", and any type name
        // containing "item" matches.
        String lower = value.toLowerCase(Locale.ROOT);
        return lower.contains("item")
                || lower.contains("record")
                || lower.contains("disc")
                || lower.contains("song")
                || lower.contains("jukebox")
                || lower.contains("player")
                || lower.contains("listener")
                || lower.contains("stack");
    }

    private static boolean shouldLogFound(String kind, Object subLevel, BlockPos pos) {
        // The key uses identity rather than equals, so a new sublevel object at the same position
        // is logged as new. Each kind of log line keeps its own window.
        String key = kind + identity(subLevel) + ":" + pos.toShortString();
        long now = System.currentTimeMillis();
        long previous = LAST_FOUND_LOGS.getOrDefault(key, 0L);
        // Example: a key last logged at 10000 is suppressed at 11500 and 12000, because the gap is
        // at most 2000, and logged again at 12001. An unseen key defaults to 0, so it logs at
        // once.
        if (now - previous <= 2000) {
            return false;
        }
        LAST_FOUND_LOGS.put(key, now);
        return true;
    }

    private static String identity(Object value) {
        // The identity hash is shown in hex, so two sublevel objects with equal contents still
        // print as different values.
        return value == null ? "null" : value.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(value));
    }

    /**
     * Computes several world-space candidates for the jukebox center and returns the one nearest to the observer.
     */
    private static Vec3 projectedCenter(ClientLevel level, Object pose, BlockPos plotCenter, BlockPos blockPos, Vec3 observerPosition) {
        // The block's center in plot coordinates, such as (10.5, 64.5, -2.5) for block (10, 64,
        // -3). It is also the final fallback candidate.
        Vec3 localCenter = Vec3.atCenterOf(blockPos);
        // The same center taken relative to the plot center. With plotCenter (8, 64, 0) the block
        // above gives (2.5, 0.5, -2.5), which the pose then maps to world space.
        Vec3 centeredLocal = new Vec3(
                blockPos.getX() - plotCenter.getX() + 0.5,
                blockPos.getY() - plotCenter.getY() + 0.5,
                blockPos.getZ() - plotCenter.getZ() + 0.5
        );
        List<Vec3> candidates = new ArrayList<>();
        // Pose results and the library projection join the list only when present and fully
        // finite. Any NaN or infinite coordinate drops that candidate.
        transformPosition(pose, centeredLocal).filter(SableJukeboxCenters::finite).ifPresent(candidates::add);
        transformPosition(pose, localCenter).filter(SableJukeboxCenters::finite).ifPresent(candidates::add);
        projectOutOfSubLevel(level, localCenter).filter(SableJukeboxCenters::finite).ifPresent(candidates::add);
        // Always added last, so the list is never empty when the nearest candidate is chosen
        // below.
        candidates.add(localCenter);

        // Chooses by squared distance to the observer. Example: candidates 3 and 50 blocks away
        // give squared distances 9 and 2500, so the first is returned.
        return candidates.stream()
                .min(Comparator.comparingDouble(position -> position.distanceToSqr(observerPosition)))
                .orElse(localCenter);
    }

    private static boolean finite(Vec3 position) {
        // Rejects a vector if any of its three coordinates is NaN or infinite.
        return Double.isFinite(position.x) && Double.isFinite(position.y) && Double.isFinite(position.z);
    }

    private static boolean isUploadedJukebox(ItemStack stack) {
        return stack.is(ModItems.BURNED_CD.get()) || stack.is(ModItems.DISC_STACK.get());
    }

    private static Object clientContainer(ClientLevel level) {
        // Returns null instead of throwing when the library class, its public static
        // getContainer(ClientLevel) or the call is unavailable. LinkageError also covers a class
        // that is present but fails to load.
        try {
            Class<?> type = Class.forName("dev.ryanhcode.sable.api.sublevel.SubLevelContainer");
            Method getContainer = type.getMethod("getContainer", ClientLevel.class);
            return getContainer.invoke(null, level);
        } catch (ReflectiveOperationException | LinkageError ignored) {
            return null;
        }
    }

    private static Optional<Vec3> projectOutOfSubLevel(ClientLevel level, Vec3 position) {
        try {
            Class<?> sableClass = Class.forName("dev.ryanhcode.sable.Sable");
            // HELPER is read as a public static field. The method is then looked up on the
            // helper's runtime class with the exact parameter types Level and Position.
            Object helper = sableClass.getField("HELPER").get(null);
            Method method = helper.getClass().getMethod("projectOutOfSubLevel", Level.class, Position.class);
            return asVec3(method.invoke(helper, level, position));
        } catch (ReflectiveOperationException | LinkageError ignored) {
            return Optional.empty();
        }
    }

    private static Optional<Vec3> transformPosition(Object pose, Vec3 localPosition) {
        // With no pose, both pose candidates in projectedCenter are skipped.
        if (pose == null) {
            return Optional.empty();
        }
        for (Class<?> type = pose.getClass(); type != null; type = type.getSuperclass()) {
            // getMethods already lists inherited public methods, so each superclass pass sees the
            // same overloads again. The first matching overload found is the one used.
            for (Method method : type.getMethods()) {
                if (!method.getName().equals("transformPosition")) {
                    continue;
                }
                try {
                    // A variant taking three primitive doubles is called with the local x, y and
                    // z.
                    if (method.getParameterCount() == 3
                            && method.getParameterTypes()[0] == double.class
                            && method.getParameterTypes()[1] == double.class
                            && method.getParameterTypes()[2] == double.class) {
                        return asVec3(method.invoke(pose, localPosition.x, localPosition.y, localPosition.z));
                    }
                    // A one-argument variant qualifies when its parameter type accepts a Vec3, so
                    // Vec3 itself or a supertype such as Position.
                    if (method.getParameterCount() == 1 && method.getParameterTypes()[0].isAssignableFrom(Vec3.class)) {
                        return asVec3(method.invoke(pose, localPosition));
                    }
                } catch (ReflectiveOperationException ignored) {
                    // The first failed invocation returns empty at once without trying any other
                    // overload.
                    return Optional.empty();
                }
            }
        }
        return Optional.empty();
    }

    private static Optional<?> invoke(Object target, String methodName) {
        // Empty is returned for a null target, a missing public no-argument method, a failed call
        // or a null result, so callers cannot tell these cases apart.
        if (target == null) {
            return Optional.empty();
        }
        for (Class<?> type = target.getClass(); type != null; type = type.getSuperclass()) {
            try {
                // getMethod searches only public methods, inherited ones included. A lookup that
                // fails on one class moves on to its superclass.
                Method method = type.getMethod(methodName);
                return Optional.ofNullable(method.invoke(target));
            } catch (ReflectiveOperationException ignored) {
            }
        }
        return Optional.empty();
    }

    private static <T> Optional<T> invoke(Object target, String methodName, Class<T> resultType) {
        // A result of any other type becomes empty rather than causing a ClassCastException.
        return invoke(target, methodName).filter(resultType::isInstance).map(resultType::cast);
    }

    private static Optional<Vec3> asVec3(Object value) {
        // A Vec3 is returned directly; other objects are read through public no-argument x(), y()
        // and z() accessors.
        if (value instanceof Vec3 vec3) {
            return Optional.of(vec3);
        }
        if (value == null) {
            return Optional.empty();
        }
        Optional<Double> x = readDoubleMember(value, "x");
        Optional<Double> y = readDoubleMember(value, "y");
        Optional<Double> z = readDoubleMember(value, "z");
        // All three components must be readable, or no vector is built.
        if (x.isPresent() && y.isPresent() && z.isPresent()) {
            return Optional.of(new Vec3(x.get(), y.get(), z.get()));
        }
        return Optional.empty();
    }

    private static Optional<Double> readDoubleMember(Object target, String name) {
        for (Class<?> type = target.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Method method = type.getMethod(name);
                Object value = method.invoke(target);
                // Any Number result is widened to double. A non-Number result, or a failed lookup
                // or call, moves on to the superclass.
                if (value instanceof Number number) {
                    return Optional.of(number.doubleValue());
                }
            } catch (ReflectiveOperationException ignored) {
            }
        }
        return Optional.empty();
    }
}
