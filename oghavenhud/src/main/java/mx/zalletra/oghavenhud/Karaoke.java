package mx.zalletra.oghavenhud;

/**
 * Efectos de letra de karaoke. Todas las primitivas dibujan a través de un
 * {@link Pen}, así que el mismo código sirve para cualquier superficie de
 * dibujo.
 */
final class Karaoke {
    private Karaoke() {
    }

    /** Superficie mínima de dibujo: texto con posición, escala, color y sombra. */
    @FunctionalInterface interface Pen {
        void text(String text, float x, float y, float scale, int color, boolean shadow);
    }

    /** Capa activa para las pasadas apiladas (grosor/brillo); el Pen 3D traduce
     *  cada capa a un micro-desplazamiento en z. 0 el resto del tiempo. */
    static int layer = 0;

    /** Línea activa (palabras y tiempos de inicio/fin) y las líneas previas. */
    static String[] words = new String[0];
    static float[] ws = new float[0];
    static float[] we = new float[0];
    static String key = "";
    static String prevText = "";
    static String prev2Text = "";
    static long changedAt = 0L;

    /** Cambia la línea activa; al cambiar de clave, las previas se desplazan y
     *  arranca la transición. */
    static void set(String key, String[] words, float[] ws, float[] we, String prevText) {
        // Previous lines shift and the transition clock restarts only when the key changes.
        // Calling again with the same key just replaces words and timings, and the prevText
        // argument is then ignored.
        if (!key.equals(Karaoke.key)) {
            prev2Text = Karaoke.prevText;
            Karaoke.prevText = prevText;
            Karaoke.key = key;
            changedAt = System.currentTimeMillis();
        }
        Karaoke.words = words;
        Karaoke.ws = ws;
        Karaoke.we = we;
    }

    /** Progreso (0..1, suavizado) de la transición de 520 ms tras un cambio de línea. */
    static float transition() {
        // Smootherstep over 520 ms, for example 260 ms gives x = 0.5 and a result of 0.5. Only the
        // top is clamped. The initial changedAt of 0 makes x = 1 from the start.
        float x = Math.min(1f, (System.currentTimeMillis() - changedAt) / 520f);
        return x * x * x * (x * (x * 6f - 15f) + 10f);
    }

    static float clamp01(float t) { return t < 0f ? 0f : t > 1f ? 1f : t; }

    static float easeOut(float t) { return 1f - (1f - t) * (1f - t); }

    /** Interpola dos colores ARGB componente a componente. */
    static int mix(int a, int b, float t) {
        // Alpha is read with >>> so the top byte is not sign-extended. With f clamped, each
        // channel stays in 0..255, so shifting it back cannot spill into its neighbour. For
        // example, mix(0xFF000000, 0xFFFFFFFF, 0.5f) gives 0xFF808080.
        float f = clamp01(t); int ar = (a>>>24)&0xFF, a1 = (a>>16)&0xFF, a2 = (a>>8)&0xFF, a3 = a&0xFF;
        int br = (b>>>24)&0xFF, b1 = (b>>16)&0xFF, b2 = (b>>8)&0xFF, b3 = b&0xFF;
        return (Math.round(ar+(br-ar)*f)<<24) | (Math.round(a1+(b1-a1)*f)<<16) | (Math.round(a2+(b2-a2)*f)<<8) | Math.round(a3+(b3-a3)*f);
    }

    /** Caché de filas partidas (costosa con la fuente personalizada). Acotada a 24
     *  entradas (LRU). */
    static final java.util.LinkedHashMap<String, java.util.List<int[]>> ROWS = new java.util.LinkedHashMap<String, java.util.List<int[]>>(16, 0.75f, true) {
        // With access order true, get() refreshes an entry, so the least recently read entry is
        // dropped once there are more than 24.
        protected boolean removeEldestEntry(java.util.Map.Entry<String, java.util.List<int[]>> e) { return size() > 24; }
    };

