/*
 * Paints one of six fixed pixel-art backdrops into four separate 416×216 ARGB buffers, stacked
 * from sky (index 0) to front (index 3). scene allocates the buffers and picks a painter by name.
 * Each painter fills layer 0 with a dithered gradient, then builds the other layers from ridges,
 * mountains, sprites and scattered details, using the shared raster and drawing helpers. All
 * randomness comes from java.util.Random instances with constant seeds, so a given name yields the
 * same pixels every time. set drops writes outside the frame and get reads them as 0, which lets
 * shapes run partly off-screen.
 */
package mx.zalletra.oghavenhud;

import java.util.Random;

/** Motor mínimo de arte 2.5D: capas de píxeles con Bayer dithering y paleta fija. */
final class PixelArt {

    /** Resolución fija del fondo. */
    static final int W = 416, H = 216;
    /** Profundidades: 0 cielo, 1 fondo lejano, 2 medio, 3 frente. */
    static final int LAYERS = 4;

    /**
     * These keys match the cases in scene, except "noche", which reaches the night painter through
     * the default branch; NAMES holds the display titles in the same index order.
     */
    static final String[] SCENES = {"noche", "atardecer", "bosque", "ciudad", "end", "nieve"};
    static final String[] NAMES = {
            "Noche en la montaña", "Atardecer en el mar", "Bosque",
            "Ciudad neón", "El End (cristales)", "Montaña nevada"
    };

    /**
     * A 4×4 ordered-dither matrix in row-major order, holding each value 0–15 exactly once.
     */
    static final int[] BAYER = {0, 8, 2, 10, 12, 4, 14, 6, 3, 11, 1, 9, 15, 7, 13, 5};

    private PixelArt() {}

    /**
     * Turns the matrix cell for (x, y) into a threshold strictly between 0 and 1, repeating every
     * 4 pixels because of the & 3 masks; for example x=1, y=0 gives (8+0.5)/16 = 0.53125. A pixel
     * takes the "next" colour when its fraction beats this threshold.
     */
    static float bayer(int x, int y) {
        return (BAYER[(y & 3) * 4 + (x & 3)] + 0.5f) / 16f;
    }

    // --- Utilidades de raster ---

    /** Cada capa es su propio buffer ARGB con transparencia. */
    static int[][] scene(String name) {
        // New int arrays start at 0, so any pixel a painter never touches stays fully transparent.
        int[][] layers = new int[LAYERS][W * H];
        switch (name) {
            case "atardecer" -> sunset(layers);
            case "bosque" -> forest(layers);
            case "ciudad" -> city(layers);
            case "end" -> end(layers);
            case "nieve" -> snowy(layers);
            default -> night(layers);
        }
        return layers;
    }

    /** Interpolación lineal de color ARGB por canal. */
    static int lerp(int a, int b, float t) {
        // Clamping t keeps out-of-range factors from extrapolating past either endpoint colour.
        t = Math.max(0f, Math.min(1f, t));
        // Alpha is read with >>> so that opaque colours give 255 rather than a sign-extended
        // negative value. For example, lerp(0xff000000, 0xffffffff, 0.5f) rounds each channel
        // 127.5 up to 128, giving 0xff808080.
        int ar = (a >> 16) & 0xff, ag = (a >> 8) & 0xff, ab = a & 0xff, aa = (a >>> 24);
        int br = (b >> 16) & 0xff, bg = (b >> 8) & 0xff, bb = b & 0xff, ba = (b >>> 24);
        int r = Math.round(ar + (br - ar) * t);
        int g = Math.round(ag + (bg - ag) * t);
        int bl = Math.round(ab + (bb - ab) * t);
        int al = Math.round(aa + (ba - aa) * t);
        return (al << 24) | (r << 16) | (g << 8) | bl;
    }

    /**
     * Buffers are row-major with stride W.
     */
    static void set(int[] buf, int x, int y, int argb) {
        if (x < 0 || y < 0 || x >= W || y >= H) return;
        buf[y * W + x] = argb;
    }

    static int get(int[] buf, int x, int y) {
        if (x < 0 || y < 0 || x >= W || y >= H) return 0;
        return buf[y * W + x];
    }

