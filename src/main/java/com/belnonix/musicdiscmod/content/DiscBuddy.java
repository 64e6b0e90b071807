/*
 * Defines a small tamable mob that players tame and command with any disc-like item, and that
 * multiplies into short-lived copies near a playing jukebox. On the server, aiStep runs
 * tickSplitting every tick. tickSplitting ages temporary copies, rescans for music every 20 ticks,
 * and calls spawnSplit when the split cooldown runs out. Each copy carries a split depth one
 * higher than its parent and a lifetime that shrinks with depth, and all of this state is saved to
 * NBT. On clients the same jukebox scan drives note particles, and BURST_EVENT from the server
 * triggers confetti through handleEntityEvent.
 */
package com.belnonix.musicdiscmod.content;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ColorParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.FollowOwnerGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.SitWhenOrderedToGoal;
import net.minecraft.world.entity.ai.goal.TemptGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.JukeboxBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.Vec3;

/**
 * A tiny tamable disc companion. Right-click it with a disc or CD to tame it, or,
 * once it is yours, to make it sit or follow. While tamed and near a <b>playing</b>
 * jukebox, it periodically splits into a temporary copy, which bursts into confetti
 * when its lifetime runs out.
 */
public class DiscBuddy extends TamableAnimal {
    /**
     * This is a custom entity event id sent with broadcastEntityEvent. handleEntityEvent catches
     * it and passes every other id on to the superclass.
     */
    private static final byte BURST_EVENT = 100;

    /**
     * Server-side countdown to the next split, ticking while tame and near a playing jukebox.
     */
    private static final int SPLIT_INTERVAL_TICKS = 100;
    /**
     * Depth 0 is a buddy that was not split off. A buddy at depth 4 no longer splits, so chains
     * reach at most four generations of copies.
     */
    private static final int MAX_SPLIT_DEPTH = 4;
    /**
     * Splitting pauses while 40 or more temporary buddies are within this one's bounding box grown
     * by 20 blocks on each side.
     */
    private static final int MAX_TEMPORARY_NEARBY = 40;
    /**
     * The cooldown counts down only on ticks where a split is possible. Other ticks cap it at
     * SPLIT_INTERVAL_TICKS without resetting it, so the countdown keeps its progress while the
     * music is off.
     */
    private int splitCooldown = SPLIT_INTERVAL_TICKS;
    /**
     * This flag is set on every split but checked only for temporary copies. A permanent tame
     * buddy therefore splits every interval, while a copy splits once.
     */
    private boolean producedSplit;

    /** Server-side throttle for the jukebox scan. */
    private int serverMusicCheckCooldown;
    /**
     * The depth stays 0 unless spawnSplit or loaded NBT sets it, so bred and naturally spawned
     * buddies start at 0.
     */
    private int splitDepth;
    /**
     * Holds a copy's remaining ticks. Any value above 0 marks the buddy temporary, and 0 means
     * permanent.
     */
    private int temporaryLifetime;
    /**
     * Caches the last server scan result, reused for the 19 ticks between scans.
     */
    private boolean serverMusicNearby;

    /**
     * Client-side: the jukebox scan is throttled and drives the note particles.
     */
    private static final int RECORD_PARTICLE_RANGE = 16;
    /**
     * The client rescans every 8 ticks, and a hit starts a 12-tick pulse. The pulse outlasts the
     * gap by 4 ticks, so notes keep coming while music plays.
     */
    private int musicCheckCooldown;
    private int musicPulseTicks;

    public DiscBuddy(EntityType<? extends DiscBuddy> entityType, Level level) {
        super(entityType, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return TamableAnimal.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 12.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.28D)
                .add(Attributes.FOLLOW_RANGE, 24.0D);
    }

