// Stand-in for Minecraft Registries (intermediary class_7923): items by id. An id seen for the
// first time registers a new item, so lookups of the same id give the same item.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_7923 {
    static final class_1792 AIR = new class_1792(class_2960.method_60655("minecraft", "air"));
    private static final Map<class_2960, class_1792> ITEMS = new HashMap<>();
    public static final class_7922<class_1792> field_41178 = id -> ITEMS.computeIfAbsent(id, class_1792::new);

    static {
        ITEMS.put(class_2960.method_60655("minecraft", "air"), AIR);
    }
}