    /** Cielo: degradado vertical dithered entre paradas de color. */
    static void sky(int[] buf, int y0, int y1, int... stops) {
        for (int y = y0; y < y1; y++) {
            // Maps the row to a position along the stop list. With six stops over rows 0–216, row
            // 108 gives 108/215*5 ≈ 2.51, so i=2, f≈0.51, and about half the pixels take stops[3].
            // At least two stops are required.
            float t = (float) (y - y0) / Math.max(1, (y1 - y0 - 1)) * (stops.length - 1);
            // The clamp sends the last row (t = stops.length-1) to the final pair with f=1, so
            // every pixel there takes the last stop.
            int i = Math.min(stops.length - 2, (int) t);
            float f = t - i;
            for (int x = 0; x < W; x++) {
                // Dithering ordenado entre las dos paradas vecinas.
                int c = f > bayer(x, y) ? stops[i + 1] : stops[i];
                set(buf, x, y, c);
            }
        }
    }

    /** Perfil de montaña por desplazamiento de punto medio (iterativo). */
    static float[] ridge(long seed, float base, float spread, float roughness) {
        // A power of two, so repeated halving of step lands on every index from 1 to 511.
        int n = 512; // puntos del perfil, interpolados a W columnas
        float[] p = new float[n + 1];
        Random rnd = new Random(seed);
        p[0] = base + (rnd.nextFloat() - 0.5f) * spread;
        p[n] = base + (rnd.nextFloat() - 0.5f) * spread;
        int step = n;
        float amp = spread;
        // Midpoint displacement: each pass fills the centre of every span with the average of its
        // ends plus noise. Step halves from 512 to 2, and the noise amplitude is multiplied by
        // roughness each time, so a lower roughness gives a smoother line.
        while (step > 1) {
            for (int i = 0; i < n; i += step) {
                p[i + step / 2] = (p[i] + p[i + step]) / 2f + (rnd.nextFloat() - 0.5f) * amp;
            }
            step /= 2;
            amp *= roughness;
        }
        float[] out = new float[W];
        // Samples the nearest profile point; x=415 maps exactly to index 512. The values are
        // screen rows, so a larger number sits lower on screen.
        for (int x = 0; x < W; x++) out[x] = p[Math.round(x * (float) n / (W - 1))];
        return out;
    }

    /** Rellena una montaña con altura Y variable y sombreado dithered. */
    static void mountain(int[] buf, float[] yRidge, int color, int shade, int outline,
                         int floor, long seed) {
        Random rnd = new Random(seed);
        for (int x = 0; x < W; x++) {
            int top = Math.round(yRidge[x]);
            // Fills from the crest, clamped to row 0, down to the floor, clamped to H.
            for (int y = Math.max(0, top); y < Math.min(H, floor); y++) {
                // Sombra según profundidad bajo la cresta, con orillo dithered.
                float depth = (float) (y - top) / Math.max(1, floor - top);
                // Thresholds run from 0.38 to 1.32, so rows with depth under about 0.27 are all
                // base colour, rows above about 0.94 are all shade, and the band between is
                // dithered.
                int c = depth * 1.4f > bayer(x, y) + 0.35f ? shade : color;
                // The second outline row appears only where the left neighbour's crest is lower,
                // which thickens the edge on slopes rising to the right.
                if (y == top || (y == top + 1 && yRidge[Math.max(0, x - 1)] > yRidge[x])) c = outline;
                set(buf, x, y, c);
            }
        }
        // Pedrería/vetas oscuras
        for (int i = 0; i < 138; i++) {
            // The seeded generator feeds only these flecks, which land 3 to 14 rows below the
            // crest and stop at the floor.
            int x = rnd.nextInt(W);
            int y = Math.round(yRidge[x]) + 3 + rnd.nextInt(12);
            if (y < floor) set(buf, x, y, shade);
        }
    }

    /** Casquetes de nieve sobre las crestas que quedan bajo "yLine". */
    static void snowCaps(int[] buf, float[] yRidge, int snow, int snowShade, float yLine) {
        // The 3-pixel margin keeps the x±3 slope reads inside the array.
        for (int x = 3; x < W - 3; x++) {
            int top = Math.round(yRidge[x]);
            // A larger row number means lower on screen, so only crests above yLine get snow.
            if (top > yLine) continue; // cara demasiado baja para nevar
            // A positive slope means the crest falls away to the right; these faces are lit, faces
            // falling to the left are shaded, and near-flat faces are dithered half and half.
            float slope = yRidge[x + 3] - yRidge[x - 3];
            // Higher peaks get thicker caps, and the sine term and x*13%3 (0–2) make the lower
            // edge ragged. For example, with yLine 88 and top 70, the base depth is 9+2=11, plus
            // -2..+2 and 0..2.
            int depth = Math.round((yLine - top) * 0.5f + 2 + 2 * (float) Math.sin(x * 0.7) + (x * 13 % 3));
            for (int y = top; y < top + depth; y++) {
                boolean sunlit = slope > 0.4f || (Math.abs(slope) <= 0.4f && bayer(x, y) > 0.5f);
                set(buf, x, y, sunlit ? snow : snowShade);
            }
        }
    }