    /** Parte las palabras en hasta 3 filas (nunca corta una palabra; si no cabe,
     *  se desborda). */
    static java.util.List<int[]> rows(net.minecraft.class_327 r, String[] w, float maxW) {
        // Width is rounded, so 229.6 and 230.4 share an entry. The font name is part of the key
        // only while styled, because widths depend on it.
        String key = (Fonts.styled()?OGHavenHud.lyricFont:"")+"|"+Math.round(maxW)+"|"+java.util.Arrays.hashCode(w)+"|"+w.length;
        java.util.List<int[]> hit = ROWS.get(key); if (hit != null) return hit;
        java.util.List<int[]> calc = rowsCalc(r, w, maxW); ROWS.put(key, calc); return calc;
    }
    /**
     * Each row is {first word, end word (exclusive), width in px}, with widths measured unscaled
     * and joined by one space.
     */
    private static java.util.List<int[]> rowsCalc(net.minecraft.class_327 r, String[] w, float maxW) {
        java.util.List<int[]> rows = new java.util.ArrayList<>();
        int sp = Fonts.width(r, " "); int s = 0; int rw = 0;
        for (int i = 0; i < w.length; i++) {
            int ww = Fonts.width(r, w[i]);
            int cw = rw == 0 ? ww : rw + sp + ww;
            // A break happens only on a non-empty row, so a word wider than maxW gets a row of its
            // own and overflows it.
            if (rw > 0 && cw > maxW) { rows.add(new int[]{s, i, rw}); s = i; rw = ww; }
            else rw = cw;
        }
        // An empty array yields no rows. Rows past the third are dropped, so their words are never
        // drawn or measured.
        if (s < w.length) rows.add(new int[]{s, w.length, rw});
        while (rows.size() > 3) rows.remove(rows.size() - 1);
        return rows;
    }

    static int rowH(net.minecraft.class_327 r) { return r.field_2000 + 4; }

    static float width(net.minecraft.class_327 r, String[] w, float maxW) {
        float m = 0; for (int[] row : rows(r, w, maxW)) m = Math.max(m, row[2]); return m;
    }

    static float height(net.minecraft.class_327 r, String[] w, float maxW) {
        // Never less than one row tall, even when there are no rows.
        return Math.max(1, rows(r, w, maxW).size()) * rowH(r);
    }

    /** Dibuja las filas a través del Pen. Devuelve el alto usado (px de juego). */
    static float line(Pen p, net.minecraft.class_327 r,
            String[] w, float[] sI, float[] eI, double t, float op, float maxW,
            boolean highlight, int active, int inactive, boolean sh) {
        if (w.length == 0 || op <= 0.01f) return 0;
        java.util.List<int[]> rows = rows(r, w, maxW);
        int spW = Fonts.width(r, " ");
        int rh = rowH(r);
        float y = 0;
        for (int[] row : rows) {
            float x = -row[2] / 2f;
            for (int i = row[0]; i < row[1]; i++) {
                String word = w[i];
                int ww = Fonts.width(r, word);
                // Missing timings default to start 0 and end = start, so the word switches on
                // instantly.
                float s = i < sI.length ? sI[i] : 0;
                float e = i < eI.length ? eI[i] : s;
                // A zero-length word steps from 0 to 1 at its start, which avoids dividing by
                // zero.
                float prog = e > s ? clamp01((float) ((t - s) / (e - s))) : (t >= s ? 1f : 0f);
                float ease = easeOut(prog);
                // Full alpha is reached within the first 20% of the word (prog 0.1 gives 0.5),
                // then it decays over 0.45 s after the word ends.
                float alpha = prog <= 0 ? 0f : (prog < 1 ? Math.min(1f, prog * 5f)
                                                         : clamp01(1f - (float) (t - e) / 0.45f));
                float raise = highlight ? -1.4f * ease : 0;
                float scale = highlight ? 1f + 0.12f * (float) Math.sin(Math.PI * prog) : 1f;
                // The colour drifts at most 35% toward inactive, and opacity runs from 30% to 100%
                // of op as the word eases in.
                int c = OGHavenHud.withAlpha(mix(active, inactive, alpha * 0.35f), op * (0.3f + 0.7f * ease));
                // These offsets keep a scaled word centred on its unscaled slot.
                float cx = x + ww * (1f - scale) / 2f;
                float cy = y + raise + r.field_2000 * (1f - scale) / 2f;
                if (alpha > 0.02f) { // halo suave
                    int g = OGHavenHud.withAlpha(inactive, 0.30f * alpha * op);
                    float off = 0.7f;
                    p.text(word, cx - off, cy, scale, g, false);
                    p.text(word, cx + off, cy, scale, g, false);
                    p.text(word, cx, cy - off, scale, g, false);
                    p.text(word, cx, cy + off, scale, g, false);
                }
                p.text(word, cx, cy, scale, c, sh && ease > 0.5f);
                x += ww + spW;
            }
            y += rh;
        }
        return y;
    }

