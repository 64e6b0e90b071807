// Stand-in for the sub-level physics mod the client reflects into: a sound instance that takes a moving-sound delegate.
package dev.ryanhcode.sable.sound;

public interface SoundInstanceDelegated {
    void setDelegate(MovingSoundInstanceDelegate delegate);
}
