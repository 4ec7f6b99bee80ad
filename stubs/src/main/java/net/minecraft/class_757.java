// Stand-in for Minecraft GameRenderer (intermediary class_757): one frame draws the world (the
// mods' world render events, name tags, held items, overlays), then the HUD, then the open screen.
package net.minecraft;

import java.util.Map;
import java.util.TreeMap;

import net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public class class_757 {
    private final class_4184 camera = new class_4184();
    private final class_1007 playerRenderer = new class_1007();
    private final class_759 heldItems = new class_759();
    private final class_11403 waterFog = new class_11403();
    private final class_11228 guiRenderer = new class_11228();
    /** Vertices drawn in the world this frame, by layer. */
    public final Map<String, Integer> vertices = new TreeMap<>();
    public class_332 lastContext;

    public class_4184 method_19418() {
        return camera;
    }

    /** render(tickCounter, tick) */
    public void method_3192(class_9779 tickCounter, boolean tick) {
        class_310 mc = class_310.method_1551();
        class_332 ctx = new class_332();
        lastContext = ctx;
        vertices.clear();
        if (mc.field_1687 != null && mc.field_1724 != null) renderWorld(mc, tickCounter);
        if (mc.field_1687 != null && mc.field_1724 != null && !mc.field_1690.field_1842) mc.field_1705.render(ctx, tickCounter);
        class_437 screen = mc.field_1755;
        if (screen != null) {
            int mx = (int) mc.mouse.guiX(), my = (int) mc.mouse.guiY();
            screen.method_47413(ctx, mx, my, tickCounter.method_60637(false));
            ScreenEvents.afterRender(screen).listeners().forEach(l -> l.afterRender(screen, ctx, mx, my, tickCounter.method_60637(false)));
            mc.log("atlas " + guiRenderer.atlasScale());
        }
    }

    private void renderWorld(class_310 mc, class_9779 tickCounter) {
        class_5498 view = mc.field_1690.method_31044();
        camera.method_19321(mc.field_1687, mc.field_1724, !view.method_31034(), view == class_5498.THIRD_PERSON_FRONT, 1f);
        class_4587 matrices = new class_4587();
        // Each layer request gives a fresh counter that keeps no geometry, unlike Minecraft's
        // buffers, which store the vertices for drawing.
        class_4597 consumers = layer -> new Recorder(layer.toString());
        WorldRenderContext context = new WorldRenderContext() {
            @Override
            public class_4587 matrices() {
                return matrices;
            }

            @Override
            public class_4597 consumers() {
                return consumers;
            }
        };
        // Only the before-translucent event fires here, unlike the game, which also fires Fabric's
        // other world render events.
        for (WorldRenderEvents.BeforeTranslucent l : WorldRenderEvents.BEFORE_TRANSLUCENT.listeners()) l.beforeTranslucent(context);
        class_243 cam = camera.getPos();
        for (class_742 p : mc.field_1687.method_18456()) {
            double dx = p.method_23317() - cam.field_1352, dy = p.method_23318() - cam.field_1351, dz = p.method_23321() - cam.field_1350;
            // Name tags are only logged, unlike Minecraft, which draws them.
            if (playerRenderer.method_74935(p, dx * dx + dy * dy + dz * dz)) {
                mc.log(String.format("nametag %.1f %.1f %.1f \"%s\"", dx, dy + 2.3, dz, p.method_5476().getString()));
            }
        }
        if (view.method_31034()) {
            class_4587 hand = new class_4587();
            heldItems.method_3228(mc.field_1724, 0, 0, class_1268.field_5808, 0, mc.field_1724.method_6118(class_1304.MAINHAND), 0, hand, null, 0xF000F0);
            heldItems.method_3228(mc.field_1724, 0, 0, class_1268.field_5810, 0, mc.field_1724.method_6118(class_1304.OFFHAND), 0, hand, null, 0xF000F0);
            if (mc.field_1724.onFire) class_4603.method_23070(new class_4587(), consumers, new class_1058());
        }
        if (mc.field_1724.inWater) {
            class_7285 fog = new class_7285();
            waterFog.method_42591(fog, camera, mc.field_1687, 256f, tickCounter);
            mc.log(String.format("fog water %.1f %.1f", fog.field_60582, fog.field_60584));
        }
    }

    /** A vertex consumer that counts what is drawn on its layer. */
    private final class Recorder implements class_4588 {
        private final String layer;

        Recorder(String layer) {
            this.layer = layer;
        }

        @Override
        public class_4588 method_22918(Matrix4f matrix, float x, float y, float z) {
            matrix.transformPosition(x, y, z, new Vector3f());
            vertices.merge(layer, 1, Integer::sum);
            return this;
        }

        /**
         * Colour, texture and light are ignored, unlike Minecraft's buffers, which store them with
         * the vertex.
         */
        @Override
        public class_4588 method_39415(int argb) {
            return this;
        }

        @Override
        public class_4588 method_22913(float u, float v) {
            return this;
        }

        @Override
        public class_4588 method_60803(int light) {
            return this;
        }
    }
}
