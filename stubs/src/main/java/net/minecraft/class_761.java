// Stand-in for Minecraft WorldRenderer (intermediary class_761): full light everywhere.
package net.minecraft;

public class class_761 {
    public static int method_23794(class_1920 world, class_2338 pos) {
        return 0xF000F0;
    }
}
