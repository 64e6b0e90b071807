// Stand-in for Minecraft 1.21.1: a float provider that always gives one value.
package net.minecraft.util.valueproviders;

public class ConstantFloat extends FloatProvider {
    private final float value;

    private ConstantFloat(float value) {
        this.value = value;
    }

    public static ConstantFloat of(float value) {
        return new ConstantFloat(value);
    }

    @Override
    public String toString() {
        return Float.toString(value);
    }
}
