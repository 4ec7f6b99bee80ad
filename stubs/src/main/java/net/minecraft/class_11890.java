// Stand-in for Minecraft PlayerLikeEntity (intermediary class_11890).
package net.minecraft;

import java.util.UUID;

public abstract class class_11890 extends class_1309 {
    protected class_11890(String name, UUID uuid) {
        super(name, uuid);
    }
}
