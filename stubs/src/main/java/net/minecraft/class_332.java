// Stand-in for Minecraft DrawContext (intermediary class_332): applies its matrix stack and records
// what is drawn (texts, fills, gradients, textures, items) as lines.
package net.minecraft;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import org.joml.Matrix3x2fStack;
import org.joml.Quaternionf;
import org.joml.Vector2f;
import org.joml.Vector3f;

public class class_332 {
    private final Matrix3x2fStack matrices = new Matrix3x2fStack(16);
    private final Deque<int[]> scissors = new ArrayDeque<>();
    /** What was drawn, in order. */
    public final List<String> drawn = new ArrayList<>();

    private int[] at(float x, float y) {
        Vector2f v = matrices.transformPosition(x, y, new Vector2f());
        return new int[]{Math.round(v.x), Math.round(v.y)};
    }

    /**
     * Only text goes through this check: fills, gradients, textures and items ignore the scissor
     * here, while the game clips all of them.
     */
    private boolean clipped(int[] p) {
        int[] s = scissors.peek();
        return s != null && (p[0] < s[0] || p[1] < s[1] || p[0] >= s[2] || p[1] >= s[3]);
    }

    private void text(String s, int x, int y, int color) {
        if ((color >>> 24) == 0 || s.isEmpty()) return;
        int[] p = at(x, y);
        if (clipped(p)) return;
        drawn.add(String.format("text %d %d #%08X \"%s\"", p[0], p[1], color, s));
    }

    private void box(String kind, int x1, int y1, int x2, int y2, String colors) {
        int[] a = at(x1, y1), b = at(x2, y2);
        drawn.add(kind + " " + a[0] + " " + a[1] + " " + b[0] + " " + b[1] + " " + colors);
    }

    public void method_25294(int x1, int y1, int x2, int y2, int argb) {
        if ((argb >>> 24) != 0) box("fill", x1, y1, x2, y2, String.format("#%08X", argb));
    }

    public void method_25296(int x1, int y1, int x2, int y2, int colorTop, int colorBottom) {
        box("gradient", x1, y1, x2, y2, String.format("#%08X #%08X", colorTop, colorBottom));
    }

    public void method_51433(class_327 tr, String text, int x, int y, int color, boolean shadow) {
        text(text, x, y, color);
    }

    public void method_51439(class_327 tr, class_2561 text, int x, int y, int color, boolean shadow) {
        text(text.getString(), x, y, color);
    }

    public Matrix3x2fStack method_51448() {
        return matrices;
    }

    public void method_44379(int x1, int y1, int x2, int y2) {
        int[] a = at(x1, y1), b = at(x2, y2);
        // The new rectangle replaces the outer one rather than being intersected with it as in the
        // game's scissor stack.
        scissors.push(new int[]{a[0], a[1], b[0], b[1]});
    }

    public void method_44380() {
        scissors.poll();
    }

    public void method_25290(RenderPipeline pipeline, class_2960 texture, int x, int y, float u, float v, int width, int height, int textureWidth, int textureHeight) {
        int[] p = at(x, y);
        // u, v and the texture size are ignored; only the placed position and size are recorded.
        drawn.add("texture " + texture + " " + p[0] + " " + p[1] + " " + width + "x" + height);
    }

    public void method_25293(RenderPipeline pipeline, class_2960 texture, int x, int y, float u, float v, int width, int height, int regionWidth, int regionHeight, int textureWidth, int textureHeight, int color) {
        int[] p = at(x, y);
        drawn.add("texture " + texture + " " + p[0] + " " + p[1] + " " + width + "x" + height);
    }

    public void method_51427(class_1799 stack, int x, int y) {
        if (stack.method_7960()) return;
        int[] p = at(x, y);
        drawn.add("item " + stack.method_7909() + " " + p[0] + " " + p[1]);
    }

    public void method_51431(class_327 tr, class_1799 stack, int x, int y) {
        // Only the count is drawn; the game's overlay also draws the durability bar and cooldown
        // shade.
        if (stack.method_7947() > 1) text(String.valueOf(stack.method_7947()), x + 17 - tr.method_1727(String.valueOf(stack.method_7947())), y + 9, -1);
    }

    public void method_70856(class_10017 state, float scale, Vector3f translation, Quaternionf rotation, Quaternionf overrideCameraAngle, int x1, int y1, int x2, int y2) {
        drawn.add("entity " + x1 + " " + y1 + " " + x2 + " " + y2 + " scale " + scale);
    }

    public void method_70854(class_591 model, class_2960 texture, float scale, float xRotation, float yRotation, float yPivot, int x1, int y1, int x2, int y2) {
        drawn.add("skin " + texture + " " + x1 + " " + y1 + " " + x2 + " " + y2);
    }

    public void method_70852(class_557 model, class_2960 texture, float scale, float open, float flip, int x1, int y1, int x2, int y2) {
        drawn.add("book " + x1 + " " + y1 + " " + x2 + " " + y2);
    }

    public void method_70853(class_3879.class_9948 model, float scale, class_4719 woodType, int x1, int y1, int x2, int y2) {
        drawn.add("sign " + x1 + " " + y1 + " " + x2 + " " + y2);
    }

    public void method_70855(class_10377 flag, class_1767 baseColor, class_9307 patterns, int x1, int y1, int x2, int y2) {
        drawn.add("banner " + x1 + " " + y1 + " " + x2 + " " + y2);
    }
}
