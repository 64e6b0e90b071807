// Stand-in for Minecraft 1.21.1: a mob's path follower (there is no path finding here; it is always done).
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Mob;

public class PathNavigation {
    protected final Mob mob;
    private boolean stopped = true;

    public PathNavigation(Mob mob) {
        this.mob = mob;
    }

    public boolean moveTo(double x, double y, double z, double speed) {
        return false;
    }

    public void stop() {
        stopped = true;
    }

    public boolean isDone() {
        return stopped;
    }

    public boolean isInProgress() {
        return !isDone();
    }
}
