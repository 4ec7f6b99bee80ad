// Stand-in for Fabric API's HudElementRegistry: the HUD layers by id, in drawing order.
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.class_2960;

public interface HudElementRegistry {
    static void addLast(class_2960 id, HudElement element) {
        if (Layers.ALL.containsKey(id)) throw new IllegalArgumentException("Duplicate HUD element " + id);
        Layers.ALL.put(id, element);
    }

    static void replaceElement(class_2960 id, Function<HudElement, HudElement> replacer) {
        HudElement old = Layers.ALL.get(id);
        if (old == null) throw new IllegalArgumentException("No HUD element " + id);
        Layers.ALL.put(id, replacer.apply(old));
    }

    static Map<class_2960, HudElement> layers() {
        return Layers.ALL;
    }

    final class Layers {
        /**
         * Starts empty, unlike Fabric's, which holds the vanilla layers; replacing one throws here
         * until added.
         */
        static final Map<class_2960, HudElement> ALL = new LinkedHashMap<>();

        private Layers() {
        }
    }
}
