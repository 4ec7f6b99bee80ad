// Stand-in for Minecraft InGameOverlayRenderer (intermediary class_4603): the fire overlay is two
// quads drawn at the matrix's current height.
package net.minecraft;

import org.joml.Vector3f;

public class class_4603 {
    public static void method_23070(class_4587 matrices, class_4597 vertexConsumers, class_1058 sprite) {
        Vector3f at = matrices.method_23760().method_23761().transformPosition(0, -0.3f, 0, new Vector3f());
        class_310.method_1551().log(String.format("fire overlay y %.2f", at.y));
    }
}
