// Stand-in for Minecraft 1.21.1: a widget pressed by a left click or by Enter/Space while focused.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

/**
 * A key press plays no sound here, unlike Minecraft, which plays one before onPress.
 */
public abstract class AbstractButton extends AbstractWidget {
    protected AbstractButton(int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }

    public abstract void onPress();

    @Override
    public void onClick(double mouseX, double mouseY) {
        onPress();
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (!isActive()) {
            return false;
        }
        if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_SPACE || keyCode == GLFW.GLFW_KEY_KP_ENTER) {
            onPress();
            return true;
        }
        return false;
    }
}
