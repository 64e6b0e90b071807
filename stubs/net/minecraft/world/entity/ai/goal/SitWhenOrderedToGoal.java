// Stand-in for Minecraft 1.21.1: the goal that keeps a tamed animal sitting when ordered (inert holder).
package net.minecraft.world.entity.ai.goal;

import net.minecraft.world.entity.TamableAnimal;

public class SitWhenOrderedToGoal extends Goal {
    public SitWhenOrderedToGoal(TamableAnimal mob) {
    }
}
