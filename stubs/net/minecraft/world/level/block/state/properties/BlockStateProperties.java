// Stand-in for Minecraft 1.21.1: the shared block state properties the mod reads.
package net.minecraft.world.level.block.state.properties;

public final class BlockStateProperties {
    public static final BooleanProperty HAS_RECORD = BooleanProperty.create("has_record");
}
