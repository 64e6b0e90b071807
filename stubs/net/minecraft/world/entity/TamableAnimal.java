// Stand-in for Minecraft 1.21.1: an animal a player can tame (owner, sitting order and pose).
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public abstract class TamableAnimal extends Animal {
    private boolean tame;
    private UUID ownerUUID;
    private boolean orderedToSit;
    protected TamableAnimal(EntityType<? extends TamableAnimal> type, Level level) {
        super(type, level);
    }

    public boolean isTame() {
        return tame;
    }

    public void setTame(boolean tame, boolean applyTamingSideEffects) {
        this.tame = tame;
        if (applyTamingSideEffects) {
            applyTamingSideEffects();
        }
    }

    protected void applyTamingSideEffects() {
    }

    /** Makes the player the owner. */
    public void tame(Player player) {
        setTame(true, true);
        setOwnerUUID(player.getUUID());
    }

    public UUID getOwnerUUID() {
        return ownerUUID;
    }

    public void setOwnerUUID(UUID ownerUUID) {
        this.ownerUUID = ownerUUID;
    }

    public boolean isOwnedBy(LivingEntity entity) {
        return ownerUUID != null && ownerUUID.equals(entity.getUUID());
    }

    public boolean isOrderedToSit() {
        return orderedToSit;
    }

    public void setOrderedToSit(boolean orderedToSit) {
        this.orderedToSit = orderedToSit;
    }

    /**
     * Does nothing here; vanilla sets the synced sitting flag that clients use for the pose.
     */
    public void setInSittingPose(boolean inSittingPose) {
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        if (ownerUUID != null) {
            // Written as a string here; vanilla writes the owner as an int-array UUID with
            // putUUID.
            tag.putString("Owner", ownerUUID.toString());
        }
        tag.putBoolean("Tame", tame);
        tag.putBoolean("Sitting", orderedToSit);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        ownerUUID = tag.contains("Owner") && !tag.getString("Owner").isEmpty() ? UUID.fromString(tag.getString("Owner")) : null;
        tame = tag.getBoolean("Tame") || ownerUUID != null;
        orderedToSit = tag.getBoolean("Sitting");
    }
}
