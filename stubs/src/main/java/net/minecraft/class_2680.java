// Stand-in for Minecraft BlockState (intermediary class_2680): a block known by its map colour.
package net.minecraft;

public class class_2680 {
    static final class_2680 AIR = new class_2680(0);
    private final class_3620 color;

    public class_2680(int rgb) {
        color = new class_3620(rgb);
    }

    public class_3620 method_26205(class_1922 world, class_2338 pos) {
        return color;
    }
}