    /** Línea sin tiempos: todas las palabras con el mismo color y opacidad. */
    static float plain(Pen p, net.minecraft.class_327 r,
            String line, float op, float maxW, float scale, int color, boolean sh) {
        if (line == null || line.isEmpty() || op <= 0.01f) return 0;
        // Splits on single spaces. Doubled spaces produce empty words that still take a space
        // width.
        String[] w = line.split(" ");
        // Row widths are unscaled, so the limit is divided by the scale. For example, maxW 230 at
        // scale 0.72 wraps at about 319.
        java.util.List<int[]> rows = rows(r, w, maxW / scale);
        int spW = Fonts.width(r, " ");
        float y = 0;
        for (int[] row : rows) {
            float x = -row[2] * scale / 2f;
            for (int i = row[0]; i < row[1]; i++) {
                p.text(w[i], x, y, scale, OGHavenHud.withAlpha(color, op), sh);
                x += (Fonts.width(r, w[i]) + spW) * scale;
            }
            y += rowH(r) * scale;
        }
        return y;
    }

    /** Tres puntos pulsantes para los instrumentales. */
    static void dots(Pen p, net.minecraft.class_327 r, float op, int active, int inactive) {
        double now = System.currentTimeMillis() / 1000.0;
        int dw = Fonts.width(r, "•");
        for (int i = 0; i < 3; i++) {
            // Each dot lags the previous one by 0.9 rad. The period is 2π/3.2, about 1.96 s.
            float pulse = (float) (0.5 + 0.5 * Math.sin(now * 3.2 - i * 0.9));
            float sc = 1.1f + 0.5f * pulse;
            // Dots sit 9 px apart around the middle one, each centred by half its scaled width.
            p.text("•", (i - 1) * 9f - dw * sc / 2f, -2f * pulse,
                    sc, OGHavenHud.withAlpha(mix(active, inactive, pulse * 0.6f), op * (0.35f + 0.65f * pulse)), false);
        }
    }

    /** Detección de instrumental por huecos entre líneas. */
    static boolean inBreak(double t, int idx, double nextS) {
        // nextS <= 0 means there is no next line. Before the first line, a gap over 1.2 s counts
        // as a break. Otherwise the break needs 0.8 s past the last word end and more than 2.2 s
        // to go.
        if (nextS <= 0) return false;
        if (idx < 0) return nextS - t > 1.2;
        if (we.length == 0) return false;
        return t > we[we.length - 1] + 0.8 && nextS - t > 2.2;
    }

    /** Altura de fila para el estilo de flujo (con holgura para glifos arriba/abajo). */
    static float flowRowH(net.minecraft.class_327 r) { return rowH(r) * 1.3f; }

