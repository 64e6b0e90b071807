/*
 * Covers creative tab contents, the registered item colour handler, and Disc Buddy behaviour:
 * spawning, taming, sitting, splitting near a playing jukebox, bursting, and rendering. One
 * launcher with client and server is shared by all tests. Buddies are created either through
 * player interactions or by writing split fields into a saved tag and loading it back. Each
 * scenario sits at its own x position, thousands of blocks apart, so buddiesNear() counts only
 * that scenario's jukebox and buddies. Everything advances by explicit ticks.
 */
package com.belnonix.musicdiscmod.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belnonix.musicdiscmod.client.DiscBuddyRenderer;
import com.mojang.blaze3d.vertex.PoseStack;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityEvent;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.JukeboxBlockEntity;
import net.minecraft.world.phys.AABB;
import net.neoforged.fml.loading.StandInClient;
import net.neoforged.fml.loading.StandInLauncher;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The creative tabs, disc colours and Disc Buddy through the stand-in client start, plus the rules they rest on. */
class ItemsAndBuddyJobsTest {
    /**
     * The entity event id that marks a burst; tests look for it among the server level's recorded
     * entity events.
     */
    private static final byte BURST_EVENT = 100;

    @TempDir
    static Path gameDir;
    static StandInLauncher host;

    @BeforeAll
    static void start() {
        host = StandInLauncher.start(gameDir, true);
    }

    @Test
    void creativeTabsListTheModItemsAndAddTheSongDiscsToToolsAndUtilities() {
        var modTab = StandInLauncher.CREATIVE_TAB_CONTENTS.get(ModCreativeTabs.MUSIC_DISC_TAB.getKey());
        // The mod tab must list exactly these items, in this order.
        assertEquals(List.of("disc_writer", "blank_cd", "burned_cd", "disc_stack", "music_disc_swamp_fever",
                "music_disc_howls_moving_craftsle", "music_disc_lux_1232321", "disc_buddy_spawn_egg"), paths(modTab));
        List<String> tools = paths(StandInLauncher.CREATIVE_TAB_CONTENTS.get(CreativeModeTabs.TOOLS_AND_UTILITIES));
        // The three song discs must be the last three entries of the tools tab, in this order.
        assertEquals(List.of("music_disc_swamp_fever", "music_disc_howls_moving_craftsle", "music_disc_lux_1232321"),
                tools.subList(tools.size() - 3, tools.size()));
    }

    @Test
    void registeredColourHandlerTintsDiscLayersFromStoredColours() {
        ItemStack burned = new ItemStack(ModItems.BURNED_CD.get());
        DiscSongData.setColor(burned, 0, 0x112233);
        DiscSongData.setColor(burned, 3, 0x445566);
        ItemStack stack = new ItemStack(ModItems.DISC_STACK.get());
        DiscSongData.setColor(stack, 1, 0x00FF00);
        DiscSongData.setColor(stack, 3, 0x0000FF);

        // On a burned CD, tint 1 reads layer 0 and tint 2 reads layer 3; tint 0 stays white.
        // Stored colours come back with a full alpha byte.
        assertEquals(0xFF112233, tint(burned, 1));
        assertEquals(0xFF445566, tint(burned, 2));
        assertEquals(0xFFFFFFFF, tint(burned, 0));
        // On a disc stack, tint n reads layer n-1: tint 2 gets layer 1's green, tint 4 gets layer
        // 3's blue, and tint 1 falls back to its default because layer 0 was never set.
        assertEquals(0xFF202124, tint(stack, 1));
        assertEquals(0xFF00FF00, tint(stack, 2));
        assertEquals(0xFF0000FF, tint(stack, 4));
        assertEquals(0xFFFFFFFF, tint(stack, 0));
    }

