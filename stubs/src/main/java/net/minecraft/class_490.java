// Stand-in for Minecraft InventoryScreen (intermediary class_490): the container with the player's
// own figure in its frame.
package net.minecraft;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public class class_490 extends class_465 {
    public class_490() {
        super(class_2561.method_43470("Crafting"));
    }

    @Override
    public void method_25394(class_332 ctx, int mouseX, int mouseY, float delta) {
        super.method_25394(ctx, mouseX, mouseY, delta);
        int x = (field_22789 - 176) / 2, y = (field_22790 - 166) / 2;
        ctx.method_70856(new class_10017(), 30f, new Vector3f(), new Quaternionf(), null, x + 26, y + 8, x + 75, y + 78);
    }
}
