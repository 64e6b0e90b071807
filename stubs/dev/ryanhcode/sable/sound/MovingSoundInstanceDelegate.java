// Stand-in for the sub-level physics mod the client reflects into: the moving-sound delegate the client builds (nothing here holds it).
package dev.ryanhcode.sable.sound;

import dev.ryanhcode.sable.sublevel.SubLevel;
import net.minecraft.client.resources.sounds.SoundInstance;

public class MovingSoundInstanceDelegate {
    public MovingSoundInstanceDelegate(SoundInstance sound, SubLevel subLevel) {
    }
}
