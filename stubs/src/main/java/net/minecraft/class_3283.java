// Stand-in for Minecraft ResourcePackManager (intermediary class_3283): the enabled packs.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class class_3283 {
    public final List<class_3288> enabled = new ArrayList<>(List.of(new class_3288("Default")));

    public Collection<class_3288> method_14444() {
        return enabled;
    }
}
