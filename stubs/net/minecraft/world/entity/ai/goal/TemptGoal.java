// Stand-in for Minecraft 1.21.1: the goal that follows a player holding a tempting item (inert holder).
package net.minecraft.world.entity.ai.goal;

import java.util.function.Predicate;

import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.item.ItemStack;

public class TemptGoal extends Goal {
    protected final PathfinderMob mob;
    private final double speedModifier;
    private final Predicate<ItemStack> items;
    private final boolean canScare;

    public TemptGoal(PathfinderMob mob, double speedModifier, Predicate<ItemStack> items, boolean canScare) {
        this.mob = mob;
        this.speedModifier = speedModifier;
        this.items = items;
        this.canScare = canScare;
    }

    /** Host: whether the stack would tempt the mob. */
    public boolean isTempting(ItemStack stack) {
        return items.test(stack);
    }

    @Override
    public boolean canUse() {
        return false;
    }
}
