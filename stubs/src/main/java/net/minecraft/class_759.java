// Stand-in for Minecraft HeldItemRenderer (intermediary class_759): prints each first-person item
// with the position and scale its matrix gives it.
package net.minecraft;

import org.joml.Vector3f;

public class class_759 {
    public void method_3228(class_742 player, float tickProgress, float pitch, class_1268 hand, float swingProgress, class_1799 item, float equipProgress, class_4587 matrices, class_11659 queue, int light) {
        if (item.method_7960()) return;
        var m = matrices.method_23760().method_23761();
        Vector3f at = m.transformPosition(hand == class_1268.field_5808 ? 0.56f : -0.56f, -0.52f, -0.72f, new Vector3f());
        Vector3f s = m.getScale(new Vector3f());
        class_310.method_1551().log(String.format("held %s %s at %.2f %.2f %.2f scale %.2f", hand == class_1268.field_5808 ? "mainhand" : "offhand", item.method_7909(), at.x, at.y, at.z, s.x));
    }
}
