// Stand-in for Minecraft BlockPos (intermediary class_2338).
package net.minecraft;

/**
 * Has no equals or hashCode, unlike the game's BlockPos, which compares by coordinates.
 */
public class class_2338 {
    private final int x, y, z;

    public class_2338(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public static class_2338 method_49637(double x, double y, double z) {
        return new class_2338((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getZ() {
        return z;
    }
}
