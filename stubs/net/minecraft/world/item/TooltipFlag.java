// Stand-in for Minecraft 1.21.1: the tooltip flag handed to appendHoverText (the host passes NORMAL).
package net.minecraft.world.item;

public interface TooltipFlag {
    TooltipFlag.Default NORMAL = new TooltipFlag.Default();

    record Default() implements TooltipFlag {
    }
}
