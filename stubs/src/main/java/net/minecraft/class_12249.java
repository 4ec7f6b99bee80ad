// Stand-in for Minecraft RenderLayers (intermediary class_12249).
package net.minecraft;

public class class_12249 {
    public static class_1921 method_75999() {
        return new class_1921("text_background");
    }

    public static class_1921 method_76022(class_2960 texture) {
        return new class_1921("text " + texture);
    }
}