    // --- Primitivas de dibujo ---

    static void circle(int[] buf, int cx, int cy, int r, int color) {
        for (int y = -r; y <= r; y++) {
            for (int x = -r; x <= r; x++) {
                // Adding r to the radius test rounds the edge outward; r=1 covers the full 3×3
                // square, since corners give 2 ≤ 2.
                if (x * x + y * y <= r * r + r) set(buf, cx + x, cy + y, color);
            }
        }
    }

    /** Disco con halo dithered (luna / sol). */
    static void halo(int[] buf, int cx, int cy, int r, int glow, int color) {
        // Treats the ring between r and glow only, so glow must exceed r. The halo blends into
        // pixels already present and must be drawn after the sky; callers draw the solid disc
        // afterwards to cover its inner edge.
        for (int y = cy - glow; y <= cy + glow; y++) {
            for (int x = cx - glow; x <= cx + glow; x++) {
                float d = (float) Math.hypot(x - cx, y - cy);
                if (d < r || d > glow) continue;
                // t runs from 1 at the inner edge to 0 at glow, so coverage and tint strength both
                // fade outward.
                float t = 1f - (d - r) / (glow - r);
                if (t * 0.75f > bayer(x, y)) {
                    set(buf, x, y, lerp(get(buf, x, y) | 0xff000000, color, 0.35f + t * 0.3f));
                }
            }
        }
    }

    /**
     * Stars fall only in rows below yMax; about 15% are white, 35% pale blue and the rest dim.
     */
    static void stars(int[] buf, long seed, int count, int yMax) {
        Random rnd = new Random(seed);
        for (int i = 0; i < count; i++) {
            int x = rnd.nextInt(W), y = rnd.nextInt(yMax);
            float v = rnd.nextFloat();
            set(buf, x, y, v > 0.85f ? 0xffffffff : (v > 0.5f ? 0xffcfd8ff : 0xff8c95c8));
            // About 5% of stars, all of them white, get a dim one-pixel cross.
            if (v > 0.95f) { // destello de cruz
                set(buf, x - 1, y, 0xff8c95c8); set(buf, x + 1, y, 0xff8c95c8);
                set(buf, x, y - 1, 0xff8c95c8); set(buf, x, y + 1, 0xff8c95c8);
            }
        }
    }

    static void pine(int[] buf, int baseX, int baseY, int h, int green, int dark) {
        // The trunk is at least 2 pixels tall, and the foliage loop below overlaps its top pixel.
        int trunkH = Math.max(2, h / 6);
        for (int y = baseY - trunkH; y < baseY; y++) set(buf, baseX, y, 0xff1a120e);
        for (int y = baseY - h; y < baseY - trunkH + 1; y++) {
            // t goes from 0 at the tip to 1 at the trunk top. tiers counts four bands, and the
            // fractional part adds a sawtooth that widens each band towards its bottom. With h=18,
            // the tip has half-width 1 and the lowest row has 1+4.2+2.6 ≈ 8.
            float t = (float) (y - (baseY - h)) / (h - trunkH);
            int tiers = (int) (t * 3.99f);
            int wd = Math.round((1.0f + tiers * 1.4f + (t * 4 - tiers) * 2.6f) * h / 18f);
            for (int dx = -wd; dx <= wd; dx++) {
                set(buf, baseX + dx, y, dx == -wd ? dark : green);
            }
        }
    }

    /**
     * The random term added to the distance roughens the edge. The caller's Random is consumed on
     * every pixel, so any change in blob size shifts every later draw from that generator. Pixels
     * in the upper-left (x+y below -r/2) take the shade 70% of the time.
     */
    static void blob(int[] buf, int cx, int cy, int r, int base, int shade, Random rnd) {
        for (int y = -r; y <= r; y++) {
            for (int x = -r; x <= r; x++) {
                if (x * x + y * y + rnd.nextFloat() * r <= r * r) {
                    set(buf, cx + x, cy + y, (x + y) < -r / 2 && rnd.nextFloat() > 0.3f ? shade : base);
                }
            }
        }
    }

