/*
 * Registers the writer block item, the blank, burned and stacked discs, three fixed-song discs and
 * the disc buddy spawn egg. It also defines the jukebox song keys those discs point to. ITEMS must
 * be attached to the mod bus. The song keys are plain ResourceKeys and do not register anything
 * themselves.
 */
package com.belnonix.musicdiscmod.content;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.JukeboxSong;
import net.minecraft.world.item.Rarity;
import net.neoforged.neoforge.common.DeferredSpawnEggItem;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModItems {
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("vaocorpmusicdiscs");

    /**
     * BURNED_CD and DISC_STACK both point at this one song key. As a result, these items carry no
     * distinct song key of their own.
     */
    public static final ResourceKey<JukeboxSong> UPLOADED_SONG_PLACEHOLDER = ResourceKey.create(
            Registries.JUKEBOX_SONG,
            ResourceLocation.fromNamespaceAndPath("vaocorpmusicdiscs", "uploaded_song")
    );
    /**
     * The three keys for the fixed songs. Each disc below references its own key by namespace and
     * path.
     */
    public static final ResourceKey<JukeboxSong> SWAMP_FEVER = ResourceKey.create(
            Registries.JUKEBOX_SONG,
            ResourceLocation.fromNamespaceAndPath("vaocorpmusicdiscs", "swamp_fever")
    );
    public static final ResourceKey<JukeboxSong> HOWLS_MOVING_CRAFTSLE = ResourceKey.create(
            Registries.JUKEBOX_SONG,
            ResourceLocation.fromNamespaceAndPath("vaocorpmusicdiscs", "howls_moving_craftsle")
    );
    public static final ResourceKey<JukeboxSong> LUX_1232321 = ResourceKey.create(
            Registries.JUKEBOX_SONG,
            ResourceLocation.fromNamespaceAndPath("vaocorpmusicdiscs", "lux_1232321")
    );

    /**
     * This item wraps ModBlocks.DISC_WRITER, so that block's holder must be registered for the
     * item to resolve.
     */
    public static final DeferredItem<BlockItem> DISC_WRITER = ITEMS.registerSimpleBlockItem("disc_writer", ModBlocks.DISC_WRITER);
    /**
     * Blank discs stack to 16 and have no jukebox song.
     */
    public static final DeferredItem<Item> BLANK_CD = ITEMS.registerSimpleItem("blank_cd", new Item.Properties().stacksTo(16));
    /**
     * A burned disc is single-stack and plays through the shared placeholder key.
     */
    public static final DeferredItem<Item> BURNED_CD = ITEMS.registerSimpleItem(
            "burned_cd",
            new Item.Properties().stacksTo(1).jukeboxPlayable(UPLOADED_SONG_PLACEHOLDER)
    );
    /**
     * This uses the DiscStackItem class instead of a plain Item, but keeps the same properties as
     * BURNED_CD.
     */
    public static final DeferredItem<Item> DISC_STACK = ITEMS.register(
            "disc_stack",
            () -> new DiscStackItem(new Item.Properties().stacksTo(1).jukeboxPlayable(UPLOADED_SONG_PLACEHOLDER))
    );

    /**
     * The fixed-song discs are single-stack and rare. Each one is bound to its matching key above.
     */
    public static final DeferredItem<Item> MUSIC_DISC_SWAMP_FEVER = ITEMS.registerSimpleItem(
            "music_disc_swamp_fever",
            new Item.Properties().stacksTo(1).rarity(Rarity.RARE).jukeboxPlayable(SWAMP_FEVER)
    );
    public static final DeferredItem<Item> MUSIC_DISC_HOWLS_MOVING_CRAFTSLE = ITEMS.registerSimpleItem(
            "music_disc_howls_moving_craftsle",
            new Item.Properties().stacksTo(1).rarity(Rarity.RARE).jukeboxPlayable(HOWLS_MOVING_CRAFTSLE)
    );
    public static final DeferredItem<Item> MUSIC_DISC_LUX_1232321 = ITEMS.registerSimpleItem(
            "music_disc_lux_1232321",
            new Item.Properties().stacksTo(1).rarity(Rarity.RARE).jukeboxPlayable(LUX_1232321)
    );

    /**
     * The egg gets the entity holder rather than the resolved type, so the entity need not exist
     * when the item is built. 0xF5D5C8 and 0x22D7E8 are the egg's two tint colors.
     */
    public static final DeferredItem<Item> DISC_BUDDY_SPAWN_EGG = ITEMS.register("disc_buddy_spawn_egg",
            () -> new DeferredSpawnEggItem(ModEntities.DISC_BUDDY, 0xF5D5C8, 0x22D7E8, new Item.Properties()));

    private ModItems() {
    }
}
