// Stand-in for Minecraft 1.21.1: an entity with health, attributes and two hands.
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class LivingEntity extends Entity {
    private final AttributeSupplier attributes;
    private float health;
    private ItemStack mainHandItem = ItemStack.EMPTY;
    private ItemStack offhandItem = ItemStack.EMPTY;

    /** Needs attributes registered for the type (EntityAttributeCreationEvent), as vanilla does. */
    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.attributes = DefaultAttributes.getSupplier(type);
        this.health = getMaxHealth();
    }

    public static AttributeSupplier.Builder createLivingAttributes() {
        return AttributeSupplier.builder()
                .add(Attributes.MAX_HEALTH)
                .add(Attributes.MOVEMENT_SPEED)
                .add(Attributes.ARMOR)
                .add(Attributes.KNOCKBACK_RESISTANCE);
    }

    public double getAttributeValue(Attribute attribute) {
        // Falls back to the attribute's default when the type's supplier lacks it, unlike vanilla,
        // which throws IllegalArgumentException for an attribute the entity does not have.
        return attributes.hasAttribute(attribute) ? attributes.getValue(attribute) : attribute.getDefaultValue();
    }

    public void setHealth(float health) {
        this.health = Math.max(0.0F, Math.min(health, getMaxHealth()));
    }

    public final float getMaxHealth() {
        return (float) getAttributeValue(Attributes.MAX_HEALTH);
    }

    public boolean isDeadOrDying() {
        return health <= 0.0F;
    }

    @Override
    public void tick() {
        super.tick();
        if (!isRemoved()) {
            aiStep();
        }
    }

    public void aiStep() {
    }

    /** Server side: takes health, plays the hurt sound, or dies (death sound, removed) at zero. */
    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Unlike vanilla, there is no armour or effect reduction and no invulnerability ticks
        // after a hit, so each call in the same tick takes health in full.
        if (level().isClientSide || isRemoved() || isDeadOrDying() || amount <= 0.0F) {
            return false;
        }
        setHealth(health - amount);
        if (isDeadOrDying()) {
            die(source);
        } else {
            playHurtSound(source);
        }
        return true;
    }

    protected void playHurtSound(DamageSource source) {
        SoundEvent sound = getHurtSound(source);
        if (sound != null) {
            playSound(sound, getSoundVolume(), getVoicePitch());
        }
    }

    public void die(DamageSource source) {
        SoundEvent sound = getDeathSound();
        if (sound != null) {
            playSound(sound, getSoundVolume(), getVoicePitch());
        }
        level().broadcastEntityEvent(this, EntityEvent.DEATH);
        // Vanilla keeps the body for its 20-tick death animation and drops loot before removal;
        // this stub removes the entity at once and drops nothing.
        remove(RemovalReason.KILLED);
    }

    protected SoundEvent getHurtSound(DamageSource damageSource) {
        return null;
    }

    protected SoundEvent getDeathSound() {
        return null;
    }

    protected float getSoundVolume() {
        return 1.0F;
    }

    public float getVoicePitch() {
        return 1.0F;
    }

    // ---- hands

    public ItemStack getItemInHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? mainHandItem : offhandItem;
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        if (hand == InteractionHand.MAIN_HAND) {
            mainHandItem = stack;
        } else {
            offhandItem = stack;
        }
    }

    public ItemStack getMainHandItem() {
        return getItemInHand(InteractionHand.MAIN_HAND);
    }

    public ItemStack getOffhandItem() {
        return getItemInHand(InteractionHand.OFF_HAND);
    }

    // ---- save and load

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        tag.putFloat("Health", health);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        if (tag.contains("Health")) {
            setHealth(tag.getFloat("Health"));
        }
    }
}
