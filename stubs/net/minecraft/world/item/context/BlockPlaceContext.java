// Stand-in for Minecraft 1.21.1: where a block would be placed by a use (the clicked block when it is air, else the one above).
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;

public class BlockPlaceContext extends UseOnContext {
    private final BlockPos placePos;
    private final boolean replaceClicked;

    public BlockPlaceContext(UseOnContext context) {
        super(context.getLevel(), context.getPlayer(), context.getHand(), context.getItemInHand(), context.getHitResult());
        BlockPos clicked = context.getClickedPos();
        this.replaceClicked = context.getLevel().getBlockState(clicked).canBeReplaced();
        this.placePos = replaceClicked ? clicked : clicked.above();
    }

    @Override
    public BlockPos getClickedPos() {
        return placePos;
    }

    public boolean canPlace() {
        return getLevel().getBlockState(placePos).canBeReplaced();
    }
}
