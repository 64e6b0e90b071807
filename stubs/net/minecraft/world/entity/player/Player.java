// Stand-in for Minecraft 1.21.1: a player entity (profile, inventory, hands, open menu).
package net.minecraft.world.entity.player;

import java.util.OptionalInt;
import java.util.function.Consumer;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    private final GameProfile gameProfile;
    private final Inventory inventory;
    /** The open menu, or null when none is open. */
    public AbstractContainerMenu containerMenu;

    protected Player(Level level, GameProfile gameProfile) {
        super(EntityType.PLAYER, level);
        this.gameProfile = gameProfile;
        this.inventory = new Inventory(this);
        this.uuid = gameProfile.getId();
    }

    public static AttributeSupplier.Builder createAttributes() {
        // Vanilla players also get movement speed 0.1, attack speed, luck and interaction ranges;
        // here speed keeps the 0.7 default.
        return LivingEntity.createLivingAttributes().add(Attributes.ATTACK_DAMAGE, 1.0D);
    }

    public GameProfile getGameProfile() {
        return gameProfile;
    }

    public Inventory getInventory() {
        return inventory;
    }

    @Override
    public Component getName() {
        return Component.literal(gameProfile.getName());
    }

    @Override
    public SoundSource getSoundSource() {
        return SoundSource.PLAYERS;
    }

    /** Nothing here; LocalPlayer shows it in the client chat and ServerPlayer sends it to its client. */
    public void displayClientMessage(Component message, boolean overlay) {
    }

    /** Within reach: the eyes are nearer than the block interaction range (4.5) plus extraRange to the block's cube. */
    public boolean canInteractWithBlock(BlockPos pos, double extraRange) {
        // Fixed at 4.5 here; vanilla reads the player's block interaction range attribute, whose
        // default is 4.5.
        double range = 4.5D + extraRange;
        double dx = Math.max(0.0D, Math.max(pos.getX() - getX(), getX() - (pos.getX() + 1)));
        double dy = Math.max(0.0D, Math.max(pos.getY() - getEyeY(), getEyeY() - (pos.getY() + 1)));
        double dz = Math.max(0.0D, Math.max(pos.getZ() - getZ(), getZ() - (pos.getZ() + 1)));
        return dx * dx + dy * dy + dz * dz < range * range;
    }

    // ---- hands (backed by the inventory)

    @Override
    public ItemStack getItemInHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? inventory.getSelected() : inventory.offhand.get(0);
    }

    @Override
    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        if (hand == InteractionHand.MAIN_HAND) {
            inventory.items.set(inventory.selected, stack);
        } else {
            inventory.offhand.set(0, stack);
        }
    }

    /** Throws the stack out as an item entity at the player (server side); null for an empty stack. */
    public ItemEntity drop(ItemStack stack, boolean includeThrowerName) {
        if (stack.isEmpty()) {
            return null;
        }
        // Unlike vanilla, no pickup delay, thrower or throw velocity is set, so the item appears
        // motionless at the player.
        ItemEntity entity = new ItemEntity(level(), getX(), getEyeY() - 0.3D, getZ(), stack);
        if (!level().isClientSide) {
            level().addFreshEntity(entity);
        }
        return entity;
    }

    // ---- menus

    public OptionalInt openMenu(MenuProvider menuProvider, Consumer<RegistryFriendlyByteBuf> extraDataWriter) {
        return OptionalInt.empty();
    }

    public void closeContainer() {
        if (containerMenu != null) {
            containerMenu.removed(this);
        }
        // Vanilla never leaves this null: on close it falls back to the player's own inventory
        // menu.
        containerMenu = null;
    }

    // ---- entity interaction

    /** The entity's own interaction first (mobInteract), then the held item's. */
    public InteractionResult interactOn(Entity entity, InteractionHand hand) {
        ItemStack stack = getItemInHand(hand);
        InteractionResult result = entity.interact(this, hand);
        if (result.consumesAction()) {
            return result;
        }
        if (!stack.isEmpty() && entity instanceof LivingEntity living) {
            InteractionResult itemResult = stack.interactLivingEntity(this, living, hand);
            if (itemResult.consumesAction()) {
                return itemResult;
            }
        }
        return InteractionResult.PASS;
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putInt("SelectedItemSlot", inventory.selected);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        inventory.selected = tag.getInt("SelectedItemSlot");
    }
}
