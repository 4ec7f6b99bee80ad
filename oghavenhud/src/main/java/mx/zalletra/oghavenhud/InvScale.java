/*
 * Holds a global render scale and computes how much larger container screens should be drawn,
 * based on the "invscale" module settings, the current GUI scale and the framebuffer size. factor
 * holds the rule; current, size and atlasScale apply it to the open screen, a logical size or an
 * atlas scale. Every path falls back to 1 or the unchanged input when something fails.
 */
package mx.zalletra.oghavenhud;

import net.minecraft.class_1041;
import net.minecraft.class_310;
import net.minecraft.class_465;
import net.minecraft.class_481;
import net.minecraft.class_490;

public final class InvScale {
    private InvScale() {}

    /** Factor de escala de render; 1.0 = normal. */
    public static float renderK = 1f;

    /**
     * Values are returned untouched at 1 to avoid rounding. For example, k = 1.5 turns 11 into 17.
     */
    public static int px(int v) { float k = renderK; return k == 1f ? v : Math.round(v * k); }
    public static float pf(float v) { float k = renderK; return k == 1f ? v : v * k; }

    /** Factor de escala para pantallas de contenedor según el módulo "invscale", relativo a la escala
     *  de GUI actual; 1.0 si no aplica. */
    public static float factor(Object screen) {
        try {
            if (!(screen instanceof class_465)) return 1f;
            if (!Modules.on("invscale")) return 1f;
            // A "which" setting of 1 limits scaling to just these two screen types.
            if (Modules.i("invscale", "which") == 1
                && !(screen instanceof class_490)
                && !(screen instanceof class_481)) return 1f;
            class_1041 w = class_310.method_1551().method_22683();
            int gs = w.method_4495();
            if (gs <= 0) return 1f;
            // Techo según el tamaño del framebuffer: un múltiplo entero de 330×250.
            float maxK = Math.max(1f, (float) Math.floor(Math.min(w.method_4489() / 330f, w.method_4506() / 250f)));
            float want = Math.max(1f, Math.round(Modules.f("invscale", "scale")));
            // Relative to the GUI scale, so it can fall below 1. For example, want 3 at GUI scale
            // 2 gives 1.5, and want 1 at GUI scale 2 gives 0.5.
            return Math.min(want, maxK) / gs;
        } catch (Throwable t) { return 1f; }
    }

    /** Escala del atlas para la pantalla abierta: crece con el factor, hasta 8. */
    public static int atlasScale(int base) {
        try {
            class_310 mc = class_310.method_1551();
            if (mc == null || mc.field_1755 == null) return base;
            float k = factor(mc.field_1755);
            if (k <= 1f) return base;
            // Never below base and never above 8. For example, base 2 with k = 1.5 gives 3.
            return Math.max(base, Math.min(8, Math.round(base * k)));
        } catch (Throwable t) { return base; }
    }

    /** Factor de la pantalla abierta, o 1.0 si no hay cliente. */
    public static float current() {
        try {
            class_310 mc = class_310.method_1551();
            return mc == null ? 1f : factor(mc.field_1755);
        } catch (Throwable t) { return 1f; }
    }

    /** Divide un tamaño lógico entre el factor de la pantalla (mínimo 1). */
    public static int size(Object screen, int logical) {
        float k = factor(screen);
        // Truncates the result. For example, 176 / 1.5 gives 117.
        return k == 1f ? logical : Math.max(1, (int) (logical / k));
    }
}
