// Stand-in for Minecraft 1.21.1: anything with a position in a level that ticks (no physics here).
package net.minecraft.world.entity;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();

    private final EntityType<?> type;
    private Level level;
    private int id = ENTITY_COUNTER.incrementAndGet();
    protected UUID uuid = UUID.randomUUID();
    protected final RandomSource random = RandomSource.create();
    public int tickCount;
    private double x;
    private double y;
    private double z;
    private float yRot;
    private float xRot;
    private RemovalReason removalReason;
    private boolean silent;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    public Level level() {
        return level;
    }

    /** Host: which level the entity is in (set by Level.addFreshEntity). */
    public void setLevel(Level level) {
        this.level = level;
    }

    public UUID getUUID() {
        return uuid;
    }

    public void setUUID(UUID uuid) {
        this.uuid = uuid;
    }

    public Component getName() {
        // Always the type's description; vanilla returns the custom name first when one is set.
        return type.getDescription();
    }

    // ---- position

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public Vec3 position() {
        return new Vec3(x, y, z);
    }

    public BlockPos blockPosition() {
        return BlockPos.containing(x, y, z);
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void moveTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        this.yRot = yRot;
        this.xRot = xRot;
    }

    public void moveTo(double x, double y, double z) {
        moveTo(x, y, z, yRot, xRot);
    }

    public void moveTo(Vec3 pos) {
        moveTo(pos.x, pos.y, pos.z);
    }

    /**
     * Ignores the motion here; vanilla stores it for getDeltaMovement and its movement code.
     */
    public void setDeltaMovement(Vec3 deltaMovement) {
    }

    public void setDeltaMovement(double x, double y, double z) {
        setDeltaMovement(new Vec3(x, y, z));
    }

    public float getBbWidth() {
        return type.getWidth();
    }

    public float getBbHeight() {
        return type.getHeight();
    }

    public float getEyeHeight() {
        return type.getEyeHeight();
    }

    public double getEyeY() {
        return y + getEyeHeight();
    }

    public AABB getBoundingBox() {
        double half = getBbWidth() / 2.0D;
        return new AABB(x - half, y, z - half, x + half, y + getBbHeight(), z + half);
    }

    public double getRandomX(double scale) {
        return x + getBbWidth() * (2.0D * random.nextDouble() - 1.0D) * scale;
    }

    public double getRandomZ(double scale) {
        return z + getBbWidth() * (2.0D * random.nextDouble() - 1.0D) * scale;
    }

    // ---- life cycle

    public void tick() {
        baseTick();
    }

    public void baseTick() {
        // Only counts ticks here; vanilla baseTick also handles fire, fluids, portals and air
        // supply.
        tickCount++;
    }

    public boolean isRemoved() {
        return removalReason != null;
    }

    public boolean isAlive() {
        return !isRemoved();
    }

    public void remove(RemovalReason reason) {
        if (removalReason == null) {
            removalReason = reason;
            if (level != null) {
                level.removeEntity(this);
            }
        }
    }

    public void discard() {
        remove(RemovalReason.DISCARDED);
    }

    /** Runs on the client-side entity for an event its server level broadcast. */
    public void handleEntityEvent(byte id) {
    }

    public InteractionResult interact(Player player, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    public boolean hurt(DamageSource source, float amount) {
        return false;
    }

    public DamageSources damageSources() {
        return level.damageSources();
    }

    public SoundSource getSoundSource() {
        return SoundSource.NEUTRAL;
    }

    /** Recorded by the level at this entity's position. */
    public void playSound(SoundEvent sound, float volume, float pitch) {
        if (!silent && sound != null) {
            level.playSound(null, x, y, z, sound, getSoundSource(), volume, pitch);
        }
    }

    // ---- save and load

    /** Writes position, rotation, UUID and the subclass data. */
    public CompoundTag saveWithoutId(CompoundTag tag) {
        // Stores position and rotation under separate keys and the UUID as a string; vanilla
        // writes Pos and Rotation lists and an int-array UUID, so tags from one do not load in the
        // other.
        tag.putDouble("PosX", x);
        tag.putDouble("PosY", y);
        tag.putDouble("PosZ", z);
        tag.putFloat("Yaw", yRot);
        tag.putFloat("Pitch", xRot);
        tag.putString("UUID", uuid.toString());
        addAdditionalSaveData(tag);
        return tag;
    }

    public void load(CompoundTag tag) {
        setPos(tag.getDouble("PosX"), tag.getDouble("PosY"), tag.getDouble("PosZ"));
        yRot = tag.getFloat("Yaw");
        xRot = tag.getFloat("Pitch");
        if (tag.contains("UUID")) {
            uuid = UUID.fromString(tag.getString("UUID"));
        }
        readAdditionalSaveData(tag);
    }

    protected abstract void readAdditionalSaveData(CompoundTag tag);

    protected abstract void addAdditionalSaveData(CompoundTag tag);

    @Override
    public String toString() {
        return getClass().getSimpleName() + "['" + getName().getString() + "'/" + id + ", x=" + x + ", y=" + y + ", z=" + z + "]";
    }

    public enum RemovalReason {
        KILLED,
        DISCARDED,
        UNLOADED_TO_CHUNK,
        UNLOADED_WITH_PLAYER,
        CHANGED_DIMENSION
    }
}