    /** Espejo de relieve en el agua: refleja la silueta de arriba con ondas y centelleo. */
    static void water(int[] buf, int[][] layersUnder, int top, int deep, float depthShade) {
        for (int y = top; y < H; y++) {
            // Row top mirrors row top-1, row top+1 mirrors top-2, and so on, so the source is
            // always above the water and never overwritten by it.
            int src = top - (y - top) - 1; // fila reflejada
            // A horizontal ripple whose amplitude grows by one pixel for every 18 rows of depth.
            int wave = (int) Math.round(Math.sin(y * 0.9) * (1 + (y - top) / 18.0));
            for (int x = 0; x < W; x++) {
                int c = 0;
                // Later layers in the array win, so the topmost opaque pixel is reflected; with
                // nothing opaque, black is used.
                for (int[] layer : layersUnder) {
                    int s = get(layer, x + wave, Math.max(0, src));
                    if ((s >>> 24) > 0) c = s;
                }
                // Tinte de agua que se oscurece con la profundidad.
                int tinted = lerp(c | 0xff000000, deep, depthShade + (y - top) / (float) (H - top) * 0.25f);
                // Faint sparkles on diagonal streaks, thinned by dithering.
                if ((y + x / 3) % 7 == 0 && bayer(x, y) > 0.5f) tinted = lerp(tinted, 0xffffffff, 0.12f);
                set(buf, x, y, tinted);
            }
        }
    }

    // --- Escenas ---

    /** 1. Noche en la montaña: luna, cielo de estrellas, lago y pinos. */
    static void night(int[][] L) {
        sky(L[0], 0, H, 0xff070816, 0xff0d1030, 0xff171a4a, 0xff2a2463, 0xff4a3173, 0xff6b3d7a);
        // Stars stay in the top 140 rows so the lake area stays clear.
        stars(L[0], 11, 260, 140);
        // Luna llena en la capa del cielo.
        int mx = 300, my = 46;
        // The halo goes first because it blends with the sky behind it; the opaque disc then
        // covers its inner part.
        halo(L[0], mx, my, 15, 46, 0xff8fa0ff);
        circle(L[0], mx, my, 14, 0xffe9ecff);
        Random rnd = new Random(5);
        for (int i = 0; i < 7; i++) { // cráteres
            // Crater centres fall within 8 pixels left or up and 5 right or down of the moon
            // centre.
            circle(L[0], mx - 8 + rnd.nextInt(14), my - 8 + rnd.nextInt(14), 1 + rnd.nextInt(3), 0xffc6ccea);
        }
        // Darkens the right side of the disc, with coverage growing from none at x=4 to full at
        // x=14. bayer takes disc-local offsets here, not screen coordinates.
        for (int y = -14; y <= 14; y++) { // terminador: media sombra dithered
            for (int x = 4; x <= 14; x++) {
                if (x * x + y * y <= 200 && (x - 4) / 10f > bayer(x, y)) set(L[0], mx + x, my + y, 0xffb3badd);
            }
        }
        // Tres siluetas de montaña con paralaje.
        float[] far = ridge(21, 96, 130, 0.52f);
        // The far range stops at row 150, and its caps below reach only crests above row 88.
        mountain(L[1], far, 0xff2c2e63, 0xff24265a, 0xff5a5fa8, 150, 1);
        snowCaps(L[1], far, 0xffe4e8ff, 0xff9da4d8, 88);
        float[] mid = ridge(33, 132, 70, 0.50f);
        // The floor of 160 equals the lake's top row, and the lake mirrors L[0]–L[2] as they stand
        // at this point, so anything drawn on them after it is not reflected.
        mountain(L[2], mid, 0xff1b1c45, 0xff15163a, 0xff3a3d82, 160, 2);
        // Lago: reflejo de las capas de atrás con tinte azul.
        water(L[2], new int[][]{L[0], L[1], L[2]}, 160, 0xff0b0d2a, 0.45f);
        // Frente: colinas con pinos en silueta.
        float[] near = ridge(47, 186, 18, 0.45f);
        // The range fills down to the bottom edge. Pines are rooted 2 rows into it, and their
        // random heights give 14–35.
        mountain(L[3], near, 0xff0b0b1e, 0xff07071a, 0xff22245a, 216, 3);
        Random forest = new Random(9);
        for (int i = 0; i < 46; i++) {
            int x = forest.nextInt(W);
            int baseY = Math.round(near[x]) + 2;
            pine(L[3], x, baseY, 14 + forest.nextInt(22), 0xff0a0b1f, 0xff1d2050);
        }
    }

