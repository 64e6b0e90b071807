/*
 * Polls raw keys every client tick to detect a hidden key combo that opens the utility screen. It
 * works only while one of three specific mod discs is in either hand. Key presses are found by
 * comparing each key's current state with its state on the previous tick. While no player exists
 * or any screen is open, all tracked state is cleared.
 */
package com.belnonix.musicdiscmod.client;

import com.belnonix.musicdiscmod.content.ModItems;
import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.Minecraft;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.event.ClientTickEvent;

public final class ClientInputBridge {
    /**
     * GLFW key codes, GLFW_KEY_RIGHT_BRACKET and GLFW_KEY_F3, read straight from the window rather
     * than through key mappings.
     */
    private static final int RIGHT_BRACKET = 93;
    private static final int F3 = 292;

    private static boolean f3WasDown;
    private static boolean jumpWasDown;
    private static boolean armed;

    private ClientInputBridge() {
    }

    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft minecraft = Minecraft.getInstance();
        // Resetting while any screen is open means the utility screen, once shown, leaves the
        // combo disarmed and the previous-key states clear.
        if (minecraft.player == null || minecraft.screen != null || minecraft.getWindow() == null) {
            reset();
            return;
        }

        long window = minecraft.getWindow().getWindow();
        boolean bracketDown = InputConstants.isKeyDown(window, RIGHT_BRACKET);
        boolean f3Down = InputConstants.isKeyDown(window, F3);
        boolean jumpDown = minecraft.options.keyJump.isDown();

        // True only on the tick a key goes from up to down; holding a key produces a single press.
        boolean f3Pressed = f3Down && !f3WasDown;
        boolean jumpPressed = jumpDown && !jumpWasDown;

        // Holding ] with a disc in hand, pressing F3 arms the combo and a following jump opens the utility screen
        if (bracketDown && f3Down && hasDisc(minecraft)) {
            // When F3 and jump are first pressed on the same tick, this branch wins and only arms
            // the combo, so the jump has to come on a later tick.
            if (f3Pressed) {
                armed = true;
            } else if (armed && jumpPressed) {
                armed = false;
                minecraft.setScreen(new VaoCorpUtilityScreen());
            }
        } else {
            // Letting go of ] or F3, or putting the disc away, drops the armed state.
            armed = false;
        }

        // Stored after the combo check so that the next tick's edge tests compare against this
        // tick.
        f3WasDown = f3Down;
        jumpWasDown = jumpDown;
    }

    private static void reset() {
        f3WasDown = false;
        jumpWasDown = false;
        armed = false;
    }

    private static boolean hasDisc(Minecraft minecraft) {
        return matches(minecraft.player.getMainHandItem())
                || matches(minecraft.player.getOffhandItem());
    }

    /**
     * Only these three disc items enable the combo; any other item in hand does not.
     */
    private static boolean matches(ItemStack stack) {
        return stack.is(ModItems.MUSIC_DISC_SWAMP_FEVER.get())
                || stack.is(ModItems.MUSIC_DISC_HOWLS_MOVING_CRAFTSLE.get())
                || stack.is(ModItems.MUSIC_DISC_LUX_1232321.get());
    }
}
