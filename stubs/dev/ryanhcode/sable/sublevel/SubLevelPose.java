// Stand-in for the sub-level physics mod the client reflects into: a sub-level's pose (a translation only).
package dev.ryanhcode.sable.sublevel;

import net.minecraft.world.phys.Vec3;

public record SubLevelPose(Vec3 position) {
    /** A position relative to the plot's centre block, placed in the world. */
    public Vec3 transformPosition(Vec3 local) {
        return position.add(local);
    }
}
