// Stand-in for Minecraft 1.21.1: a mob's goals by priority (held for inspection; no AI runs).
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.List;

public class GoalSelector {
    private final List<PrioritizedGoal> goals = new ArrayList<>();

    public void addGoal(int priority, Goal goal) {
        goals.add(new PrioritizedGoal(priority, goal));
    }

    public record PrioritizedGoal(int priority, Goal goal) {
    }
}
