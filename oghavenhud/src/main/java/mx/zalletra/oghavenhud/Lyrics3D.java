/*
 * Draws the current lyric words as a panel floating in front of the player, by one of two paths.
 * render draws it in the world's matrix space during world rendering, and screen projects the same
 * anchor point to pixels and draws it flat during the GUI phase. Both read the static state here:
 * the smoothed anchorYaw, the placement mode, and the fixed world position set by anchor(). Word
 * timing comes from words(), which reads the shared Karaoke arrays. The first Throwable on either
 * path sets broken, and both paths then stay off.
 */
package mx.zalletra.oghavenhud;

import net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderContext;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_4597;

import org.joml.Matrix3x2fStack;
import org.joml.Matrix4f;
import org.joml.Quaternionf;

/** Letra flotante 3D en el mundo. */
final class Lyrics3D {
    private Lyrics3D() {}

    /**
     * One-way latch shared by render and screen: once set after a failure, nothing in this class
     * resets it.
     */
    static boolean broken = false;
    /**
     * NaN means not yet seeded; the first anchor() call copies the camera yaw into it, so the
     * panel starts straight ahead.
     */
    static float anchorYaw = Float.NaN;   // yaw suavizado del panel
    static float distance = 22f;          // bloques
    static float height = 9f;             // altura sobre la camara (bloques)
    static float follow = 0.035f;         // lag del panel al girar la vista
    static int mode = 1;                  // 0 pegado a la camara, 2 fijo en el mundo, otros: flota con yaw suavizado
    static boolean anchored = false;      // modo Mundo: ya fijado en mundo
    static double ax, ay, az;             // posicion fija del panel en el mundo

    static void render(WorldRenderContext ctxR) {
        if (broken || !OGHavenHud.musicIn3D()) return;
        try { draw(ctxR); } catch (Throwable t) {
            broken = true;
            System.err.println("[OGHaven HUD] Letra 3D desactivada: " + t);
        }
    }

    // Normaliza un angulo a [-180, 180)
    static float wrap(float a) {
        // Java's remainder keeps the sign, so both corrections are needed: 350 becomes -10, and
        // -190 becomes 170.
        a %= 360f;
        if (a >= 180f) a -= 360f;
        if (a < -180f) a += 360f;
        return a;
    }

    // Punto de anclaje (px, py, pz) del panel segun el modo, relativo a la camara.
    // Mundo: se fija en el MUNDO (queda quieto mientras caminas).
    // Demas modos: flota con yaw suavizado.
    static float[] anchor(class_310 client, class_4184 cam) {
        float yaw = cam.method_19330();
        // Reaching this point seeds the smoothed yaw in every mode.
        if (Float.isNaN(anchorYaw)) anchorYaw = yaw;
        if (mode == 2) { // Mundo: ancla fija en el mundo
            class_243 p = Feats.cameraPos(cam, client);
            double dx = ax - p.field_1352, dz = az - p.field_1350;
            // (re)fija si no existe, o si te alejaste mucho
            if (!anchored || Math.sqrt(dx * dx + dz * dz) > distance * 3) {
                anchorYaw = yaw;
                double r = Math.toRadians(yaw);
                // Puts the panel distance blocks along the camera's current yaw; at yaw 0 this is
                // +22 on z with no change on x.
                ax = p.field_1352 - Math.sin(r) * distance;
                ay = p.field_1351 + height;
                az = p.field_1350 + Math.cos(r) * distance;
                anchored = true;
            }
            // Returns the fixed world point relative to the camera, so it moves on screen as the
            // player walks.
            return new float[]{(float) (ax - p.field_1352), (float) (ay - p.field_1351), (float) (az - p.field_1350)};
        }
        // Clearing the flag makes a later switch back to mode 2 place the panel fresh instead of
        // reusing the old point.
        anchored = false;
        // demas modos: flotan con yaw suavizado
        anchorYaw += wrap(yaw - anchorYaw) * follow;
        double r = Math.toRadians(anchorYaw);
        return new float[]{(float) -Math.sin(r) * distance, height, (float) Math.cos(r) * distance};
    }