    /** Una palabra con un estilo "flotante": espesor 3D y brillo opcionales
     *  sobre el color base y la opacidad dada. Las capas se apilan con
     *  pequeños desplazamientos para dar volumen. */
    static void fxWord(Pen p, String word, float cx, float cy, float scale,
            int color, int glow, float op, float flash) {
        if (op <= 0.01f) return;
        if (OGHavenHud.lite) flash = 0f; // el modo ligero quita el brillo
        if (OGHavenHud.extrude && !OGHavenHud.lite) {
            int shade = Theme.darker(glow, 0.72f);
            // layer is static state read by the Pen, so it must be set before each call. z = 2 is
            // drawn first, offset 1.2*scale and darker. z = 1 is offset 0.6*scale.
            for (int z = 2; z >= 1; z--) { // sombras traseras escalonadas
                layer = z;
                float d = z * 0.60f * scale; // desplazamiento mayor + alpha más baja = espesor denso
                float ca = z == 2 ? 0.75f : 0.95f;
                p.text(word, cx + d, cy + d, scale, OGHavenHud.withAlpha(z==2?shade:glow, op * ca), false);
            }
        }
        if (flash > 0.02f) { // brillo suave con el color de brillo
            layer = 3; int g = OGHavenHud.withAlpha(glow, 0.32f * flash * op); float o = 0.8f;
            p.text(word, cx - o, cy, scale, g, false); p.text(word, cx + o, cy, scale, g, false);
            p.text(word, cx, cy - o, scale, g, false); p.text(word, cx, cy + o, scale, g, false);
        }
        // Reset before the main text so it sits on the front layer and later callers see 0.
        layer = 0;
        // The drop shadow is skipped when extruding, since the stacked layers already give depth.
        p.text(word, cx, cy, scale, OGHavenHud.withAlpha(color, op), !OGHavenHud.extrude && OGHavenHud.shadow);
    }

    /** Renderiza la escena estilo "flotante": las palabras entran con una elasticidad
     *  con ligero rebote por palabra, con escala y brillo vinculados a la sincronización.
     *  Devuelve el alto usado. El Pen define el anclaje. */
    static float flow(Pen p, net.minecraft.class_327 r,
            String[] w, float[] sI, float[] eI, double t, float op, float maxW,
            Theme th) {
        if (w.length == 0 || op <= 0.01f) return 0;
        String mode = OGHavenHud.appear;
        boolean pop = "word".equals(mode), karaoke = "karaoke".equals(mode);
        // Rows are measured with one space and unscaled words, but drawing uses a 1.25x gap and up
        // to 1.16x emphasis. Wrapping at maxW/1.18 (230 gives about 195) leaves that room.
        java.util.List<int[]> rows = rows(r, w, maxW / 1.18f);
        float spW = Fonts.width(r, " "), rh = flowRowH(r), y = 0;
        // Datos por palabra: escala, ancho, opacidad, énfasis y desplazamiento vertical.
        int n = w.length; float[] sc=new float[n], ww=new float[n], aa=new float[n], em=new float[n], yy=new float[n];
        for (int i = 0; i < n; i++) {
            // The end is forced at least 50 ms after the start, so prog never divides by zero.
            float s = i < sI.length ? sI[i] : 0, e = Math.max(i < eI.length ? eI[i] : s, s + 0.05f);
            // The pop starts 80 ms before the word and lasts 320 ms.
            float p2 = pop ? clamp01((float) ((t - s + 0.08) / 0.32)) : 1f, ea = smooth(p2);
            float prog = t < s ? 0f : clamp01((float) ((t - s) / (e - s)));
            // Emphasis ramps in over 140 ms starting 20 ms early, then fades over 550 ms after the
            // word ends.
            em[i] = OGHavenHud.emphasis && t >= s - 0.02 ? smooth(Math.min(1f, (float) (t - s + 0.02) / 0.14f))
                    * (1f - smooth(clamp01((float) (t - e) / 0.55f))) : 0f;
            // backSoft overshoots before settling. At p2 = 0.7 it is about 1.049, giving a scale
            // of about 1.007 before it returns to 1.
            sc[i] = (pop ? 0.86f + 0.14f * backSoft(p2) : 1f) * (1f + 0.16f * em[i]);
            ww[i] = Fonts.width(r, w[i]);
            aa[i] = op * (pop ? ea : (karaoke ? 0.4f + 0.6f * smooth(prog) : 1f));
            yy[i] = pop ? (1f - ea) * 7f : 0f;
        }
        for (int[] row : rows) {
            float width = 0, gap = spW * 1.25f;
            for (int i = row[0]; i < row[1]; i++) width += ww[i] + gap;
            // Every word added a gap, so the trailing one is removed before centring.
            float x = -(width - gap) / 2f, baseY = y + rh - 2f;
            for (int i = row[0]; i < row[1]; i++) {
                // Words are bottom-aligned at baseY, so larger scales grow upward. Emphasis lifts
                // a word a further 1.5 px.
                float dx = x + ww[i] * (1f - sc[i]) / 2f, dy = baseY - r.field_2000 * sc[i] + yy[i] - 1.5f * em[i];
                fxWord(p, w[i], dx, dy, sc[i], th.text, Theme.glowFor(th, i), aa[i], em[i]);
                x += ww[i] + gap;
            }
            y += rh;
        }
        return y;
    }

