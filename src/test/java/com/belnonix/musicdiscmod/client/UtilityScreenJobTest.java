/*
 * Drives the utility screen through a running client and server. A held song disc plus a key combo
 * opens it, and scrolling and clicking a grid slot makes the server put items in the inventory.
 * Typed text filters the list, and the server clamps the counts that clients request. All tests
 * share one launcher, started once; reset() closes the screen, releases the three combo keys, and
 * empties the inventory before each test, so state does not carry between tests. Key order matters
 * because press() ticks once after each key.
 */
package com.belnonix.musicdiscmod.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belnonix.musicdiscmod.content.ModItems;
import com.belnonix.musicdiscmod.network.UtilityItemPayload;

import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.fml.loading.StandInLauncher;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;

/** The utility screen through the stand-in client start, plus its key-combo and count rules. */
class UtilityScreenJobTest {
    private static final int BRACKET = GLFW.GLFW_KEY_RIGHT_BRACKET;
    private static final int F3 = GLFW.GLFW_KEY_F3;
    private static final int JUMP = GLFW.GLFW_KEY_SPACE;
    /** The first grid slot's centre: the 248x188 panel is centred in the GUI, the grid at (18, 50). */
    private static final double SLOT_X = (Minecraft.GUI_WIDTH - 248) / 2 + 18 + 10;
    /**
     * The vertical centre is found the same way: the panel's top offset, the grid's top at 50,
     * then 10 more. Integer division runs before the adds, so an odd leftover height rounds down.
     */
    private static final double SLOT_Y = (Minecraft.GUI_HEIGHT - 188) / 2 + 50 + 10;

    @TempDir
    static Path gameDir;
    static StandInLauncher host;
    static Minecraft minecraft;
    static ServerPlayer player;

    @BeforeAll
    static void start() {
        host = StandInLauncher.start(gameDir, true);
        minecraft = host.minecraft;
        player = host.player;
    }

    @BeforeEach
    void reset() {
        minecraft.setScreen(null);
        for (int key : new int[] {BRACKET, F3, JUMP}) {
            minecraft.releaseKey(key);
        }
        player.getInventory().clearContent();
        // One tick lets the key releases and the cleared inventory take effect before the test
        // body runs.
        host.tick();
    }

    @Test
    void comboOpensTheScreenWhichFiltersScrollsAndGivesItemsWhileADiscIsHeld() {
        // Holding one of the song discs is the precondition for the combo.
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.MUSIC_DISC_LUX_1232321.get()));
        press(BRACKET, F3, JUMP);
        assertInstanceOf(VaoCorpUtilityScreen.class, minecraft.screen);

        // One wheel step down: the first slot now shows the tenth entry (mod items first, then by id).
        assertTrue(minecraft.scroll(SLOT_X, SLOT_Y, -1.0D));
        // Mouse button 1 is expected to give a single item, as the count of 1 below shows.
        minecraft.click(SLOT_X, SLOT_Y, 1);
        host.tick();
        // Rebuilds the screen's order to find the expected item: air is skipped, and items in the
        // mod's namespace come first because false sorts before true. The rest sort by full id
        // string, and index 9 is the tenth entry.
        Item tenth = BuiltInRegistries.ITEM.stream().filter(item -> item != Items.AIR)
                .sorted(Comparator.comparing((Item item) -> !id(item).getNamespace().equals("vaocorpmusicdiscs")).thenComparing(item -> id(item).toString()))
                .toList().get(9);
        assertEquals(1, player.getInventory().countItem(tenth));

        minecraft.typeText("blank");
        minecraft.renderFrame();
        // Exactly one entry matches "blank", so the first slot now holds the blank CD.
        assertTrue(minecraft.lastFrame.hasText("1 items"));
        // Button 0 gives a full stack: 16 blank CDs, the same cap the clamp test shows when 64 are
        // requested.
        minecraft.click(SLOT_X, SLOT_Y, 0);
        host.tick();
        assertEquals(16, player.getInventory().countItem(ModItems.BLANK_CD.get()));

        // With the hand emptied and a tick for the server to see it, the next click must add
        // nothing; the count stays 16.
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        host.tick();
        minecraft.click(SLOT_X, SLOT_Y, 1);
        host.tick();
        assertEquals(16, player.getInventory().countItem(ModItems.BLANK_CD.get()));
    }

    @Test
    void comboNeedsASongDiscAndBracketThenF3ThenJump() {
        press(BRACKET, F3, JUMP); // no disc
        assertNull(minecraft.screen);
        release();
        // The off hand also counts for holding a disc; the final successful attempt below still
        // uses this off-hand disc.
        player.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(ModItems.BURNED_CD.get()));
        press(BRACKET, F3, JUMP); // a burned CD is not one of the three song discs
        assertNull(minecraft.screen);
        // Releasing between attempts keeps a held key from carrying into the next key order.
        release();
        player.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(ModItems.MUSIC_DISC_SWAMP_FEVER.get()));
        press(BRACKET, JUMP, F3); // jump before F3
        assertNull(minecraft.screen);
        release();
        press(F3, BRACKET, JUMP); // F3 held before ]
        assertNull(minecraft.screen);
        release();
        press(BRACKET, F3, JUMP);
        assertInstanceOf(VaoCorpUtilityScreen.class, minecraft.screen);
    }

    @Test
    void serverClampsTheRequestedCountToOneUpToTheMaxStack() {
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.MUSIC_DISC_HOWLS_MOVING_CRAFTSLE.get()));
        host.tick();
        // A count of 0 is raised to 1 jukebox, and 64 is lowered to the blank CD's 16.
        request(Items.JUKEBOX, 0);
        request(ModItems.BLANK_CD.get(), 64);
        request(Items.AIR, 5);
        assertEquals(1, player.getInventory().countItem(Items.JUKEBOX));
        assertEquals(16, player.getInventory().countItem(ModItems.BLANK_CD.get()));
    }

    /**
     * Sends the request payload directly, skipping the screen, then ticks once so the server
     * handles it.
     */
    private static void request(Item item, int count) {
        PacketDistributor.sendToServer(new UtilityItemPayload(id(item), count));
        host.tick();
    }

    /** Presses each key one tick after the other, keeping them held. */
    private static void press(int... keys) {
        for (int key : keys) {
            minecraft.pressKey(key);
            host.tick();
        }
    }

    /**
     * Releases all three keys whatever was pressed, then ticks so the client sees the release.
     */
    private static void release() {
        for (int key : List.of(BRACKET, F3, JUMP)) {
            minecraft.releaseKey(key);
        }
        host.tick();
    }

    private static ResourceLocation id(Item item) {
        return BuiltInRegistries.ITEM.getKey(item);
    }
}