    @Test
    void discBuddySpawnsTamesSitsSplitsNearAJukeboxBurstsAndRenders() {
        ServerPlayer player = host.player;
        ServerLevel level = player.serverLevel();
        ClientLevel clientLevel = host.minecraft.level;
        hold(ModItems.DISC_BUDDY_SPAWN_EGG.get());
        // Using the spawn egg on the block at (2, 0, 0) must create exactly one buddy in the box
        // around x = 2.
        player.useItemOn(InteractionHand.MAIN_HAND, new BlockPos(2, 0, 0));
        List<DiscBuddy> spawned = buddiesNear(level, 2);
        assertEquals(1, spawned.size());
        DiscBuddy buddy = spawned.get(0);

        hold(Items.JUKEBOX);
        // Offering a jukebox item does not tame the buddy.
        player.interactWithEntity(buddy, InteractionHand.MAIN_HAND);
        assertFalse(buddy.isTame());

        hold(ModItems.BLANK_CD.get());
        player.interactWithEntity(buddy, InteractionHand.MAIN_HAND);
        assertTrue(buddy.isOwnedBy(player));
        // Taming with a blank CD plays the chime sound and sends the taming-succeeded event.
        assertTrue(level.recordedSounds.stream().anyMatch(s -> s.sound() == SoundEvents.NOTE_BLOCK_CHIME.value()));
        assertTrue(level.recordedEntityEvents.stream().anyMatch(e -> e.entity() == buddy && e.eventId() == EntityEvent.TAMING_SUCCEEDED));
        // Further interactions by the owner toggle sitting on and then off.
        player.interactWithEntity(buddy, InteractionHand.MAIN_HAND);
        assertTrue(buddy.isOrderedToSit());
        player.interactWithEntity(buddy, InteractionHand.MAIN_HAND);
        assertFalse(buddy.isOrderedToSit());

        buddy.hurt(buddy.damageSources().generic(), 1.0F);
        // The hurt sound must be the last sound recorded after the damage.
        assertEquals(ModSounds.DISC_BUDDY_HURT.get(), level.recordedSounds.get(level.recordedSounds.size() - 1).sound());

        // A jukebox at x = 6 is inside the box buddiesNear(level, 2) checks, which runs from x =
        // -1 to 15.
        BlockPos jukebox = new BlockPos(6, 0, 0);
        hold(Items.JUKEBOX);
        player.useItemOn(InteractionHand.MAIN_HAND, jukebox);
        hold(ModItems.BURNED_CD.get()); // its song outlasts the test; the song discs' placeholder lasts a second
        player.useItemOn(InteractionHand.MAIN_HAND, jukebox);

        // After 100 ticks there is still one buddy; the copy appears on the 101st tick.
        tick(100);
        assertEquals(1, buddiesNear(level, 2).size());
        tick(1);
        List<DiscBuddy> all = buddiesNear(level, 2);
        assertEquals(2, all.size());
        DiscBuddy copy = all.get(0) == buddy ? all.get(1) : all.get(0);
        CompoundTag copyTag = copy.saveWithoutId(new CompoundTag());
        // The copy is one split deeper than the original and keeps its owner.
        assertEquals(1, copyTag.getInt("DiscBuddySplitDepth"));
        assertTrue(copy.isOwnedBy(player));
        // A client entity with the copy's UUID is added by hand; the particle counts below are
        // read from the client level.
        DiscBuddy twin = ModEntities.DISC_BUDDY.get().create(clientLevel);
        twin.setUUID(copy.getUUID());
        clientLevel.addFreshEntity(twin);

        // Waits at most 420 ticks for the copy's temporary life to end.
        for (int i = 0; i < 420 && !copy.isRemoved(); i++) {
            tick(1);
        }
        assertTrue(copy.isRemoved());
        assertTrue(level.recordedEntityEvents.stream().anyMatch(e -> e.entity() == copy && e.eventId() == BURST_EVENT));
        // The burst must produce 28 entity-effect particles and 10 firework particles on the
        // client.
        assertEquals(28, clientLevel.recordedParticles.stream().filter(p -> p.particle().getType() == ParticleTypes.ENTITY_EFFECT).count());
        assertEquals(10, clientLevel.recordedParticles.stream().filter(p -> p.particle() == ParticleTypes.FIREWORK).count());

        EntityRenderer<DiscBuddy> renderer = EntityRenderers.createRenderer(ModEntities.DISC_BUDDY.get());
        assertTrue(renderer instanceof DiscBuddyRenderer);
        twin.tickCount = 10;
        twin.setPos(2.5, 0, 0.5);
        // With tickCount at 10, near music gives 10 * 0.58 = 5.8 and frame 5; without music, 10 *
        // 0.18 = 1.8 gives frame 1.
        assertEquals(5, renderedFrame(renderer, twin)); // near the playing jukebox: 10 * 0.58
        twin.setPos(500.5, 0, 0.5);
        assertEquals(1, renderedFrame(renderer, twin)); // no music: 10 * 0.18
    }

