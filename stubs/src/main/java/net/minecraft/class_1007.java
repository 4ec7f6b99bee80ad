// Stand-in for Minecraft PlayerEntityRenderer (intermediary class_1007): whether a player's name tag
// shows (not for the camera's own player, nor for sneaking or invisible players far off).
package net.minecraft;

public class class_1007 {
    public boolean method_74935(class_11890 player, double squaredDistanceToCamera) {
        if (player == class_310.method_1551().field_1724) return false;
        if (player.method_5767()) return false;
        return squaredDistanceToCamera < (player.method_18276() ? 1024 : 4096);
    }
}
