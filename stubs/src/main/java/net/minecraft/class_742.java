// Stand-in for Minecraft AbstractClientPlayerEntity (intermediary class_742): a player the client
// knows of; other players are plain instances of it.
package net.minecraft;

import java.util.UUID;

public class class_742 extends class_1657 {
    public class_742(String name, UUID uuid) {
        super(name, uuid);
    }
}
