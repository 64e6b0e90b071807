// Stand-in for the sub-level physics mod the client reflects into: ties a sound instance to the sub-level it moves with.
package dev.ryanhcode.sable.sound;

import dev.ryanhcode.sable.sublevel.SubLevel;
import net.minecraft.client.resources.sounds.SoundInstance;

public class MovingSoundInstanceDelegate {
    private final SoundInstance sound;
    private final SubLevel subLevel;

    public MovingSoundInstanceDelegate(SoundInstance sound, SubLevel subLevel) {
        this.sound = sound;
        this.subLevel = subLevel;
    }
}
