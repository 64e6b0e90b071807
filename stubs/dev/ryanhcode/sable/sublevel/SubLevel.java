// Stand-in for the sub-level physics mod the client reflects into: one sub-level, a plot of chunks placed in the world by a pose.
package dev.ryanhcode.sable.sublevel;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class SubLevel {
    private final SubLevelPlot plot;
    private volatile SubLevelPose pose;

    public SubLevel(Level level, BlockPos plotCenter, Vec3 position) {
        this.plot = new SubLevelPlot(level, plotCenter.immutable());
        this.pose = new SubLevelPose(position);
    }

    public SubLevelPlot getPlot() {
        return plot;
    }

    public SubLevelPose logicalPose() {
        return pose;
    }

    /** Nothing is interpolated here: the render pose is the logical pose. */
    public SubLevelPose renderPose() {
        return pose;
    }

    /** Host: moves the sub-level so its plot centre's corner lies at position. */
    public void moveTo(Vec3 position) {
        this.pose = new SubLevelPose(position);
    }
}
