// Stand-in for Minecraft 1.21.1: an egg that spawns its entity type where it is used on a block.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

public class SpawnEggItem extends Item {
    private final EntityType<? extends Mob> defaultType;

    public SpawnEggItem(EntityType<? extends Mob> defaultType, int backgroundColor, int highlightColor, Item.Properties properties) {
        super(properties);
        this.defaultType = defaultType;
    }

    protected EntityType<? extends Mob> getDefaultType() {
        return defaultType;
    }

    public EntityType<?> getType(ItemStack stack) {
        return getDefaultType();
    }

    /** Spawns the entity on the clicked block (in it when it is air) and uses one egg. */
    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        if (!(level instanceof ServerLevel serverLevel)) {
            return InteractionResult.SUCCESS;
        }
        ItemStack stack = context.getItemInHand();
        BlockPos pos = new BlockPlaceContext(context).getClickedPos();
        EntityType<?> type = getType(stack);
        if (type != null && type.spawn(serverLevel, pos, MobSpawnType.SPAWN_EGG) != null) {
            stack.consume(1, context.getPlayer());
        }
        return InteractionResult.CONSUME;
    }
}
