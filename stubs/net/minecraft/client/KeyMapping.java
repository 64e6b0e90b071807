// Stand-in for Minecraft 1.21.1: a named key binding, down while its key is in the host's pressed-key set.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

public class KeyMapping {
    private final String name;
    private final String category;
    private final InputConstants.Key key;

    public KeyMapping(String name, int keyCode, String category) {
        this.name = name;
        this.category = category;
        this.key = new InputConstants.Key(InputConstants.Type.KEYSYM, keyCode);
    }

    public boolean isDown() {
        return InputConstants.PRESSED_KEYS.contains(key.getValue());
    }

    /** Whether a key event is this binding's key. */
    public boolean matches(int keyCode, int scanCode) {
        return key.getValue() == keyCode;
    }

    @Override
    public String toString() {
        return name + " (" + category + ") " + key;
    }
}
