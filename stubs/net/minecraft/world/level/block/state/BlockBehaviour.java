// Stand-in for Minecraft 1.21.1: the overridable behaviour of a block, and its Properties.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.BlockHitResult;

public abstract class BlockBehaviour {
    final boolean isAir;

    protected BlockBehaviour(BlockBehaviour.Properties properties) {
        this.isAir = properties.isAir;
    }

    /** A use with the item in hand; PASS_TO_DEFAULT_BLOCK_INTERACTION lets useWithoutItem run next. */
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player,
                                              InteractionHand hand, BlockHitResult hitResult) {
        return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
    }

    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        return InteractionResult.PASS;
    }

    /** Runs after the block at pos was replaced by another block (the old block entity is still there). */
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
    }

    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
    }

    public static class Properties {
        boolean isAir;

        protected Properties() {
        }

        public static Properties of() {
            return new Properties();
        }

        public Properties mapColor(MapColor mapColor) {
            return this;
        }

        public Properties strength(float destroyTime, float explosionResistance) {
            return this;
        }

        public Properties strength(float strength) {
            return strength(strength, strength);
        }

        public Properties air() {
            this.isAir = true;
            return this;
        }
    }
}
