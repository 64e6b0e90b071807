// Stand-in for Minecraft 1.21.1: a mob's path follower (there is no path finding here; it is always done).
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Mob;

public class PathNavigation {
    public PathNavigation(Mob mob) {
    }

    public void stop() {
    }
}
