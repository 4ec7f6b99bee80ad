// Stand-in for Minecraft TextRenderer (intermediary class_327): a fixed advance of 6 per character
// and a line height of 9; text drawn in the world is recorded with its position.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public class class_327 {
    public final int field_2000 = 9;
    /** Texts drawn in the world since the last frame was printed. */
    public final List<String> drawn3d = new ArrayList<>();

    public int method_1727(String text) {
        return text == null ? 0 : text.codePointCount(0, text.length()) * 6;
    }

    public int method_27525(class_5348 text) {
        return method_1727(text.getString());
    }

    public void method_27521(String text, float x, float y, int color, boolean shadow, Matrix4f matrix, class_4597 vertexConsumers, class_6415 layerType, int backgroundColor, int light) {
        if (text.isEmpty() || (color >>> 24) == 0) return;
        Vector3f p = matrix.transformPosition(x, y, 0, new Vector3f());
        drawn3d.add(String.format("label3d %.1f %.1f %.1f #%08X \"%s\"", p.x, p.y, p.z, color, text));
    }

    public void method_27522(class_2561 text, float x, float y, int color, boolean shadow, Matrix4f matrix, class_4597 vertexConsumers, class_6415 layerType, int backgroundColor, int light) {
        method_27521(text.getString(), x, y, color, shadow, matrix, vertexConsumers, layerType, backgroundColor, light);
    }

    /** TextLayerType. */
    public enum class_6415 {
        NORMAL, SEE_THROUGH, POLYGON_OFFSET
    }
}
