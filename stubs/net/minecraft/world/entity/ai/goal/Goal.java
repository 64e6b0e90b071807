// Stand-in for Minecraft 1.21.1: an AI goal (inert here: goals are only held, never run).
package net.minecraft.world.entity.ai.goal;

public abstract class Goal {

    @Override
    public String toString() {
        return getClass().getSimpleName();
    }
}