    @Test
    void splitDepthLifetimeAndCrowdLimitsAndSaveLoad() {
        ServerLevel level = host.server.overworld();
        // Depth 4 never splits; depth 3 splits into a depth-4 copy living 100-200 ticks.
        placedTame(level, 1000, 4, 0, 0);
        DiscBuddy third = placedTame(level, 2000, 3, 0, 0);
        // Untamed, or 20 blocks from the jukebox: no split.
        DiscBuddy wild = ModEntities.DISC_BUDDY.get().create(level);
        wild.moveTo(3000.5, 0, 0.5);
        level.addFreshEntity(wild);
        jukeboxWithRecord(3002);
        DiscBuddy far = placedTame(level, 4000, 0, 0, 0);
        far.moveTo(4020.5, 0, 0.5);
        // 40 temporary copies nearby stop the split; at 39 it goes on.
        placedTame(level, 5000, 0, 0, 0);
        List<DiscBuddy> crowd = new ArrayList<>();
        for (int i = 0; i < 40; i++) {
            // The 40 copies are spread over x = 5000 to 5009. They are marked as having split
            // already, with cooldown 100, so none of them split during the check.
            crowd.add(placed(level, 5000 + (i % 10), 1, 1000, 100, true));
        }
        // A jukebox whose song has ended still holds its record, but plays nothing: no split.
        placedTame(level, 8000, 0, 0, 0);
        // The record placed at x = 8002 stays in the jukebox, but its song player is stopped.
        JukeboxBlockEntity ended = (JukeboxBlockEntity) level.getBlockEntity(new BlockPos(8002, 0, 0));
        ended.getSongPlayer().stop(level, ended.getBlockState());
        tick(3);
        assertEquals(1, buddiesNear(level, 8000).size());
        assertEquals(1, buddiesNear(level, 1000).size());
        assertEquals(1, buddiesNear(level, 3000).size());
        assertEquals(1, buddiesNear(level, 4020).size());
        // 41 is the tame buddy plus the 40 copies, so nothing split.
        assertEquals(41, buddiesNear(level, 5000).size());
        List<DiscBuddy> pair = buddiesNear(level, 2000);
        assertEquals(2, pair.size());
        CompoundTag copy = pair.get(pair.get(0) == third ? 1 : 0).saveWithoutId(new CompoundTag());
        assertEquals(4, copy.getInt("DiscBuddySplitDepth"));
        int lifetime = copy.getInt("DiscBuddyTemporaryLifetime");
        // A new copy lives 100 to 200 ticks; up to 3 of those ticks may already have passed, so
        // the lower bound is 97.
        assertTrue(lifetime >= 97 && lifetime <= 200, "lifetime " + lifetime);
        // Discarding one copy leaves 39. A split then brings the total back to 41: 1 tame buddy,
        // 39 copies, and the new one.
        crowd.get(0).discard();
        tick(1);
        assertEquals(41, buddiesNear(level, 5000).size());

        // A temporary copy that already split does not split again; one with 1 tick left bursts.
        jukeboxWithRecord(6002);
        // This copy has a playing jukebox next to it but has already split, so it must not split
        // again.
        DiscBuddy spent = placed(level, 6000, 1, 500, 0, true);
        // No jukebox is placed for this one; with a lifetime of 1 it bursts within the three
        // ticks.
        DiscBuddy ending = placed(level, 7000, 2, 1, 0, false);
        tick(3);
        assertEquals(1, buddiesNear(level, 6000).size());
        assertTrue(ending.isRemoved());
        assertTrue(level.recordedEntityEvents.stream().anyMatch(e -> e.entity() == ending && e.eventId() == BURST_EVENT));

        // Save then load keeps depth, lifetime, cooldown and the split flag.
        CompoundTag saved = spent.saveWithoutId(new CompoundTag());
        DiscBuddy loaded = ModEntities.DISC_BUDDY.get().create(level);
        loaded.load(saved);
        CompoundTag again = loaded.saveWithoutId(new CompoundTag());
        for (String key : List.of("DiscBuddySplitDepth", "DiscBuddyTemporaryLifetime", "DiscBuddySplitCooldown", "DiscBuddyProducedSplit")) {
            assertEquals(saved.get(key), again.get(key), key);
        }
        assertTrue(again.getBoolean("DiscBuddyProducedSplit"));
        assertEquals(1, again.getInt("DiscBuddySplitDepth"));
    }

