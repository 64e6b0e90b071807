// Stand-in for Minecraft 1.21.1: base of the float value providers.
package net.minecraft.util.valueproviders;

public abstract class FloatProvider implements SampledFloat {
}
