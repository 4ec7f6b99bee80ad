// Stand-in for Minecraft ParticleManager (intermediary class_702): lists each particle with its
// position.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class class_702 {
    public final List<String> spawned = new ArrayList<>();

    public void add(class_2394 effect, double x, double y, double z) {
        spawned.add(String.format(Locale.ROOT, "particle %s %.2f %.2f %.2f", effect, x, y, z));
    }

    /** addEmitter: the burst starts at the entity. */
    public void method_3061(class_1297 entity, class_2394 effect) {
        add(effect, entity.method_23317(), entity.method_23318(), entity.method_23321());
    }
}
