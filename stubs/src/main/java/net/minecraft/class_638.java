// Stand-in for Minecraft ClientWorld (intermediary class_638): time, weather, players and a
// simple block map (a column height and block per x,z; air above, stone below).
package net.minecraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class class_638 extends class_1937 implements class_1920 {
    private final class_5271 properties = new class_5271();
    private final List<class_742> players = new ArrayList<>();
    private final class_5321<class_1937> key;
    /** Column tops: x,z -> {height above the top block, map colour}. */
    public final Map<Long, int[]> columns = new HashMap<>();
    public int groundY = 64, groundColor = 0x7FB238;

    public class_638(String dimension) {
        key = new class_5321<>(class_2960.parse(dimension));
    }

    public List<class_742> method_18456() {
        return players;
    }

    private static long columnKey(int x, int z) {
        return ((long) x << 32) ^ (z & 0xFFFFFFFFL);
    }

    private int[] column(int x, int z) {
        return columns.getOrDefault(columnKey(x, z), new int[]{groundY, groundColor});
    }

    /** Sets a column: its top block's height and map colour. */
    public void setColumn(int x, int z, int top, int color) {
        columns.put(columnKey(x, z), new int[]{top + 1, color});
    }

    public int method_8624(class_2902.class_2903 type, int x, int z) {
        return column(x, z)[0];
    }

    public class_2680 method_8320(class_2338 pos) {
        int[] c = column(pos.getX(), pos.getZ());
        if (pos.getY() >= c[0]) return class_2680.AIR;
        return new class_2680(pos.getY() == c[0] - 1 ? c[1] : 0x707070);
    }

    public void method_8466(class_2394 effect, boolean force, boolean canSpawnOnMinimal, double x, double y, double z, double vx, double vy, double vz) {
        class_310.method_1551().field_1713.add(effect, x, y, z);
    }

    public class_5271 method_8401() {
        return properties;
    }

    public long method_8532() {
        return properties.method_217();
    }

    public class_5321<class_1937> method_27983() {
        return key;
    }

    /** ClientWorld.Properties: the world's clock. */
    public static class class_5271 implements class_5217 {
        private long timeOfDay;

        public void method_165(long timeOfDay) {
            this.timeOfDay = timeOfDay;
        }

        public long method_217() {
            return timeOfDay;
        }
    }
}
