// Stand-in for Minecraft 1.21.1: a slider whose 0..1 value follows the click or drag position.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

public abstract class AbstractSliderButton extends AbstractWidget {
    protected double value;

    public AbstractSliderButton(int x, int y, int width, int height, Component message, double value) {
        super(x, y, width, height, message);
        this.value = value;
    }

    protected abstract void updateMessage();

    protected abstract void applyValue();

    @Override
    public void onClick(double mouseX, double mouseY) {
        setValueFromMouse(mouseX);
    }

    /** The knob is 8 px wide, so the track runs from x + 4 to x + width - 4. */
    private void setValueFromMouse(double mouseX) {
        setValue((mouseX - (getX() + 4)) / (getWidth() - 8));
    }

    private void setValue(double newValue) {
        this.value = Math.max(0.0, Math.min(1.0, newValue));
        applyValue();
        updateMessage();
    }
}
