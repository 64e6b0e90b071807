// Stand-in for Minecraft 1.21.1: the goal that follows a player holding a tempting item (inert holder).
package net.minecraft.world.entity.ai.goal;

import java.util.function.Predicate;

import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.item.ItemStack;

public class TemptGoal extends Goal {
    public TemptGoal(PathfinderMob mob, double speedModifier, Predicate<ItemStack> items, boolean canScare) {
    }
}
