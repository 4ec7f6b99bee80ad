// Stand-in for Minecraft VertexConsumerProvider (intermediary class_4597).
package net.minecraft;

public interface class_4597 {
    class_4588 method_73477(class_1921 layer);
}
