// Stand-in for Minecraft 1.21.1: a mob's goals by priority (accepted and dropped: no AI runs).
package net.minecraft.world.entity.ai.goal;

public class GoalSelector {
    public void addGoal(int priority, Goal goal) {
    }
}
