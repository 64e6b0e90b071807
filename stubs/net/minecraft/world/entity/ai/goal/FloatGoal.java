// Stand-in for Minecraft 1.21.1: the goal that keeps a mob afloat (inert holder).
package net.minecraft.world.entity.ai.goal;

import net.minecraft.world.entity.Mob;

public class FloatGoal extends Goal {
    public FloatGoal(Mob mob) {
    }
}
