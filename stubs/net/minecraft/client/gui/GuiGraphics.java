// Stand-in for Minecraft 1.21.1: the draw calls of a frame; nothing is drawn, text and tooltips are recorded.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

public class GuiGraphics {
    /** Host: every string drawn since the last clear, in order. */
    public final List<DrawnText> texts = new ArrayList<>();
    /** Host: every item tooltip shown since the last clear, as its lines. */
    public final List<List<Component>> tooltips = new ArrayList<>();
    private boolean blurred;

    public void fill(int minX, int minY, int maxX, int maxY, int color) {
    }

    public int drawString(Font font, String text, int x, int y, int color, boolean dropShadow) {
        texts.add(new DrawnText(text, x, y, color));
        return x + font.width(text);
    }

    public int drawString(Font font, Component text, int x, int y, int color, boolean dropShadow) {
        return drawString(font, text.getString(), x, y, color, dropShadow);
    }

    public void drawCenteredString(Font font, String text, int x, int y, int color) {
        drawString(font, text, x - font.width(text) / 2, y, color, true);
    }

    public void renderItem(ItemStack stack, int x, int y) {
    }

    /** Records the stack's tooltip lines: its name, then what its item appends. */
    public void renderTooltip(Font font, ItemStack stack, int mouseX, int mouseY) {
        Minecraft minecraft = Minecraft.getInstance();
        Item.TooltipContext context = Item.TooltipContext.of(minecraft == null ? null : minecraft.level);
        tooltips.add(stack.getTooltipLines(context, minecraft == null ? null : minecraft.player, TooltipFlag.NORMAL));
    }

    /** Host: a screen background's blur, which a frame allows once, as the game does. */
    public void blurBackground() {
        if (blurred) {
            throw new IllegalStateException("Can only blur once per frame");
        }
        blurred = true;
    }

    /** Host: forgets what was recorded (done before each rendered frame). */
    public void clear() {
        blurred = false;
        texts.clear();
        tooltips.clear();
    }

    /** Host: whether any drawn string contains the given text. */
    public boolean hasText(String part) {
        for (DrawnText text : texts) {
            if (text.text().contains(part)) {
                return true;
            }
        }
        return false;
    }

    public record DrawnText(String text, int x, int y, int color) {
    }
}
