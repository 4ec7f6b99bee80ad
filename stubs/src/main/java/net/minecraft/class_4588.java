// Stand-in for Minecraft VertexConsumer (intermediary class_4588).
package net.minecraft;

import org.joml.Matrix4f;

/**
 * Declares only four of Minecraft's vertex methods.
 */
public interface class_4588 {
    class_4588 method_22918(Matrix4f matrix, float x, float y, float z);

    class_4588 method_39415(int argb);

    class_4588 method_22913(float u, float v);

    class_4588 method_60803(int light);
}
