// Stand-in for Minecraft 1.21.1: the jukebox's record slot and its song player.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.JukeboxSong;
import net.minecraft.world.item.JukeboxSongPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.JukeboxBlock;
import net.minecraft.world.level.block.state.BlockState;

public class JukeboxBlockEntity extends BlockEntity {
    public static final String SONG_ITEM_TAG_ID = "RecordItem";
    public static final String TICKS_SINCE_SONG_STARTED_TAG_ID = "ticks_since_song_started";

    private ItemStack item = ItemStack.EMPTY;
    private final JukeboxSongPlayer jukeboxSongPlayer;

    public JukeboxBlockEntity(BlockPos pos, BlockState state) {
        super(BlockEntityType.JUKEBOX, pos, state);
        this.jukeboxSongPlayer = new JukeboxSongPlayer(this::setChanged, pos);
    }

    public JukeboxSongPlayer getSongPlayer() {
        return jukeboxSongPlayer;
    }

    public ItemStack getTheItem() {
        return item;
    }

    /** Holds the stack (HAS_RECORD follows) and starts its song, or stops the song when the stack is empty. */
    public void setTheItem(ItemStack stack) {
        this.item = stack;
        boolean hasRecord = !stack.isEmpty();
        updateHasRecord(hasRecord);
        if (hasRecord && level != null) {
            JukeboxSong.fromStack(stack).ifPresentOrElse(
                    song -> jukeboxSongPlayer.play(level, song),
                    () -> jukeboxSongPlayer.stop(level, getBlockState()));
        } else {
            jukeboxSongPlayer.stop(level, getBlockState());
        }
        setChanged();
    }

    /** Takes the record out (HAS_RECORD false, song stopped). */
    public ItemStack removeTheItem() {
        ItemStack taken = item;
        item = ItemStack.EMPTY;
        if (!taken.isEmpty()) {
            updateHasRecord(false);
            jukeboxSongPlayer.stop(level, getBlockState());
            setChanged();
        }
        return taken;
    }

    /** Drops the record into the world above the jukebox. */
    public void popOutTheItem() {
        if (level == null || level.isClientSide) {
            return;
        }
        ItemStack taken = removeTheItem();
        if (!taken.isEmpty()) {
            level.addFreshEntity(new ItemEntity(level, worldPosition.getX() + 0.5D, worldPosition.getY() + 1.0D,
                    worldPosition.getZ() + 0.5D, taken));
        }
    }

    /** Host: gives the record to the player, dropping it at the player when the inventory is full. */
    public void ejectTo(Player player) {
        ItemStack taken = removeTheItem();
        if (!taken.isEmpty() && !player.getInventory().add(taken)) {
            player.drop(taken, false);
        }
    }

    public static void tick(Level level, BlockPos pos, BlockState state, JukeboxBlockEntity jukebox) {
        jukebox.jukeboxSongPlayer.tick(level, state);
    }

    private void updateHasRecord(boolean hasRecord) {
        if (level == null) {
            return;
        }
        BlockState current = level.getBlockState(worldPosition);
        if (current.hasProperty(JukeboxBlock.HAS_RECORD) && current.getValue(JukeboxBlock.HAS_RECORD) != hasRecord) {
            level.setBlock(worldPosition, current.setValue(JukeboxBlock.HAS_RECORD, hasRecord), 2);
        }
    }

    /**
     * No loadAdditional override exists here, so a loaded jukebox gets back neither key, whereas
     * vanilla reads both, and vanilla stores the tick count as a long rather than an int.
     */
    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        if (!item.isEmpty()) {
            tag.put(SONG_ITEM_TAG_ID, item.save(registries));
        }
        if (jukeboxSongPlayer.getSong() != null) {
            tag.putInt(TICKS_SINCE_SONG_STARTED_TAG_ID, (int) jukeboxSongPlayer.getTicksSinceSongStarted());
        }
    }
}