    /** 2. Atardecer en el mar: sol bajo con reflejo de camino, palmeras silueteadas. */
    static void sunset(int[][] L) {
        // The sky stops at row 132, the horizon; L[2] paints the sea below it.
        sky(L[0], 0, 132, 0xff1e1240, 0xff3d1a5c, 0xff7a2766, 0xffc23c5e,
                0xfff06a4d, 0xffffa65c, 0xffffd27a);
        int sx = 208, sy = 116;
        halo(L[0], sx, sy, 30, 70, 0xffffc07a);
        // Only the upper half of the disc is drawn, and it is cut by horizontal gaps.
        for (int y = -30; y <= 0; y++) {
            // Below y=-16, rows with (y+40)%5==0 are skipped, and below y=-8 the next row is
            // skipped too, so the stripes widen towards the horizon. For example, y=-5 and y=-4
            // are both gaps.
            boolean band = y > -16 && ((y + 40) % 5 == 0 || ((y + 40) % 5 == 1 && y > -8));
            if (band) continue;
            for (int x = -30; x <= 30; x++) {
                if (x * x + y * y <= 900) {
                    set(L[0], sx + x, sy + y, lerp(0xfffff1a8, 0xffff6a5a, (y + 30) / 30f));
                }
            }
        }
        // One generator drives the cloud positions and every blob's jitter, so the clouds depend
        // on the order of the calls.
        Random rnd = new Random(3);
        for (int i = 0; i < 9; i++) { // nubes rojizas
            int cx = rnd.nextInt(W), cy = 22 + rnd.nextInt(70), len = 30 + rnd.nextInt(70);
            for (int j = 0; j < len; j += 4) {
                blob(L[1], cx + j, cy + (int) (Math.sin(j * 0.2) * 2), 3 + rnd.nextInt(4),
                        0xffb2476f, 0xffffb38a, rnd);
            }
            // A darker underline sits 5 rows below each cloud's centre row.
            for (int j = 0; j < len; j++) set(L[1], cx + j, cy + 5, 0xff8e3462);
        }
        sky(L[2], 132, H, 0xff5b2a6e, 0xff3d1f5c, 0xff24164a, 0xff150e33);
        for (int y = 133; y < H; y++) { // camino de luz: banda dithered bajo el sol
            // The half-width grows one pixel every two rows, from 22 just under the horizon to 63
            // at the bottom.
            int half = 22 + (y - 132) / 2;
            for (int x = sx - half; x <= sx + half; x++) {
                float t = 1f - Math.abs(x - sx) / (float) half;
                // Only rows with y%3==0 or y%5==1 are drawn, giving streaks; near the centre t is
                // larger, so more pixels pass the scaled threshold.
                if ((y % 3 == 0 || y % 5 == 1) && t > bayer(x, y) * 1.3f) {
                    set(L[2], x, y, t > 0.6f ? 0xffffe19a : 0xffff9a6a);
                }
            }
        }
        float[] isle = ridge(77, 196, 40, 0.5f); // costa con hueco central
        // Row 221 lies below the frame, so the fill loop draws nothing in these columns, leaving
        // open sea between the shores.
        for (int x = 0; x < W; x++) if (x > 120 && x < 330) isle[x] = 221;
        mountain(L[3], isle, 0xff120a22, 0xff0b0616, 0xff3a1a3e, 216, 4);
        palm(L[3], 40, 200, 70);
        palm(L[3], 366, 204, 58);
    }

    static void palm(int[] buf, int baseX, int baseY, int trunkH) {
        int topY = baseY - trunkH;
        for (int t = 0; t < trunkH; t++) {
            // The trunk leans right along a sine of up to 1.6 radians, an offset of about
            // 0.18*trunkH; for trunkH 70 that is 13 pixels at the top.
            int x = baseX + (int) Math.round(Math.sin(t / (double) trunkH * 1.6) * trunkH * 0.18);
            set(buf, x, baseY - t, 0xff0d0716);
            set(buf, x + 1, baseY - t, 0xff0d0716);
            // A third pixel every fourth row gives the trunk a ringed edge.
            if (t % 4 == 0) set(buf, x + 2, baseY - t, 0xff0d0716);
        }
        // Uses the same 1.6-radian lean, so the fronds start at the top of the trunk.
        int topX = baseX + (int) Math.round(Math.sin(1.6) * trunkH * 0.18);
        for (int f = 0; f < 7; f++) { // frondas
            // Seven fronds at 30° steps from pointing left (-π) through straight up to pointing
            // right (0); negative sine lifts them.
            double ang = -Math.PI + f * Math.PI / 6;
            for (int i = 0; i < 26; i++) {
                int x = topX + (int) Math.round(Math.cos(ang) * i);
                // The i*i*0.02 term bends the fronds down, reaching 12.5 rows at i=25.
                int y = topY + (int) Math.round(Math.sin(ang) * i * 0.5 + i * i * 0.02);
                set(buf, x, y, 0xff0d0716);
                // Past the fourth pixel, every third step hangs a two-pixel leaflet.
                if (i % 3 == 0 && i > 3) { set(buf, x, y + 1, 0xff0d0716); set(buf, x, y + 2, 0xff0d0716); }
            }
        }
    }