    private static int tint(ItemStack stack, int tintIndex) {
        return StandInClient.ITEM_COLORS.getColor(stack, tintIndex);
    }

    /**
     * Renders one frame with zero partial tick and expects a single quad using the buddy texture.
     * Each frame is 1/8 of the texture's width, so round(u * 8) gives the frame index; for
     * example, u = 0.625 gives frame 5.
     */
    private static int renderedFrame(EntityRenderer<DiscBuddy> renderer, DiscBuddy buddy) {
        MultiBufferSource.Recording buffers = new MultiBufferSource.Recording();
        renderer.render(buddy, 0.0F, 0.0F, new PoseStack(), buffers, 0xF000F0);
        assertEquals(4, buffers.vertices.size());
        var first = buffers.vertices.get(0);
        assertEquals(ResourceLocation.fromNamespaceAndPath("vaocorpmusicdiscs", "textures/entity/disc_buddy.png"), first.renderType().texture());
        assertEquals(first.u() + 0.125F, buffers.vertices.get(1).u(), 1e-6);
        return Math.round(first.u() * 8);
    }

    /**
     * Puts a jukebox with a song disc two blocks in +x, then a tame buddy with the given split
     * fields at x.
     */
    private static DiscBuddy placedTame(ServerLevel level, int x, int depth, int lifetime, int cooldown) {
        jukeboxWithRecord(x + 2);
        return placed(level, x, depth, lifetime, cooldown, false);
    }

    /**
     * Split fields are written by saving the tag, editing it, and loading it back. After that the
     * buddy is moved to the block centre and added to the level.
     */
    private static DiscBuddy placed(ServerLevel level, int x, int depth, int lifetime, int cooldown, boolean produced) {
        DiscBuddy buddy = ModEntities.DISC_BUDDY.get().create(level);
        buddy.tame(host.player);
        CompoundTag tag = buddy.saveWithoutId(new CompoundTag());
        tag.putInt("DiscBuddySplitDepth", depth);
        tag.putInt("DiscBuddyTemporaryLifetime", lifetime);
        tag.putInt("DiscBuddySplitCooldown", cooldown);
        tag.putBoolean("DiscBuddyProducedSplit", produced);
        buddy.load(tag);
        buddy.moveTo(x + 0.5, 0, 0.5);
        level.addFreshEntity(buddy);
        return buddy;
    }

    /**
     * Places the jukebox and inserts a song disc through the player's main-hand item use, as a
     * player would.
     */
    private static void jukeboxWithRecord(int x) {
        ServerPlayer player = host.player;
        hold(Items.JUKEBOX);
        player.useItemOn(InteractionHand.MAIN_HAND, new BlockPos(x, 0, 0));
        hold(ModItems.MUSIC_DISC_LUX_1232321.get());
        player.useItemOn(InteractionHand.MAIN_HAND, new BlockPos(x, 0, 0));
    }

    private static List<DiscBuddy> buddiesNear(Level level, int x) {
        // The box spans x - 3 to x + 13, so it covers the jukebox at x + 2 and the crowd up to x +
        // 9. It leaves out a buddy moved 20 blocks away, which is then counted from its own x.
        return level.getEntitiesOfClass(DiscBuddy.class, new AABB(x - 3, -2, -3, x + 13, 3, 3));
    }

    private static void hold(Item item) {
        host.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item));
    }

    private static void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            host.tick();
        }
    }

    private static List<String> paths(Collection<ItemStack> stacks) {
        return stacks.stream().map(s -> BuiltInRegistries.ITEM.getKey(s.getItem()).getPath()).toList();
    }
}
