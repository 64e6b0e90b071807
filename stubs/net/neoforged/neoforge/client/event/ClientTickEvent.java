// Stand-in for NeoForge 21.1: client tick events (Post is posted at the end of each client tick).
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

public abstract class ClientTickEvent extends Event {
    protected ClientTickEvent() {
    }

    public static class Post extends ClientTickEvent {
        public Post() {
        }
    }
}