    /** 3. Bosque: nubes, colinas con pinos, árboles grandes y flores. */
    static void forest(int[][] L) {
        sky(L[0], 0, H, 0xff2e7fb5, 0xff4e9cc9, 0xff79bcd9, 0xffa8d7e2, 0xffd3eee2);
        // This single generator serves the clouds, pines, trees and grass in turn, so reordering
        // these loops moves everything after them.
        Random rnd = new Random(13);
        for (int i = 0; i < 6; i++) { // nubes blancas
            int cx = rnd.nextInt(W), cy = 16 + rnd.nextInt(60);
            // Five overlapping blobs, alternately raised 3 rows, form each cloud, with a flat base
            // line beneath.
            for (int j = 0; j < 5; j++) blob(L[0], cx + j * 7, cy - (j % 2) * 3, 5 + rnd.nextInt(4), 0xfff3faff, 0xffffffff, rnd);
            for (int j = -4; j < 36; j++) set(L[0], cx + j, cy + 5, 0xffc9ddeb);
        }
        float[] m1 = ridge(91, 120, 44, 0.5f);
        mountain(L[1], m1, 0xff6c9fb0, 0xff6496a8, 0xff9cc6cf, 216, 5);
        float[] m2 = ridge(92, 150, 30, 0.5f);
        mountain(L[2], m2, 0xff3c7a4f, 0xff336b45, 0xff63a266, 216, 6);
        for (int i = 0; i < 60; i++) {
            int x = rnd.nextInt(W);
            // Pines are rooted 3 rows below the mid ridge.
            pine(L[2], x, Math.round(m2[x]) + 3, 10 + rnd.nextInt(12), 0xff2b5e3b, 0xff4e8a55);
        }
        float[] m3 = ridge(93, 190, 14, 0.45f);
        mountain(L[3], m3, 0xff2f6b2a, 0xff285e25, 0xff6db04a, 216, 7);
        for (int i = 0; i < 9; i++) { // árboles grandes
            // x is kept between 10 and 405; the clamp guards the ridge lookup, and set clips the
            // 3-pixel trunk.
            int x = 10 + rnd.nextInt(396), baseY = Math.round(m3[Math.min(W - 1, x)]) + 2, h = 30 + rnd.nextInt(30);
            for (int y = baseY - h; y < baseY; y++) { set(L[3], x, y, 0xff4a2f1f); set(L[3], x + 1, y, 0xff3a2418); set(L[3], x + 2, y, 0xff3a2418); }
            // The canopy is six blobs scattered around the trunk top.
            for (int j = 0; j < 6; j++) blob(L[3], x + rnd.nextInt(17) - 8, baseY - h - rnd.nextInt(10), 7 + rnd.nextInt(6), 0xff2e6b33, 0xff5fa650, rnd);
        }
        for (int i = 0; i < 160; i++) { // pasto + flores
            // Dots fall 2–11 rows under the front ridge; 40% become flowers in one of four
            // colours, the rest grass.
            int x = rnd.nextInt(W), y = Math.round(m3[x]) + 2 + rnd.nextInt(10);
            int[] fl = {0xffffe066, 0xffff7a9a, 0xffffffff, 0xff8fd3ff};
            set(L[3], x, y, rnd.nextFloat() > 0.6f ? fl[rnd.nextInt(4)] : 0xff7cc75a);
        }
    }

