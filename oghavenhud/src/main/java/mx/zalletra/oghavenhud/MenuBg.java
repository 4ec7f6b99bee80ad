/*
 * Draws an animated, layered pixel-art menu background with mouse-driven parallax. The active
 * style comes from the static fields. draw builds or reuses cached textures for that style, stacks
 * the layers with per-layer offsets, and adds sky and foreground particle effects plus a dark
 * veil. Once any step throws, the broken flag routes every later call to Menus.background.
 */
package mx.zalletra.oghavenhud;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_10799;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;

/**
 * Fondo parallax animado basado en pixel art. Las escenas de [PixelArt] se cachean como texturas dinámicas
 * por escena. Si algo falla, se usa [Menus.background].
 */
final class MenuBg {

    static String style = "noche";
    static boolean parallax = true;
    static boolean animated = true;
    static final String[] STYLES = {"aurora", "noche", "atardecer", "bosque", "ciudad", "end", "nieve", "minecraft"};
    static final String[] LABELS = {"Aurora", "Noche", "Atardecer", "Bosque", "Ciudad", "End", "Nieve", "Minecraft"};
    /**
     * Decides whether draw can use the pixel-art path. Styles not listed in PixelArt.SCENES fall
     * back to Menus.background.
     */
    static boolean isPixel() { for (String s : PixelArt.SCENES) if (s.equals(style)) return true; return false; }

    private MenuBg() {}

    /**
     * Cache from scene name to layer texture ids. It is filled on first use, and the shown code
     * never removes entries.
     */
    static final Map<String, class_2960[]> TEX = new HashMap<>();
    /**
     * Set once by draw's catch block. It stays true for the rest of the run.
     */
    static boolean broken = false;

    /**
     * On a cache miss, converts each layer of the scene into a 416x216 image and registers it
     * under an id. Each layer's int array is row-major, so pixel (x, y) is at index y * 416 + x.
     */
    static class_2960[] textures(String sceneName) {
        class_2960[] ids = TEX.get(sceneName);
        if (ids != null) return ids;
        int[][] layers = PixelArt.scene(sceneName);
        ids = new class_2960[4];
        for (int i = 0; i < layers.length; i++) {
            class_1011 img = new class_1011(416, 216, false);
            for (int y = 0; y < 216; y++)
                for (int x = 0; x < 416; x++)
                    img.method_61941(x, y, layers[i][y * 416 + x]);
            class_1043 tex = new class_1043(() -> "oghavenhud fondo", img);
            tex.method_4524();
            // Ids follow bg/<scene>/<layer index>, so each scene's layers get distinct names.
            ids[i] = class_2960.method_60655("oghavenhud", "bg/" + sceneName + "/" + i);
            class_310.method_1551().method_1531().method_4616(ids[i], tex);
        }
        TEX.put(sceneName, ids);
        return ids;
    }

    /**
     * Smoothed mouse position as a fraction of the screen. Both values start at the center.
     */
    static float mxS = 0.5f, myS = 0.5f;

