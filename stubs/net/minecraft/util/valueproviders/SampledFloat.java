// Stand-in for Minecraft 1.21.1: a float drawn from a random source.
package net.minecraft.util.valueproviders;

public interface SampledFloat {
}