    /**
     * Lower numbers take priority. A sitting order overrides temptation and following, and
     * following overrides wandering.
     */
    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(1, new FloatGoal(this));
        this.goalSelector.addGoal(2, new SitWhenOrderedToGoal(this));
        // Players holding a disc-like item lure it at 1.1× speed. The false flag means quick
        // player movement does not scare it off.
        this.goalSelector.addGoal(3, new TemptGoal(this, 1.10D, DiscBuddy::isDisc, false));
        // It starts following when the owner is more than 8 blocks away and stops within 2.
        this.goalSelector.addGoal(4, new FollowOwnerGoal(this, 1.05D, 8.0F, 2.0F));
        this.goalSelector.addGoal(5, new WaterAvoidingRandomStrollGoal(this, 0.8D));
        this.goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 8.0F));
        this.goalSelector.addGoal(7, new RandomLookAroundGoal(this));
    }

    /**
     * A disc in hand is handled entirely here and never reaches the superclass. On the server, a
     * wild buddy is tamed by whoever uses the disc, the owner toggles sitting, and other players
     * get no effect. The disc is never consumed, and both sides report success.
     */
    @Override
    public InteractionResult mobInteract(Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (isDisc(stack)) {
            if (!this.level().isClientSide) {
                if (!this.isTame()) {
                    this.tame(player);
                    this.navigation.stop();
                    this.setTarget(null);
                    this.setOrderedToSit(false);
                    // Clients play the standard taming effect for this event through the
                    // superclass handler.
                    this.level().broadcastEntityEvent(this, EntityEvent.TAMING_SUCCEEDED);
                    this.playSound(SoundEvents.NOTE_BLOCK_CHIME.value(), 0.8F, 1.25F);
                } else if (this.isOwnedBy(player)) {
                    this.setOrderedToSit(!this.isOrderedToSit());
                    this.setInSittingPose(this.isOrderedToSit());
                    this.navigation.stop();
                    // A lower pitch plays when the buddy sits and a higher one when it stands.
                    this.playSound(SoundEvents.NOTE_BLOCK_BIT.value(), 0.6F, this.isOrderedToSit() ? 0.8F : 1.2F);
                }
            }
            return InteractionResult.sidedSuccess(this.level().isClientSide);
        }
        return super.mobInteract(player, hand);
    }

    @Override
    public void aiStep() {
        super.aiStep();
        if (!this.level().isClientSide) {
            tickSplitting();
        }

        // Particles show only for tame buddies. musicCheckCooldown starts at 0, so the first
        // client tick scans at once.
        if (this.level().isClientSide && this.isTame()) {
            // Throttled jukebox scan for the particles only.
            if (--this.musicCheckCooldown <= 0) {
                this.musicCheckCooldown = 8;
                if (this.hasPlayingJukeboxNearby(RECORD_PARTICLE_RANGE)) {
                    this.musicPulseTicks = 12;
                }
            }
            if (this.musicPulseTicks > 0) {
                this.musicPulseTicks--;
                // During a pulse a note appears every 4 ticks. Each note's colour varies because
                // note particles read the first velocity argument as their colour.
                if (this.tickCount % 4 == 0) {
                    this.level().addParticle(ParticleTypes.NOTE, this.getRandomX(0.55D), this.getY() + 0.85D, this.getRandomZ(0.55D), this.random.nextDouble(), 0.0D, 0.0D);
                }
            } else if (this.tickCount % 18 == 0) {
                this.level().addParticle(ParticleTypes.NOTE, this.getRandomX(0.4D), this.getY() + 0.7D, this.getRandomZ(0.4D), 0.0D, 0.0D, 0.0D);
            }
        }
    }

    /**
     * Server-side split logic. Temporary copies expire after their lifetime; a tamed
     * buddy below the maximum depth and within 16 blocks of a playing jukebox splits
     * whenever its cooldown runs out. A temporary copy splits at most once.
     */
    private void tickSplitting() {
        // The lifetime counts down before any other check, so every copy expires even when
        // untamed, at maximum depth or away from music. The return stops any further work on the
        // discarded entity.
        if (this.isTemporary()) {
            this.temporaryLifetime--;
            if (this.temporaryLifetime <= 0) {
                burstAndDiscard();
                return;
            }
        }

        if (!this.isTame() || this.splitDepth >= MAX_SPLIT_DEPTH) {
            this.splitCooldown = Math.min(this.splitCooldown, SPLIT_INTERVAL_TICKS);
            return;
        }

        // Scans at most once per 20 ticks, and the counter starts at 0, so the first eligible tick
        // scans straight away.
        if (--this.serverMusicCheckCooldown <= 0) {
            this.serverMusicCheckCooldown = 20;
            // The server uses the same 16-block range as the client particles.
            this.serverMusicNearby = this.hasPlayingJukeboxNearby(RECORD_PARTICLE_RANGE);
        }
        if (!this.serverMusicNearby) {
            this.splitCooldown = Math.min(this.splitCooldown, SPLIT_INTERVAL_TICKS);
            return;
        }

        // This check comes after the scan, so a copy that has already split still refreshes
        // serverMusicNearby but never reaches the entity count.
        if (this.isTemporary() && this.producedSplit) {
            return;
        }

        if (countTemporaryNearby() >= MAX_TEMPORARY_NEARBY) {
            return;
        }

        // The decrement happens after the comparison, so a cooldown of 100 fires on the 101st
        // eligible tick, when the check sees 0. It then resets to 100.
        if (this.splitCooldown-- <= 0) {
            this.splitCooldown = SPLIT_INTERVAL_TICKS;
            this.producedSplit = true;
            spawnSplit();
        }
    }

    private void spawnSplit() {
        // Only a ServerLevel can add entities, and a null result from create skips the split
        // without notice.
        if (!(this.level() instanceof ServerLevel level)) return;
        DiscBuddy copy = ModEntities.DISC_BUDDY.get().create(level);
        if (copy == null) return;
        int nextDepth = this.splitDepth + 1;
        copy.splitDepth = nextDepth;
        // The copy gets depth + 1 and a lifetime for that depth, so a depth-0 buddy's copy lives
        // 200 to 400 ticks.
        copy.temporaryLifetime = temporaryLifetimeFor(nextDepth);
        copy.splitCooldown = SPLIT_INTERVAL_TICKS;
        copy.producedSplit = false;
        // Copies share the parent's tame state and owner, so they obey and follow the same player.
        copy.setTame(this.isTame(), true);
        copy.setOwnerUUID(this.getOwnerUUID());
        copy.setOrderedToSit(false);
        // The copy is placed on a ring 0.45 to 0.8 blocks out at a random angle, then nudged 0.08
        // outward and 0.12 upward so it hops away from the parent.
        double angle = this.random.nextDouble() * Math.PI * 2.0D;
        double distance = 0.45D + this.random.nextDouble() * 0.35D;
        copy.moveTo(this.getX() + Math.cos(angle) * distance, this.getY(), this.getZ() + Math.sin(angle) * distance, this.random.nextFloat() * 360.0F, 0.0F);
        copy.setDeltaMovement(Math.cos(angle) * 0.08D, 0.12D, Math.sin(angle) * 0.08D);
        level.addFreshEntity(copy);
        // The burst marks the copy's arrival, and it is sent after addFreshEntity so the copy is
        // already in the level.
        level.broadcastEntityEvent(copy, BURST_EVENT);
    }

    private int temporaryLifetimeFor(int depth) {
        // Depth is clamped to 1..4, so any deeper value shares the shortest range. nextInt(n)
        // excludes n, so nextInt(201) adds 0 to 200 ticks.
        return switch (Mth.clamp(depth, 1, MAX_SPLIT_DEPTH)) {
            case 1 -> 200 + this.random.nextInt(201); // 10-20s
            case 2 -> 160 + this.random.nextInt(101); // 8-13s
            case 3 -> 120 + this.random.nextInt(101); // 6-11s
            default -> 100 + this.random.nextInt(101); // 5-10s
        };
    }

    private int countTemporaryNearby() {
        // Counts temporary buddies in the box grown by 20 blocks on each side, including this one
        // when it is temporary.
        return this.level().getEntitiesOfClass(DiscBuddy.class, this.getBoundingBox().inflate(20.0D), DiscBuddy::isTemporary).size();
    }

    private boolean isTemporary() {
        return this.temporaryLifetime > 0;
    }

    private void burstAndDiscard() {
        // The event goes out before discard so clients still have the entity at which to place the
        // confetti.
        this.level().broadcastEntityEvent(this, BURST_EVENT);
        this.discard();
    }

    @Override
    public DiscBuddy getBreedOffspring(ServerLevel level, AgeableMob otherParent) {
        // Offspring keep the default depth 0 and lifetime 0, so they are permanent and can split
        // once tamed.
        return ModEntities.DISC_BUDDY.get().create(level);
    }

    @Override
    public boolean isFood(ItemStack stack) {
        return isDisc(stack);
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource damageSource) {
        return ModSounds.DISC_BUDDY_HURT.get();
    }

    @Override
    protected SoundEvent getDeathSound() {
        return ModSounds.DISC_BUDDY_HURT.get();
    }

    @Override
    public void handleEntityEvent(byte id) {
        // This runs on the client for events broadcast by the server.
        if (id == BURST_EVENT) {
            spawnBurstParticles();
        } else {
            super.handleEntityEvent(id);
        }
    }

    private void spawnBurstParticles() {
        float base = this.random.nextFloat();
        for (int i = 0; i < 28; i++) {
            // The 28 hues are spaced evenly around the colour wheel from a random start and
            // wrapped by % 1. For example, base 0.9 with i = 5 gives 0.9 + 0.179 = 1.079, which
            // wraps to 0.079.
            float hue = (base + i / 28.0F) % 1.0F;
            int color = Mth.hsvToRgb(hue, 0.85F, 1.0F);
            double vx = (this.random.nextDouble() - 0.5D) * 0.35D;
            double vy = (this.random.nextDouble() - 0.2D) * 0.35D;
            double vz = (this.random.nextDouble() - 0.5D) * 0.35D;
            // OR-ing with 0xFF000000 gives the RGB colour full alpha. Vertical speed ranges from
            // -0.07 to 0.28, so most of the confetti rises.
            this.level().addParticle(ColorParticleOption.create(ParticleTypes.ENTITY_EFFECT, 0xFF000000 | color), this.getX(), this.getY() + 0.55D, this.getZ(), vx, vy, vz);
        }

        for (int i = 0; i < 10; i++) {
            this.level().addParticle(ParticleTypes.FIREWORK, this.getRandomX(0.5D), this.getY() + this.random.nextDouble() * 0.8D, this.getRandomZ(0.5D), (this.random.nextDouble() - 0.5D) * 0.18D, this.random.nextDouble() * 0.18D, (this.random.nextDouble() - 0.5D) * 0.18D);
        }
    }

    @Override
    public void addAdditionalSaveData(CompoundTag compound) {
        super.addAdditionalSaveData(compound);
        // Saving depth, lifetime, cooldown and the split flag keeps a reloaded copy temporary and
        // on the same clock.
        compound.putInt("DiscBuddySplitDepth", this.splitDepth);
        compound.putInt("DiscBuddyTemporaryLifetime", this.temporaryLifetime);
        compound.putInt("DiscBuddySplitCooldown", this.splitCooldown);
        compound.putBoolean("DiscBuddyProducedSplit", this.producedSplit);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag compound) {
        super.readAdditionalSaveData(compound);
        this.splitDepth = compound.getInt("DiscBuddySplitDepth");
        this.temporaryLifetime = compound.getInt("DiscBuddyTemporaryLifetime");
        // Missing keys read as 0 or false, so data without them loads as a permanent depth-0
        // buddy. Only the cooldown gets an explicit default, SPLIT_INTERVAL_TICKS.
        this.splitCooldown = compound.contains("DiscBuddySplitCooldown") ? compound.getInt("DiscBuddySplitCooldown") : SPLIT_INTERVAL_TICKS;
        this.producedSplit = compound.getBoolean("DiscBuddyProducedSplit");
    }

    private static boolean isDisc(ItemStack stack) {
        // Any item with the jukebox-playable component counts as a disc, as do the three CD items.
        return stack.has(DataComponents.JUKEBOX_PLAYABLE)
                || stack.is(ModItems.BLANK_CD.get())
                || stack.is(ModItems.BURNED_CD.get())
                || stack.is(ModItems.DISC_STACK.get());
    }

    /**
     * Scans block entities in loaded chunks for jukeboxes within range whose
     * HAS_RECORD blockstate is true and, on the server, whose song still plays. Used
     * for the client particles and the server split logic.
     */
    private boolean hasPlayingJukeboxNearby(int range) {
        BlockPos center = this.blockPosition();
        Vec3 centerVec = this.position();
        // Range 16 gives 256, compared against the squared distance from each jukebox's block
        // centre to this entity's position.
        double rangeSq = range * range;
        // For range 16, (16 >> 4) + 1 = 2, so a 5×5 square of chunks around the buddy's chunk is
        // searched, reaching past 16 blocks in every direction.
        int chunkRange = Math.max(1, (range >> 4) + 1);
        int centerChunkX = center.getX() >> 4;
        int centerChunkZ = center.getZ() >> 4;

        for (int chunkX = centerChunkX - chunkRange; chunkX <= centerChunkX + chunkRange; chunkX++) {
            for (int chunkZ = centerChunkZ - chunkRange; chunkZ <= centerChunkZ + chunkRange; chunkZ++) {
                // Passing false means unloaded chunks are not loaded and come back null, so only
                // chunks already loaded are searched.
                LevelChunk chunk = this.level().getChunkSource().getChunk(chunkX, chunkZ, false);
                if (chunk == null) {
                    continue;
                }
                for (BlockEntity blockEntity : chunk.getBlockEntities().values()) {
                    if (!(blockEntity instanceof JukeboxBlockEntity jukebox)) {
                        continue;
                    }
                    BlockPos pos = blockEntity.getBlockPos();
                    if (Vec3.atCenterOf(pos).distanceToSqr(centerVec) > rangeSq) {
                        continue;
                    }
                    // The state is checked to be Blocks.JUKEBOX before HAS_RECORD is read, because
                    // getValue throws on a state that lacks the property.
                    BlockState state = chunk.getBlockState(pos);
                    // A jukebox counts as playing while its HAS_RECORD state is true and, on the
                    // server, its song has not ended.
                    if (state.is(Blocks.JUKEBOX) && state.getValue(BlockStateProperties.HAS_RECORD)
                            && (this.level().isClientSide || jukebox.getSongPlayer().isPlaying())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