    /** 4. Ciudad neón: rascacielos, luna rosada, anuncios luminosos. */
    static void city(int[][] L) {
        sky(L[0], 0, H, 0xff0a0618, 0xff1a0b33, 0xff35105a, 0xff5a1670, 0xff8a2277, 0xffb43a7a);
        // Stars only in the top 80 rows, above most rooftops.
        stars(L[0], 3, 90, 80);
        halo(L[0], 110, 58, 13, 34, 0xffff6fb5);
        circle(L[0], 110, 58, 12, 0xffffd1ec);
        // The three building rows and the signs share this generator, so each row's layout depends
        // on the ones drawn before it.
        Random rnd = new Random(17);
        // The rows get nearer from here down: a lower baseline, taller and wider buildings, and
        // more lit windows.
        buildings(L[1], rnd, 120, 70, 0xff2a1248, 0xff5e2a86, 0.15f, 6, 14);
        buildings(L[2], rnd, 150, 90, 0xff170a2c, 0xff3a1b5c, 0.30f, 10, 22);
        buildings(L[3], rnd, 180, 110, 0xff07040f, 0xff221035, 0.45f, 16, 34);
        for (int i = 0; i < 7; i++) { // anuncio luminoso cercano
            // Signs can extend past the right edge; set clips them.
            int x = rnd.nextInt(396), y = 120 + rnd.nextInt(60), w = 8 + rnd.nextInt(14);
            int c = new int[]{0xff39f3ff, 0xffff3da8, 0xffffe14d, 0xff7cff6b}[rnd.nextInt(4)];
            for (int dx = 0; dx < w; dx++) { set(L[3], x + dx, y, c); set(L[3], x + dx, y + 4, c); }
            for (int dy = 1; dy < 4; dy++) { set(L[3], x, y + dy, c); set(L[3], x + w - 1, y + dy, c); }
        }
        for (int x = 0; x < W; x++) {
            // The bottom six rows form a street with diagonal stripes from (x/6+y)%4.
            for (int y = 210; y < H; y++) { // calle con reflejos de neón
                set(L[3], x, y, (x / 6 + y) % 4 == 0 ? 0xff2a1a3f : 0xff0c0716);
            }
        }
    }

    static void buildings(int[] buf, Random rnd, int baseline, int maxH, int wall, int roof, float winProb, int minW, int maxW) {
        // Starting at -4 lets the first building run off the left edge.
        int x = -4;
        while (x < W) {
            // Widths fall in [minW, maxW-1], so maxW must exceed minW.
            int bw = minW + rnd.nextInt(maxW - minW);
            // With baseline 120 and maxH 70, top = 160 - (23 + 0..69), which falls between rows 68
            // and 137.
            int top = baseline - (maxH / 3 + rnd.nextInt(maxH)) + 40;
            // Each building fills down to the bottom of the frame, hiding whatever an earlier
            // building drew in its columns on this layer.
            for (int y = top; y < H; y++) {
                for (int dx = 0; dx < bw; dx++) {
                    set(buf, x + dx, y, (dx == 0) ? roof : wall); // borde lateral = arista
                }
            }
            // Antena / chimenea
            if (rnd.nextFloat() > 0.6f) {
                // An antenna 8 pixels tall with its base just above the roof line, on about 40% of
                // buildings.
                for (int d = 8; d >= 1; d--) set(buf, x + bw / 2, top - d, roof);
            }
            // The beacon sits one row above where an antenna tip would be, and is drawn whether or
            // not there is an antenna.
            if (rnd.nextFloat() > 0.7f) set(buf, x + bw / 2, top - 9, 0xffff3d5a); // luz baliza
            // Ventanas en cuadrícula
            for (int wy = top + 3; wy < H - 2; wy += 4) {
                for (int wx = 2; wx < bw - 2; wx += 3) {
                    if (rnd.nextFloat() < winProb) {
                        // 70% warm yellow, 30% cyan.
                        int lit = rnd.nextFloat() > 0.3f ? 0xffffd86b : 0xff7fe7ff;
                        set(buf, x + wx, wy, lit);
                        int glow = lerp(lit, wall, 0.4f);
                        set(buf, x + wx, wy + 1, glow); // brillo bajo la ventana
                    }
                }
            }
            // Buildings are separated by gaps of 0–2 pixels.
            x += bw + rnd.nextInt(3);
        }
    }

