// Stand-in for Minecraft 1.21.1: a toggle box with its label; each press flips it and reports the value.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;

/**
 * Unlike Minecraft's Checkbox, it has no selected() getter, so other code learns the value only
 * through the onValueChange callback.
 */
public class Checkbox extends AbstractButton {
    private boolean selected;
    private final OnValueChange onValueChange;

    Checkbox(int x, int y, int width, int height, Component message, boolean selected, OnValueChange onValueChange) {
        super(x, y, width, height, message);
        this.selected = selected;
        this.onValueChange = onValueChange;
    }

    public static Builder builder(Component message, Font font) {
        return new Builder(message, font);
    }

    @Override
    public void onPress() {
        selected = !selected;
        onValueChange.onValueChange(this, selected);
    }

    @FunctionalInterface
    public interface OnValueChange {
        OnValueChange NOP = (checkbox, value) -> {
        };

        void onValueChange(Checkbox checkbox, boolean value);
    }

    public static class Builder {
        private final Component message;
        private final Font font;
        private int x;
        private int y;
        private boolean selected;
        private OnValueChange onValueChange = OnValueChange.NOP;

        Builder(Component message, Font font) {
            this.message = message;
            this.font = font;
        }

        public Builder pos(int x, int y) {
            this.x = x;
            this.y = y;
            return this;
        }

        public Builder selected(boolean selected) {
            this.selected = selected;
            return this;
        }

        public Builder onValueChange(OnValueChange onValueChange) {
            this.onValueChange = onValueChange;
            return this;
        }

        /** The box is one text line plus 8 px square; the label follows 4 px to its right. */
        public Checkbox build() {
            int box = font.lineHeight + 8;
            return new Checkbox(x, y, box + 4 + font.width(message), box, message, selected, onValueChange);
        }
    }
}
