// Stand-in for Minecraft 1.21.1: a jukebox's current song and the ticks since it started.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;

public class JukeboxSongPlayer {
    private final OnSongChanged onSongChanged;
    private final BlockPos blockPos;
    private JukeboxSong song;
    private long ticksSinceSongStarted;

    public JukeboxSongPlayer(OnSongChanged onSongChanged, BlockPos blockPos) {
        this.onSongChanged = onSongChanged;
        this.blockPos = blockPos;
    }

    public JukeboxSong getSong() {
        return song;
    }

    public boolean isPlaying() {
        return song != null;
    }

    public long getTicksSinceSongStarted() {
        return ticksSinceSongStarted;
    }

    public void setSongWithoutPlaying(JukeboxSong song, long ticksSinceSongStarted) {
        this.song = song;
        this.ticksSinceSongStarted = song == null ? 0L : ticksSinceSongStarted;
    }

    /** Starts the song from its beginning; the record's sound is recorded as a playSound at the jukebox. */
    public void play(LevelAccessor level, JukeboxSong song) {
        this.song = song;
        this.ticksSinceSongStarted = 0L;
        if (level instanceof Level realLevel) {
            realLevel.playSound(null, blockPos, song.soundEvent(), SoundSource.RECORDS, 4.0F, 1.0F);
        }
        onSongChanged.notifyChange();
    }

    public void stop(LevelAccessor level, BlockState state) {
        if (song == null) {
            return;
        }
        song = null;
        ticksSinceSongStarted = 0L;
        onSongChanged.notifyChange();
    }

    /** Counts one tick; the song stops once length_in_seconds has passed. */
    public void tick(LevelAccessor level, BlockState state) {
        if (song == null) {
            return;
        }
        ticksSinceSongStarted++;
        if (song.hasFinished(ticksSinceSongStarted)) {
            stop(level, state);
        }
    }

    @FunctionalInterface
    public interface OnSongChanged {
        void notifyChange();
    }
}
