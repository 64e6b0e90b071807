// Stand-in for Minecraft 1.21.1: a single-line text field with a cursor, max length and change responder.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private int cursorPos;
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public void setResponder(Consumer<String> responder) {
        this.responder = responder;
    }

    public String getValue() {
        return value;
    }

    /** Replaces the text (cut to the max length), puts the cursor at its end and tells the responder. */
    public void setValue(String text) {
        String cut = text.length() > maxLength ? text.substring(0, maxLength) : text;
        this.value = cut;
        this.cursorPos = cut.length();
        onValueChange();
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) {
            this.value = value.substring(0, maxLength);
            this.cursorPos = Math.min(cursorPos, value.length());
            onValueChange();
        }
    }

    public void setCursorPosition(int position) {
        this.cursorPos = Math.max(0, Math.min(value.length(), position));
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * Minecraft's EditBox also checks an editable flag here, but this stub has none, so any
     * visible, focused box takes input.
     */
    public boolean canConsumeInput() {
        return isVisible() && isFocused();
    }

    /** Inserts at the cursor what fits under the max length, skipping characters chat does not allow. */
    public void insertText(String text) {
        StringBuilder allowed = new StringBuilder();
        for (char c : text.toCharArray()) {
            if (isAllowedCharacter(c)) {
                allowed.append(c);
            }
        }
        int room = maxLength - value.length();
        if (room <= 0 || allowed.isEmpty()) {
            return;
        }
        String inserted = allowed.length() > room ? allowed.substring(0, room) : allowed.toString();
        // There is no selection, so text always goes in at the cursor, whereas Minecraft's EditBox
        // first replaces any highlighted range.
        value = value.substring(0, cursorPos) + inserted + value.substring(cursorPos);
        cursorPos += inserted.length();
        onValueChange();
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        if (!canConsumeInput()) {
            return false;
        }
        if (isAllowedCharacter(codePoint)) {
            insertText(Character.toString(codePoint));
            return true;
        }
        return false;
    }

    /** Backspace, Delete, Left, Right, Home and End edit or move; other keys are not handled. */
    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (!canConsumeInput()) {
            return false;
        }
        // Only these six keys act in this stub, while Minecraft's EditBox also handles select-all,
        // copy, cut, paste, Shift selection and Ctrl word jumps.
        switch (keyCode) {
            case GLFW.GLFW_KEY_BACKSPACE -> {
                if (cursorPos > 0) {
                    value = value.substring(0, cursorPos - 1) + value.substring(cursorPos);
                    cursorPos--;
                    onValueChange();
                }
                return true;
            }
            case GLFW.GLFW_KEY_DELETE -> {
                if (cursorPos < value.length()) {
                    value = value.substring(0, cursorPos) + value.substring(cursorPos + 1);
                    onValueChange();
                }
                return true;
            }
            case GLFW.GLFW_KEY_LEFT -> {
                setCursorPosition(cursorPos - 1);
                return true;
            }
            case GLFW.GLFW_KEY_RIGHT -> {
                setCursorPosition(cursorPos + 1);
                return true;
            }
            case GLFW.GLFW_KEY_HOME -> {
                setCursorPosition(0);
                return true;
            }
            case GLFW.GLFW_KEY_END -> {
                setCursorPosition(value.length());
                return true;
            }
            default -> {
                return false;
            }
        }
    }

    /** A click puts the cursor at the character under the mouse (text starts 4 px in). */
    @Override
    public void onClick(double mouseX, double mouseY) {
        int offset = (int) mouseX - getX() - 4;
        int position = 0;
        while (position < value.length() && font.width(value.substring(0, position + 1)) <= offset) {
            position++;
        }
        setCursorPosition(position);
    }

    private void onValueChange() {
        if (responder != null) {
            responder.accept(value);
        }
    }

    private static boolean isAllowedCharacter(char c) {
        return c != '\u00a7' && c >= ' ' && c != 127;
    }
}