    /** Suavizado + dibujo de las capas con parallax; si falla, cae a Menus.background. */
    static boolean draw(class_332 ctx, int w, int h, int mx, int my, Theme t) {
        // Returning false here is the only non-true result.
        if ("minecraft".equals(style)) return false; // fondo Minecraft: no se dibuja nada
        if (!isPixel() || broken) { Menus.background(ctx, w, h, t); return true; }
        try {
            class_2960[] ids = textures(style);
            // Each frame closes 6% of the gap to the mouse fraction. From 0.5 with the mouse at
            // the right edge, mxS becomes 0.53.
            mxS += ((float) mx / Math.max(1, w) - mxS) * 0.06f;
            myS += ((float) my / Math.max(1, h) - myS) * 0.06f;
            // Scales by a 384-wide view of the 416-wide image, leaving 16 spare pixels per side
            // for horizontal shift. At 768x432, s = 2 and ox = (768 - 832) / 2 = -32. The deepest
            // layer then moves at most 14 * 2 = 28 px, which stays inside that margin.
            float s = Math.max(w / 384f, h / 216f);
            float ox = (w - 416 * s) / 2f, oy = (h - 216 * s) / 2f;
            double time = System.currentTimeMillis() / 1000.0;
            for (int i = 0; i < ids.length; i++) {
                // Layer 0 has depth 0 and stays fixed. Layer 3 has depth 1 and moves the most.
                float depth = (parallax && !OGHavenHud.lite) ? i / 3f : 0f;
                float sway = animated ? (float) Math.sin(time * 0.05 + i) * 2f * depth * s : 0f;
                float dx = (0.5f - mxS) * 14f * depth * s + sway;
                float dy = (0.5f - myS) * 5f * depth * s;
                ctx.method_51448().pushMatrix();
                ctx.method_51448().translate(ox + dx, oy + dy);
                ctx.method_51448().scale(s, s);
                ctx.method_25290(class_10799.field_56883, ids[i], 0, 0, 0f, 0f, 416, 216, 416, 216);
                ctx.method_51448().popMatrix();
                // Sky effects are drawn right after layer 0, so the later layers cover them.
                if (i == 0 && animated && !OGHavenHud.lite) skyFx(ctx, w, h, time, s, ox, oy); // fx sobre el cielo
            }
            if (animated && !OGHavenHud.lite) frontFx(ctx, w, h, time); // fx sobre el primer plano
            // Darkens the bottom third with a gradient from fully transparent to 0x70 black.
            ctx.method_25296(0, h - h / 3, w, h, 0, 0x70000000); // velo
            return true;
        } catch (Throwable e) {
            broken = true;
            System.err.println("[OGHaven HUD] Fondo de pixel art desactivado: " + e);
            Menus.background(ctx, w, h, t);
            return true;
        }
    }

    // partículas precalculadas con semilla fija
    static final int N = 70;
    static final float[] RX = new float[N], RY = new float[N], RS = new float[N];
    static {
        // A fixed seed gives the same particle layout on every run. RS falls in [0.3, 1.0).
        Random r = new Random(77);
        for (int i = 0; i < N; i++) { RX[i] = r.nextFloat(); RY[i] = r.nextFloat(); RS[i] = 0.3f + r.nextFloat() * 0.7f; }
    }

    /** Centelleo de estrellas + estrella fugaz sobre el cielo. */
    static void skyFx(class_332 ctx, int w, int h, double t, float s, float ox, float oy) {
        // Only these three styles get stars and the shooting star.
        if (!style.equals("noche") && !style.equals("ciudad") && !style.equals("end")) return; // estrellas
        int p = Math.max(1, Math.round(s));
        for (int i = 0; i < 24; i++) {
            // A star is drawn only while its sine is at least 0.6. Alpha (tw - 0.6) * 2.2 maps
            // 0.6..1 to 0..0.88.
            float tw = (float) Math.max(0, Math.sin(t * (1.2 + RS[i]) + i * 3.1));
            if (tw < 0.6f) continue;
            // Stars are kept in the top 45% of the screen.
            int x = Math.round(RX[i] * w), y = Math.round(RY[i] * h * 0.45f);
            int c = Gfx.alpha(0xFFFFFFFF, (tw - 0.6f) * 2.2f);
            ctx.method_25294(x, y, x + p, y + p, c);
            ctx.method_25294(x - p, y, x, y + p, Gfx.alpha(c, 0.4f));
            ctx.method_25294(x + p, y, x + 2 * p, y + p, Gfx.alpha(c, 0.4f));
        }
        // estrella fugaz periódica
        double ph = (t % 9.0) / 1.2;
        // ph stays below 1 during the first 1.2 s of every 9 s cycle. In that window the head
        // moves from (0.15w, 0.08h) to (0.5w, 0.24h).
        if (ph < 1) {
            float fx = w * 0.15f + (float) ph * w * 0.35f, fy = h * 0.08f + (float) ph * h * 0.16f;
            for (int k = 0; k < 10; k++) {
                // Ten trailing pixels step back and up from the head. They fade with distance k
                // and with ph.
                int x = Math.round(fx - k * 2.2f * p), y = Math.round(fy - k * p);
                ctx.method_25294(x, y, x + p, y + p, Gfx.alpha(0xFFFFFFFF, (1 - k / 10f) * (float) (1 - ph)));
            }
        }
    }

