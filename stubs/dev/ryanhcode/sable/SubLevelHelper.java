// Stand-in for the sub-level physics mod the client reflects into: the helper that places plot positions in the world.
package dev.ryanhcode.sable;

import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.SubLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Position;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class SubLevelHelper {
    /** A position inside a sub-level's plot goes through that sub-level's pose; any other stays where it is. */
    public Vec3 projectOutOfSubLevel(Level level, Position position) {
        Vec3 at = new Vec3(position.x(), position.y(), position.z());
        SubLevelContainer container = SubLevelContainer.of(level);
        if (container != null) {
            for (SubLevel subLevel : container.getAllSubLevels()) {
                if (subLevel.getPlot().contains(position)) {
                    BlockPos center = subLevel.getPlot().getCenterBlock();
                    return subLevel.logicalPose().transformPosition(at.subtract(new Vec3(center.getX(), center.getY(), center.getZ())));
                }
            }
        }
        return at;
    }
}