    static float smooth(float t){float x=clamp01(t);return x*x*x*(x*(x*6-15)+10);} // smootherstep
    /**
     * Equals 0 at t = 0 and 1 at t = 1, overshooting in between (c = 1.2).
     */
    static float backSoft(float t){float x=clamp01(t),c=1.2f;return 1+(c+1)*(x-1)*(x-1)*(x-1)+c*(x-1)*(x-1);}

    /** Línea estática en estilo flotante, sin tiempos; se usa para las líneas previas. */
    static float still(Pen p, net.minecraft.class_327 r,
            String line, float op, float maxW, float scale, Theme th) {
        if (line == null || line.isEmpty() || op <= 0.01f) return 0;
        String[] w = line.split(" ");
        java.util.List<int[]> rows = rows(r, w, maxW / scale);
        float spW = Fonts.width(r, " "), rh = flowRowH(r) * scale, y = 0;
        for (int[] row : rows) {
            float x = -row[2] * scale / 2f;
            for (int i = row[0]; i < row[1]; i++) {
                fxWord(p, w[i], x, y + rh - 2f * scale - r.field_2000 * scale,
                        scale, th.text, Theme.glowFor(th, i), op, 0f);
                x += (Fonts.width(r, w[i]) + spW) * scale;
            }
            y += rh;
        }
        return y;
    }

    static float stillHeight(net.minecraft.class_327 r, String line, float maxW, float scale) {
        if (line == null || line.isEmpty()) return 0;
        // Matches the row count and row height of still(), so offsets computed from it line up
        // with what is drawn.
        return rows(r, line.split(" "), maxW / scale).size() * flowRowH(r) * scale;
    }

    /** Un Pen que desplaza su salida sin tocar el código del layout. */
    static Pen shift(Pen p, float dx, float dy) {
        // Shifts compose: a shifted Pen passed to shift again adds both offsets.
        return (s, x, y, sc, c, sh) -> p.text(s, x + dx, y + dy, sc, c, sh);
    }

    /** Rodea una línea con las piezas decorativas de apertura y cierre. */
    static String decorate(String line, String[] deco) {
        // Uses pieces 2 and 3, so deco needs at least 4 entries. An empty opening piece disables
        // decoration even if the closing piece is set.
        if (line == null || line.isEmpty() || deco[2].isEmpty()) return line;
        return deco[2] + " " + line + " " + deco[3];
    }

