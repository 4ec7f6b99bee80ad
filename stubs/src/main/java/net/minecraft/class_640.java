// Stand-in for Minecraft PlayerListEntry (intermediary class_640).
package net.minecraft;

import com.mojang.authlib.GameProfile;

public class class_640 {
    private final GameProfile profile;
    /**
     * Public and writable here, unlike Minecraft's private latency.
     */
    public int latency;

    public class_640(GameProfile profile, int latency) {
        this.profile = profile;
        this.latency = latency;
    }

    public int method_2959() {
        return latency;
    }

    public GameProfile method_2966() {
        return profile;
    }
}