    /** Partículas ambientales según el escenario (caen, suben, brillan o se mecen). */
    static void frontFx(class_332 ctx, int w, int h, double t) {
        // At 1920x1080, min 1080 / 200 = 5.4 rounds to a pixel size of 5.
        int p = Math.max(1, Math.round(Math.min(w, h) / 200f)); // tamaño de píxel de la escena
        for (int i = 0; i < N; i++) {
            float x, y; int c; float alpha;
            switch (style) {
                case "nieve" -> { // copos cayendo despacio con leve deriva
                    // Fall speed runs from 0.058 (RS 0.3) to 0.1 screen heights per second. Adding
                    // RY before the modulo staggers the flakes.
                    float fall = (float) ((t * (0.04 + 0.06 * RS[i]) + RY[i]) % 1.0);
                    x = (RX[i] * w + 12 * (float) Math.sin(t * 0.7 + i)) % w; y = fall * h;
                    c = 0xE0FFFFFF; alpha = 0.5f + RS[i] / 2;
                }
                case "ciudad" -> { // gotas de lluvia cayendo inclinadas
                    float fall = (float) ((t * (0.9 + RS[i]) + RY[i]) % 1.0);
                    x = (RX[i] * w + fall * 30) % w; y = fall * h;
                    // rayas de lluvia (no son píxeles) más largas, así que se dibujan directo
                    ctx.method_25294(Math.round(x), Math.round(y), Math.round(x) + 1, Math.round(y) + p * 4, 0x5594A9FF);
                    // Rain streaks skip the square drawing and size step at the end of the loop.
                    continue;
                }
                case "bosque", "atardecer" -> { // hojas/luciérnagas mecidas
                    // Because i only grows, this return ends the whole method, so only particles 0
                    // to 18 are drawn.
                    if (i > 18) return;
                    float fall = (float) ((t * 0.05 * (0.5 + RS[i]) + RY[i]) % 1.0);
                    x = (RX[i] * w + 20 * (float) Math.sin(t * 0.8 + i)) % w; y = fall * h;
                    c = style.equals("bosque") ? ((i % 3 == 0) ? 0xC0F0A030 : 0xC07FC24F) : 0x90FFD7A0;
                    alpha = 1;
                }
                case "end" -> { // polvo flotando
                    // The end style draws particles 0 to 30. They rise from the bottom edge.
                    if (i > 30) return;
                    float rise = (float) ((t * 0.03 * (0.5 + RS[i]) + RY[i]) % 1.0);
                    x = RX[i] * w + 6 * (float) Math.sin(t + i); y = h - rise * h;
                    // Alpha peaks at 0.8 halfway up and fades to 0 at both ends.
                    c = 0xFFE36CFF; alpha = (float) Math.sin(rise * Math.PI) * 0.8f;
                }
                // This branch handles any style not matched above.
                default -> { // noche / aurora: lucecitas que parpadean
                    if (i > 16) return;
                    x = RX[i] * w + 18 * (float) Math.sin(t * 0.3 + i * 1.7);
                    y = h * (0.7f + 0.25f * RY[i]) + 8 * (float) Math.cos(t * 0.4 + i);
                    c = 0xFFFFF27A; alpha = (float) Math.max(0, Math.sin(t * 1.4 + i * 2.3));
                }
            }
            // Particles with RS above 0.7 are drawn at double size.
            int sz = RS[i] > 0.7f ? p * 2 : p; // algunas más grandes (bokeh)
            ctx.method_25294(Math.round(x), Math.round(y), Math.round(x) + sz, Math.round(y) + sz, Gfx.alpha(c, alpha));
        }
    }
}