    /** La escena completa: la línea activa (o los puntos de los instrumentales) y
     *  las líneas previas saliendo con el efecto elegido. */
    static void scene(Pen p, net.minecraft.class_327 r, String[] w, float[] sI, float[] eI,
            double t, float maxW, Theme th, boolean dots) {
        // Con fuente decorada, las piezas de apertura y cierre entran como palabras
        // con sus propios tiempos, justo antes y después de la línea.
        boolean prevU = Fonts.use; Fonts.use = true;
        // The finally block restores Fonts.use even if drawing throws.
        try {
        String[] deco = Fonts.deco();
        if (!deco[2].isEmpty() && w.length > 0) {
            int n = w.length; String[] nw = new String[n + 2];
            float[] ns = new float[n + 2], ne = new float[n + 2];
            nw[0] = deco[2]; nw[n + 1] = deco[3];
            // The opening piece starts 50 ms before the first word with zero length. The closing
            // piece starts when the last word ends.
            ns[0] = (sI.length > 0 ? sI[0] : 0) - 0.05f; ne[0] = ns[0];
            for (int i = 0; i < n; i++) { nw[i + 1] = w[i]; ns[i + 1] = i < sI.length ? sI[i] : 0; ne[i + 1] = i < eI.length ? eI[i] : 0; }
            ns[n + 1] = ne[n]; ne[n + 1] = ns[n + 1];
            w = nw; sI = ns; eI = ne;
        }
        scene0(p, r, w, sI, eI, t, maxW, th, dots, deco);
        } finally { Fonts.use = prevU; }
    }
    private static void scene0(Pen p, net.minecraft.class_327 r, String[] w, float[] sI, float[] eI,
            double t, float maxW, Theme th, boolean dots, String[] deco) {
        // Previous lines get the same pieces, so their measured heights match the active line.
        String prev = decorate(prevText, deco), prev2 = decorate(prev2Text, deco);
        float T = transition();
        float op = OGHavenHud.lyricsOpacity;
        String leave = OGHavenHud.disappear;
        boolean two = OGHavenHud.linesAtOnce >= 2;
        float prevScale = 0.72f;
        if (!two) {
            // Una línea: la anterior se va con el efecto elegido.
            if (T < 1f && !prev.isEmpty()) gone(p, r, prev, T, 0, 1f, op, maxW, th, leave);
        } else {
            // Dos: la línea previa se encoge y sube un renglón; la de antes se va
            // con el efecto elegido.
            float shIn = -(stillHeight(r, prev, maxW, prevScale) + 3), shOut = -(stillHeight(r, prev2, maxW, prevScale) + 3);
            if (T < 1f && !prev2.isEmpty()) gone(p, r, prev2, T, shOut, prevScale, op * 0.55f, maxW, th, leave);
            // Over the transition the line shrinks from 1 to 0.72 and its opacity drops to 65%. It
            // stays drawn after T reaches 1.
            if (!prev.isEmpty()) still(shift(p, 0, shIn * T), r, prev, op * (1f - 0.35f * T), maxW, 1f + (prevScale - 1f) * T, th);
        }
        // Entrada de la línea activa: con "fade" aparece con opacidad y sube 6 px.
        boolean fade = "fade".equals(OGHavenHud.appear);
        float ao = fade ? op * T : op;
        float yy = fade ? 6f * (1f - T) : 0f;
        if (dots) dots(shift(p, 0, flowRowH(r) / 2f), r, op * T, th.text, th.glow); // puntos centrados (mitad del alto de fila)
        else flow(shift(p, 0, yy), r, w, sI, eI, t, ao, maxW, th);
    }

    /** Se va con un efecto (disappear): drift lateral, fade encogiéndose, o subiendo. */
    static void gone(Pen p, net.minecraft.class_327 r, String line, float T,
            float y0, float scale, float op, float maxW, Theme th, String leave) {
        float alpha = op * (1f - T); if (alpha <= 0.01f) return;
        float x = 0, yy = y0, s = scale;
        switch (leave) {
            case "drift" -> { x = 26f * T; yy += -5f * T; } // se desliza hacia un lado
            case "fade" -> { s *= 1f - 0.08f * T; }   // se desvanece encogiéndose un poco
            default -> { yy += -16f * T; }             // sube mientras se desvanece
        }
        still(shift(p, x, yy), r, line, alpha, maxW, s, th);
    }

    /** Línea de muestra para la vista previa. */
    static final String[] DEMO = {"Aquí", "va", "tu", "letra", "palabra", "por", "palabra"};

    /** La línea demo como "cantada": rellena tiempos ficticios y devuelve el tiempo
     *  del demo (ciclo de 4,5 s). */
    static double demo(float[] sI, float[] eI) {
        // Arrays need at least 7 entries. Words start every 0.45 s from 0.3 s and the last ends at
        // 3.42 s, leaving about 1.1 s blank per 4.5 s cycle.
        for (int i = 0; i < DEMO.length; i++) { sI[i] = 0.3f + i * 0.45f; eI[i] = sI[i] + 0.42f; }
        return (System.currentTimeMillis() % 4500) / 1000.0;
    }
}
