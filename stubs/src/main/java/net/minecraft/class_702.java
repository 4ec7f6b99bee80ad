// Stand-in for Minecraft ParticleManager (intermediary class_702): counts particles by type.
package net.minecraft;

import java.util.Map;
import java.util.TreeMap;

public class class_702 {
    public final Map<String, Integer> spawned = new TreeMap<>();

    public void add(class_2394 effect) {
        spawned.merge(effect.toString(), 1, Integer::sum);
    }

    public void method_3061(class_1297 entity, class_2394 effect) {
        add(effect);
    }
}