    // Palabras y tiempos del motor compartido Karaoke.
    // Sin tiempos, usa la linea mostrada partida en palabras con marcas en cero.
    static Object[] words() {
        // Updates the shared state before the Karaoke arrays are read, so the snapshot matches the
        // current position.
        Sync.update();
        String[] words = Karaoke.words;
        float[] ws = Karaoke.ws, we = Karaoke.we;
        double sec = OGHavenHud.musicPos();
        boolean untimed = words.length == 0;
        if (untimed) { // texto plano: una marca fija por palabra
            // An empty display line still yields one empty word, because splitting "" returns a
            // single element.
            words = OGHavenHud.displayLine().split(" ");
            ws = new float[words.length];
            we = new float[words.length];
        }
        // The break test is skipped for plain text because it has no timing.
        boolean instr = !untimed && Karaoke.inBreak(sec, OGHavenHud.musicIdx, OGHavenHud.nextStart);
        // Callers read this by position and cast: words, start times, end times, seconds as
        // Double, break flag as Boolean.
        return new Object[]{words, ws, we, sec, instr};
    }

    // Fase GUI: proyecta el panel a pantalla y lo dibuja en 2D (camino con shaders).
    static void screen() {
        if (broken) return;
        try {
            class_310 client = class_310.method_1551();
            if (client == null || client.field_1724 == null) return;
            class_4184 cam = client.field_1773.method_19418();
            float[] a = anchor(client, cam);
            double yaw = Math.toRadians(cam.method_19330());
            double pit = Math.toRadians(cam.method_19329());
            // Unit forward vector from yaw and pitch, using the same sign convention as anchor(),
            // so a zero-yaw anchor lies along +z.
            double fx = -Math.sin(yaw) * Math.cos(pit);
            double fy = -Math.sin(pit);
            double fz = Math.cos(yaw) * Math.cos(pit);
            double sxv = -Math.cos(yaw), syv = 0, szv = -Math.sin(yaw);
            // Up vector as the cross product of the horizontal side vector and forward; the anchor
            // is then split into depth, right and up parts.
            double uxv = syv * fz - szv * fy, uyv = szv * fx - sxv * fz, uzv = sxv * fy - syv * fx;
            double dp = a[0] * fx + a[1] * fy + a[2] * fz;
            // Skips drawing when the anchor is behind or almost on the camera plane, where
            // dividing by depth would blow up.
            if (dp < 0.5) return;
            double dr = a[0] * sxv + a[1] * syv + a[2] * szv;
            double du = a[0] * uxv + a[1] * uyv + a[2] * uzv;
            // Uses the FOV option only when it holds an Integer, otherwise 70.
            double fov = client.field_1690.method_41808().method_41753() instanceof Integer i ? i : 70;
            int sw = OGHavenHud.sw, sh = OGHavenHud.sh;
            // Focal length in pixels: with fov 70 and sh 1080 it is 540 / tan(35°), about 771.
            double f = sh / 2.0 / Math.tan(Math.toRadians(fov) / 2.0);
            float sx = (float) (sw / 2.0 + dr / dp * f);
            float sy = (float) (sh / 2.0 - du / dp * f);
            // Perspective scale: with skySize 1, distance 22 and depth 22 this gives 0.025 * 2.2 *
            // 771 / 22, about 1.93.
            float finalScale = (float) (0.025f * OGHavenHud.skySize * (distance / 10f) * f / dp);
            // Extreme scales are dropped instead of drawing unreadable or screen-filling text.
            if (finalScale < 0.05f || finalScale > 40f) return;
            class_327 tr = client.field_1772;
            Object[] k = words();
            Matrix3x2fStack ms = OGHavenHud.ctx.method_51448();
            // Transforms take effect on the text in reverse order: it is centred on its row,
            // scaled, tilted, then moved to the projected point.
            ms.pushMatrix();
            ms.translate(sx, sy);
            ms.rotate((float) Math.toRadians(OGHavenHud.tilt));
            ms.scale(finalScale, finalScale);
            ms.translate(0, -Karaoke.flowRowH(tr) / 2f);
            Karaoke.scene(OGHavenHud.PEN2D, tr, (String[]) k[0], (float[]) k[1], (float[]) k[2],
                (Double) k[3], 230f,
                Theme.get(OGHavenHud.theme), (Boolean) k[4]);
            ms.popMatrix();
        } catch (Throwable t) {
            broken = true;
            System.err.println("[OGHaven HUD] Letra 3D (con shaders) desactivada: " + t);
        }
    }

