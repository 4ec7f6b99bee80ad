/*
 * Loads a PNG cover that sits next to the music file whenever the cover stamp changes, and draws
 * it scaled into a square with its corners masked. `update` runs from `draw` on every call. One
 * failed texture registration or draw sets `broken`, which stops all further loads. When no image
 * is ready, a rounded theme gradient is drawn instead.
 */
package mx.zalletra.oghavenhud;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_10799;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;

import org.joml.Matrix3x2fStack;

/** Portada de la canción (cover art): PNG desde oghaven-cover.png junto al
 *  archivo de música. Se recarga cuando cambia coverStamp; si no hay imagen,
 *  fondo degradado. */
final class Cover {
    private Cover() {}
    /**
     * Every successful load registers its texture under this same id.
     */
    static final class_2960 ID = class_2960.method_60655("oghavenhud", "cover");
    /**
     * Holds the last stamp seen, even when its load failed or found no file, so a load is retried
     * only after the stamp changes.
     */
    static String loaded = "";
    static boolean ready = false, broken = false;
    static int w = 1, h = 1;

    static void update() {
        if (broken) return;
        String stamp = OGHavenHud.coverStamp == null ? "" : OGHavenHud.coverStamp;
        if (stamp.equals(loaded)) return;
        loaded = stamp;
        ready = false;
        // An empty stamp clears `ready`, so the gradient fallback is drawn.
        if (stamp.isEmpty()) return;
        try {
            Path p = OGHavenHud.musicFile.resolveSibling("oghaven-cover.png");
            if (!Files.exists(p)) return;
            class_1011 img;
            try (InputStream in = Files.newInputStream(p)) {
                img = class_1011.method_4309(in);
            }
            // Width and height are clamped to at least 1 because `draw` divides by them when
            // scaling.
            w = Math.max(1, img.method_4307());
            h = Math.max(1, img.method_4323());
            class_310.method_1551().method_1531()
                    .method_4616(ID, new class_1043(() -> "oghavenhud cover", img));
            ready = true;
        } catch (Throwable err) {
            ready = false;
            System.err.println("[OGHaven HUD] No pude cargar la portada: " + err);
        }
    }

    /** Imagen escalada al cuadrado o fondo degradado si no se pudo cargar. */
    static void draw(class_332 g, int x, int y, int size, float rad, int lit, Theme th) {
        update();
        boolean drawn = false;
        if (ready) {
            try {
                Matrix3x2fStack ps = g.method_51448();
                ps.pushMatrix();
                ps.translate(x, y);
                // Maps the w×h texture onto size×size, stretching it rather than cropping: a
                // 512×256 image at size 40 scales by 0.078 horizontally and 0.156 vertically.
                ps.scale((float) size / w, (float) size / h);
                g.method_25290(class_10799.field_56883, ID, 0, 0, 0f, 0f, w, h, w, h);
                ps.popMatrix();
                drawn = true;
            } catch (Throwable err) {
                broken = true; ready = false;
                System.err.println("[OGHaven HUD] No pude dibujar la portada: " + err);
            }
        }
        // Reached when nothing loaded or when the draw above threw.
        if (!drawn) {
            Gfx.round(g, x, y, size, size, rad, th.top, th.bottom);
            Gfx.textCentered(g, OGHavenHud.tr, "", x + size / 2f, y + size / 2f - 4f * size / 40f,
                    size / 40f, 0xE6FFFFFF, false);
            return;
        }
        // Borde redondeado sobre la imagen cuadrada: redondear solo las
        // esquinas dejando el centro intacto.
        corners(g, x, y, size, size, rad, lit);
    }

    /** Recorta SOLO las 4 esquinas con máscara circular (alpha antialiased),
     *  sin tapar el centro con el color del tema. */
    static void corners(class_332 g, int x, int y, int w, int h, float r, int c) {
        int ar = (int) Math.ceil(r);
        for (int i = 0; i < ar; i++) {
            // Samples each mask row at its centre. With r=4 and i=0, yc=0.5, dxc=3.5, dxf≈1.94 and
            // cut≈2.06, giving 2 solid pixels plus one edge pixel at alpha 0.06.
            float yc = i + 0.5f;
            float dxc = r - yc;
            float dxf = (float) Math.sqrt(Math.max(0f, r * r - dxc * dxc));
            float cut = r - dxf;
            int cutI = (int) Math.floor(cut);
            float frac = cut - cutI;
            // Applies the same cut to row i from the top and its mirror row from the bottom.
            for (int[] yy : new int[][]{{y + i}, {y + h - 1 - i}}) {
                if (cutI > 0) {
                    g.method_25294(x, yy[0], x + cutI, yy[0] + 1, c);
                    g.method_25294(x + w - cutI, yy[0], x + w, yy[0] + 1, c);
                }
                // Skips edge pixels whose coverage is too small to be visible.
                if (frac > 0.05f) {
                    int aa = Gfx.alpha(c, frac);
                    g.method_25294(x + cutI, yy[0], x + cutI + 1, yy[0] + 1, aa);
                    g.method_25294(x + w - cutI - 1, yy[0], x + w - cutI, yy[0] + 1, aa);
                }
            }
        }
    }
}
