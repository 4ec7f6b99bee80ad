package mx.zalletra.oghavenhud;

import net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderContext;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_4597;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

/**
 * Letra de karaoke flotando en el mundo. El cambio de línea es un swap
 * deslizante ({@link Karaoke#scene}).
 * Anclas: de frente a la cámara, seguidoras (inercia) o fijas en el mundo.
 * Versión anterior y más simple; el mod dibuja con {@link Lyrics3D}.
 */
final class Lyrics3DBasic {
    private Lyrics3DBasic() {
    }

    /**
     * Once set, 3D lyrics stay off for the rest of the session, so a failing frame is logged only
     * once.
     */
    static boolean broken = false;
    static float anchorYaw = Float.NaN;
    static float distance = 22f; // distancia base a la cámara
    static float height = 9f;    // altura por encima de la cámara
    static float follow = 0.035f;
    /** Modo del ancla: 0 = de frente a la cámara, 1 = seguidor (default),
     *  2 = fijo en el mundo. */
    static int mode = 1;
    /** Ancla fija en el mundo (cae donde mires, queda ahí). */
    static boolean anchored = false;
    static double ax, ay, az;

    /** Normaliza un ángulo a [-180, 180) para que el seguidor gire por el camino corto. */
    static float wrap(float d) { float r = d % 360f; if (r >= 180f) r -= 360f; if (r < -180f) r += 360f; return r; }

    static void render(WorldRenderContext ctx) {
        if (broken || !OGHavenHud.musicIn3D()) return;
        try {
            draw(ctx);
        } catch (Throwable t) {
            broken = true;
            System.err.println("[OGHaven HUD] Letra 3D desactivada: " + t);
        }
    }

    private static void draw(WorldRenderContext ctx) {
        class_310 mc = class_310.method_1551();
        if (mc == null || mc.field_1724 == null) return;
        class_4184 cam = mc.field_1773.method_19418();
        float camYaw = cam.method_19330();
        // NaN marks "not set yet", so the first frame starts aligned with the camera instead of
        // swinging in.
        if (Float.isNaN(anchorYaw)) anchorYaw = camYaw;
        float oxN, oyN, ozN;
        if (mode == 2) {
            class_243 cp = Feats.cameraPos(cam, mc);
            double ddx = ax - cp.field_1352, ddz = az - cp.field_1350; // plano horizontal: pitch no mueve el ancla
            // Re-anchors when the camera moves horizontally more than 3x distance (66 blocks at
            // the default 22).
            if (!anchored || Math.sqrt(ddx * ddx + ddz * ddz) > distance * 3f) {
                anchorYaw = camYaw;
                double ry = Math.toRadians(camYaw);
                ax = cp.field_1352 - Math.sin(ry) * distance; ay = cp.field_1351 + height; az = cp.field_1350 + Math.cos(ry) * distance;
                anchored = true;
            }
            oxN = (float) (ax - cp.field_1352); oyN = (float) (ay - cp.field_1351); ozN = (float) (az - cp.field_1350);
        } else {
            // Clearing the flag makes a later switch to fixed mode place a fresh anchor.
            anchored = false;
            // Closes 3.5% of the remaining angle per frame. For example, a 100° gap closes 3.5°
            // this frame.
            anchorYaw += wrap(camYaw - anchorYaw) * follow; // sigue la cámara por el camino corto, con inercia
            double ry = Math.toRadians(anchorYaw);
            oxN = (float) -Math.sin(ry) * distance; ozN = (float) Math.cos(ry) * distance; oyN = height;
        }
        class_327 tr = mc.field_1772;
        class_4587 pose = ctx.matrices();
        // At distance 22 and skySize 1 this is 0.055 world units per text pixel.
        float base = 0.025f * OGHavenHud.skySize * (distance / 10f);
        int light = 0xF000F0; // luz máxima (15, 15)
        class_327.class_6415 display = class_327.class_6415.values()[0];
        class_4597 bufs = ctx.consumers();
        Karaoke.Pen pen = (s, x, y, sc, c, sh) -> {
            // Glyphs with alpha below 5 are skipped entirely.
            if (c >>> 24 < 5) return;
            pose.method_22903();
            // Stacked layers are pushed back 0.35 per layer (0.7 for layer 2) so they render
            // behind the front text.
            pose.method_46416(x, y, -0.35f * Karaoke.layer);
            if (sc != 1f) pose.method_22905(sc, sc, 1f);
            Matrix4f mat = pose.method_23760().method_23761();
            if (Fonts.styled()) tr.method_27522(Fonts.text(s), 0, 0, c, sh, mat, bufs, display, 0, light);
            else tr.method_27521(s, 0, 0, c, sh, mat, bufs, display, 0, light);
            pose.method_22909();
        };
        Sync.update();
        String[] w = Karaoke.words; float[] sIv = Karaoke.ws, eIv = Karaoke.we;
        double t = OGHavenHud.musicPos();
        boolean canned = w.length == 0;
        // Without timed words, the display line is shown with zero timings and the instrumental
        // check is skipped.
        if (canned) { w = OGHavenHud.displayLine().split(" "); sIv = new float[w.length]; eIv = new float[w.length]; }
        boolean instr = !canned && Karaoke.inBreak(t, OGHavenHud.musicIdx, OGHavenHud.nextStart);
        float maxW = 230f, rh = Karaoke.flowRowH(tr);
        pose.method_22903();
        pose.method_46416(oxN, oyN, ozN);
        if (mode == 0) pose.method_22907(cam.method_23767()); // frontal: la cara ve al jugador
        else pose.method_22907(new Quaternionf().rotationYXZ((float) Math.PI - (float) Math.toRadians(anchorYaw), 0, 0));
        // Inclinación: gira sobre el plano de la cara
        pose.method_22907(new Quaternionf().rotateZ((float) Math.toRadians(-OGHavenHud.tilt)));
        // The negative Y scale makes text y, which grows downward in pixels, go down in the world.
        pose.method_22905(base, -base, base);
        pose.method_46416(0, -rh / 2, 0);  // centrado vertical
        Karaoke.scene(pen, tr, w, sIv, eIv, t, maxW, Theme.get(OGHavenHud.theme), instr);
        pose.method_22909();
    }
}