    /**
     * World path: builds a transform at the anchor and hands Karaoke a pen that emits each word
     * into this frame's vertex consumers.
     */
    private static void draw(WorldRenderContext ctxR) {
        class_310 client = class_310.method_1551();
        if (client == null || client.field_1724 == null) return;
        class_4184 cam = client.field_1773.method_19418();

        float[] anchor = anchor(client, cam);
        float px = anchor[0], py = anchor[1], pz = anchor[2];

        class_327 tr = client.field_1772;
        class_4587 mat = ctxR.matrices();
        // No division by depth here, because the world projection already shrinks the panel with
        // distance.
        float finalScale = 0.025f * OGHavenHud.skySize * (distance / 10f);
        int light = 0xF000F0; // full bright: siempre legible
        // Takes the first constant of the layer enum.
        class_327.class_6415 layer = class_327.class_6415.values()[0];
        class_4597 vcp = ctxR.consumers();

        // pluma 3D: pinta con mat + vcp + layer de esta escena
        Karaoke.Pen pen = (t, ox, oy, sc, argb, sh) -> {
            if ((argb >>> 24) < 5) return; // casi sin alfa: no pintar
            mat.method_22903();
            // desplaza en Z segun la capa actual de Karaoke
            mat.method_46416(ox, oy, -0.35f * Karaoke.layer);
            // escala propia de la palabra
            if (sc != 1f) mat.method_22905(sc, sc, 1f);
            Matrix4f base = mat.method_23760().method_23761();
            // The styled path draws the Fonts.text form of the word; the other draws the raw
            // string. Both use the same matrix, colour and light.
            if (Fonts.styled())
                tr.method_27522(Fonts.text(t), 0f, 0f, argb, sh, base, vcp, layer, 0, light);
            else
                tr.method_27521(t, 0f, 0f, argb, sh, base, vcp, layer, 0, light);
            mat.method_22909();
        };

        Object[] k = words();
        String[] words = (String[]) k[0];
        float[] ws = (float[]) k[1], we = (float[]) k[2];
        double sec = (Double) k[3];
        boolean instr = (Boolean) k[4];
        float layout = 230f;            // ancho de ajuste del texto
        float rowH = Karaoke.flowRowH(tr);

        mat.method_22903();
        // ubica y orienta el rectangulo en el mundo
        mat.method_46416(px, py, pz);
        // Mode 0 copies the camera's full rotation, so the panel also follows pitch. The other
        // modes turn only around Y by the smoothed yaw, offset by π so the text faces back toward
        // the player.
        if (mode == 0) {
            mat.method_22907(cam.method_23767());              // pegado a la camara
        } else {
            float yawP = anchorYaw;                            // orientado segun el yaw suavizado
            mat.method_22907(new Quaternionf().rotationYXZ(
                (float) Math.PI - (float) Math.toRadians(yawP), 0, 0));
        }
        mat.method_22907(new Quaternionf().rotateZ((float) Math.toRadians(-OGHavenHud.tilt))); // inclinacion
        // el texto se dibuja volteado en Y -> corregir con scale(scale, -scale, scale)
        mat.method_22905(finalScale, -finalScale, finalScale);
        // centra la fila en Y
        mat.method_46416(0, -rowH / 2f, 0);

        Karaoke.scene(pen, tr, words, ws, we, sec, layout,
            Theme.get(OGHavenHud.theme), instr);

        mat.method_22909();
    }

}