    /** 5. El End: islas flotantes, torres con cristal y halo, vacío estrellado. */
    static void end(int[][] L) {
        sky(L[0], 0, H, 0xff06030c, 0xff120a22, 0xff1f1035, 0xff2d1446, 0xff3a1a52);
        // Stars cover the full height here.
        stars(L[0], 23, 140, 216);
        Random rnd = new Random(29);
        for (int i = 0; i < 5; i++) { // islas lejanas flotantes
            // Each island is a half-ellipse hanging below row y, 0.45*w deep at its centre, with a
            // lighter top row.
            int x = rnd.nextInt(W), y = 40 + rnd.nextInt(70), w = 14 + rnd.nextInt(30);
            for (int j = -w; j <= w; j++) {
                int h = (int) Math.round(Math.sqrt(Math.max(0, w * w - j * j)) * 0.45);
                for (int k = 0; k < h; k++) set(L[1], x + j, y + k, k == 0 ? 0xff9c9a6a : 0xff4b4636);
            }
        }
        float[] void1 = ridge(31, 176, 16, 0.4f);
        // The fill runs to the bottom edge; stone specks then land 2–31 rows below its crest.
        mountain(L[2], void1, 0xffd6d39a, 0xffbdb984, 0xfff1eebe, 216, 8);
        for (int i = 0; i < 260; i++) { // motas en la piedra
            int x = rnd.nextInt(W), y = Math.round(void1[x]) + 2 + rnd.nextInt(30);
            set(L[2], x, y, rnd.nextBoolean() ? 0xffa9a574 : 0xffe6e2ae);
        }
        // Torres de cristal
        int[] towers = {40, 120, 205, 300, 372};
        for (int t = 0; t < towers.length; t++) {
            // Widths alternate between 12 and 16; heights are 70–129.
            int tx = towers[t], tw = 12 + (t % 2) * 4, th = 70 + rnd.nextInt(60);
            // Towers sink 6 rows into the ground.
            int baseY = Math.round(void1[tx]) + 6;
            for (int y = baseY - th; y < baseY; y++) {
                for (int x = 0; x < tw; x++) {
                    // The left column is lit, the right is dark, and the inside has a diagonal
                    // texture from (x+y)%7.
                    int c = x == 0 ? 0xff3a2a5e : x == tw - 1 ? 0xff0a0614 : ((x + y) % 7 == 0 ? 0xff2a1c48 : 0xff150d26);
                    set(L[3], tx + x, y, c);
                }
            }
            // Cristal sobre la torre con halo.
            int cy = baseY - th - 12, cxm = tx + tw / 2;
            // The halo is drawn before the diamond so the solid shape sits on top.
            halo(L[3], cxm, cy, 5, 16, 0xffff7ad9);
            for (int y = -6; y <= 6; y++) for (int x = -6; x <= 6; x++) {
                // A diamond of Manhattan radius 6 with a pale core of radius 3.
                if (Math.abs(x) + Math.abs(y) <= 6) set(L[3], cxm + x, cy + y, Math.abs(x) + Math.abs(y) <= 3 ? 0xffffd6f5 : 0xffe860c8);
            }
            // The beam runs from cy+7 to the row above the tower top: since cy = top-12, that is 5
            // pixels.
            for (int y = cy + 7; y < baseY - th; y++) set(L[3], cxm, y, 0xffff9ae6); // viga
        }
    }

    /** 6. Montaña nevada: nevadas de varios niveles, lado sombra dithered. */
    static void snowy(int[][] L) {
        sky(L[0], 0, H, 0xff6f8fc4, 0xff8faad6, 0xffb5c9e6, 0xffd9e4f2, 0xfff0f4fa);
        // A high, jagged back range; only crests above row 110 get caps.
        float[] m1 = ridge(61, 92, 130, 0.52f);
        mountain(L[1], m1, 0xff9db0d2, 0xff91a4c8, 0xffc9d6ec, 216, 9);
        snowCaps(L[1], m1, 0xffffffff, 0xffc4d2ec, 110);
        float[] m2 = ridge(62, 140, 50, 0.5f);
        mountain(L[2], m2, 0xffe8eef8, 0xffd2dcee, 0xffffffff, 216, 10);
        Random rnd = new Random(41);
        for (int i = 0; i < 50; i++) { // pinos con nieve colgada
            int x = rnd.nextInt(W);
            // White as the dark-edge colour makes each pine's left edge read as snow.
            pine(L[2], x, Math.round(m2[x]) + 4, 10 + rnd.nextInt(14), 0xff3e5f5a, 0xffffffff);
        }
        float[] m3 = ridge(63, 188, 14, 0.45f);
        // The front range is white with a pale-blue shade.
        mountain(L[3], m3, 0xffffffff, 0xffe2eaf6, 0xffffffff, 216, 11);
        for (int i = 0; i < 14; i++) {
            int x = rnd.nextInt(W), baseY = Math.round(m3[x]) + 3, h = 24 + rnd.nextInt(26);
            pine(L[3], x, baseY, h, 0xff24423e, 0xff3b5e58);
            // h/3 white dots climb down every third row from near the tip, drifting left as they
            // go. With h=24, that gives 8 dots ending one row below baseY.
            for (int j = 0; j < h / 3; j++) set(L[3], x - j / 3 + rnd.nextInt(3), baseY - h + 4 + j * 3, 0xffffffff);
        }
    }
}
