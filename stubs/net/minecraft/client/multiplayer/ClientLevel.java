// Stand-in for Minecraft 1.21.1: the client's level, a mirror sharing the server level's blocks and block entities.
package net.minecraft.client.multiplayer;

import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    public ClientLevel(Level serverLevelToMirror) {
        super(serverLevelToMirror.dimension(), true, serverLevelToMirror);
    }
}
