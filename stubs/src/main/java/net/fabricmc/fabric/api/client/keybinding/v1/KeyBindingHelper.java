// Stand-in for Fabric API's KeyBindingHelper: a mod's binding joins the game's options.
package net.fabricmc.fabric.api.client.keybinding.v1;

import java.util.Arrays;

import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_315;

public final class KeyBindingHelper {
    private KeyBindingHelper() {
    }

    public static class_304 registerKeyBinding(class_304 keyBinding) {
        class_315 o = class_310.method_1551().field_1690;
        o.field_1839 = Arrays.copyOf(o.field_1839, o.field_1839.length + 1);
        o.field_1839[o.field_1839.length - 1] = keyBinding;
        return keyBinding;
    }
}
