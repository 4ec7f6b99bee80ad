// Stand-in for Minecraft Window (intermediary class_1041): a window size and its GUI scale.
package net.minecraft;

public class class_1041 {
    /** What GLFW reports for this window: keys and mouse buttons held, the cursor. */
    public final java.util.Set<Integer> keysDown = new java.util.HashSet<>(), buttonsDown = new java.util.HashSet<>();
    public double cursorX, cursorY;
    private int width = 854, height = 480;
    private int scale;
    private String title = "Minecraft";

    public class_1041() {
        resize(width, height, 0);
    }

    /** The window changes size; GUI scale 0 (auto) is the largest that keeps 320x240 scaled pixels. */
    public void resize(int width, int height, int guiScale) {
        this.width = width;
        this.height = height;
        int s = 1;
        while (width / (s + 1) >= 320 && height / (s + 1) >= 240 && (guiScale == 0 || s < guiScale)) s++;
        scale = s;
    }

    public long method_4490() {
        return 1L;
    }

    public int method_4495() {
        return scale;
    }

    public int method_4486() {
        return (int) Math.ceil(width / (double) scale);
    }

    public int method_4502() {
        return (int) Math.ceil(height / (double) scale);
    }

    public int method_4489() {
        return width;
    }

    public int method_4506() {
        return height;
    }

    public void method_24286(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
