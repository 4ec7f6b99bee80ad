/*
 * Draws a one-line bar holding a cover, a row of words with a sliding highlight behind the current
 * word, and EQ bars. The words come from one of three sources. Timed lyrics from Karaoke are used
 * while music is on, a demo runs in edit mode when nothing plays, and otherwise title and artist
 * are shown untimed. Size and position come from Modules settings and the screen percentages in
 * OGHavenHud.pos, and the resulting rectangle is stored in OGHavenHud.rects. Bar width, highlight
 * position and scroll are eased each frame by elapsed time and kept in static fields, so all calls
 * share one animation state.
 */
package mx.zalletra.oghavenhud;

import net.minecraft.class_327;
import net.minecraft.class_332;

/** Barra superior: carátula, letra con resaltado karaoke que se desliza de
 *  palabra en palabra (y desplaza el texto si es más largo que la barra),
 *  o título y artista si no hay letra, y barras EQ.
 */
final class TopBar {
    private TopBar() {}

    /**
     * Bar height. Text sits at (H - 8) / 2 = 4 px below the top.
     */
    static final int H = 16;
    static final int BG = 0xF0131318, BORDER = 0x38FFFFFF;

    // Animación del highlight
    static float hlX = Float.NaN, hlW = Float.NaN, scroll = 0, barW = Float.NaN;
    /**
     * nanoTime of the previous frame. 0 before the first frame.
     */
    static long last = 0;
    /**
     * The last Karaoke.key seen. A change resets the scroll.
     */
    static String lastKey = "";

    static void draw(String id) {
        class_332 ctx = OGHavenHud.ctx;
        class_327 tr = OGHavenHud.tr;
        boolean ed = OGHavenHud.editing;
        // The bar stays up while playing, and for 15 s after musicStamp once playback stops, as
        // long as a title exists.
        boolean sonando = !OGHavenHud.musicTitle.isEmpty()
            && (OGHavenHud.musicPlaying || System.currentTimeMillis() - OGHavenHud.musicStamp < 15000);
        if (!sonando && !ed) return;
        Theme theme = Theme.get(OGHavenHud.theme);
        long now = System.nanoTime();
        // The first frame assumes 16 ms. The cap of 0.1 s keeps eased values from jumping after a
        // long gap, so a 250 ms gap counts as 0.1 s.
        float dt = last == 0 ? 0.016f : Math.min(0.1f, (now - last) / 1e9f);
        last = now;

        String[] words = Karaoke.words;
        float[] ws = Karaoke.ws;
        double pos = OGHavenHud.musicPos();
        boolean timed = sonando && words.length > 0;
        if (!sonando) {                                // vista previa en modo edición
            words = Karaoke.DEMO;
            ws = new float[words.length];
            // ws and a second fresh array are passed to Karaoke.demo, and its return value is used
            // as the position.
            pos = Karaoke.demo(ws, new float[words.length]);
            timed = true;
        } else if (words.length == 0) {
            String plain = "♪ " + OGHavenHud.musicTitle
                + (OGHavenHud.musicArtist.isEmpty() ? "" : " · " + OGHavenHud.musicArtist);
            words = plain.split(" ");
            ws = new float[words.length];
            timed = false;
        }

        // wx[i] is the left offset of word i, and textW adds one space between words but none
        // after the last. Example: widths 20 and 30 with a space of 4 give wx = {0, 24} and textW
        // = 54.
        int spW = tr.method_1727(" ");
        float[] wx = new float[words.length];
        float textW = 0;
        for (int i = 0; i < words.length; i++) {
            wx[i] = textW;
            textW += tr.method_1727(words[i]) + (i < words.length - 1 ? spW : 0);
        }
        int active = -1;
        // active is the last word whose start is at most pos + 0.05, so a word lights slightly
        // early. This expects ws to be ascending, and it stays -1 before the first word.
        if (timed) {
            for (int i = 0; i < words.length; i++)
                if (pos + 0.05 >= ws[i]) active = i;
        }

        boolean showCover = Modules.b(id, "cover");
        boolean showEq = Modules.b(id, "eq");
        // The bar count is clamped to 3..10. Each bar is 2 px plus a 1 px gap, so 5 bars take 14
        // px.
        int eqBars = Math.max(3, Math.min(10, Math.round(Modules.f(id, "bars"))));
        int eqW = showEq ? eqBars * 3 - 1 : 0;
        int coverW = showCover ? 22 : 9;
        int rightPad = showEq ? 7 + eqW + 6 : 9;
        // The "maxw" setting is capped at 70% of screen width, then raised to at least 60.
        // Example: with sw = 400, maxw 500 becomes 280 and maxw 40 becomes 60.
        int maxTxt = Math.max(60, Math.min(Math.round(Modules.f(id, "maxw")), Math.round(OGHavenHud.sw * 0.7f)));
        float visibleW = Math.min(textW, maxTxt);
        float toW = coverW + visibleW + rightPad;
        barW = Gfx.approach(barW, toW, 12f, dt);
        int barw = Math.round(barW);
        float[] pct = OGHavenHud.pos.get(id);
        // pct holds percentages. x is centred on pct[0] and y is the top edge, and both are
        // clamped so the bar stays on screen.
        int cx = Math.round(pct[0] / 100f * OGHavenHud.sw);
        int x = OGHavenHud.clamp(cx - barw / 2, 0, Math.max(0, OGHavenHud.sw - barw));
        int y = OGHavenHud.clamp(Math.round(pct[1] / 100f * OGHavenHud.sh), 0, Math.max(0, OGHavenHud.sh - H));
        OGHavenHud.rects.put(id, new int[]{x, y, barw, H});

        int bg = Gfx.alpha(BG, Modules.f(id, "opacity") / 0.94f);
        Gfx.panel(ctx, x, y, barw, H, 8f, bg, BORDER);
        if (showCover) Cover.draw(ctx, x + 3, y + 2, 12, 6f, bg, theme);

        int tx = x + coverW, ty = y + (H - 8) / 2;

        // Recorre el texto si excede el ancho disponible
        String key = Karaoke.key;
        if (!key.equals(lastKey)) { lastKey = key; scroll = 0; }
        if (active >= 0) {
            // The highlight pads the word by 3 px on each side.
            float targetX = wx[active] - 3, targetW = tr.method_1727(words[active]) + 6;
            hlX = Gfx.approach(hlX, targetX, 16f, dt);
            hlW = Gfx.approach(hlW, targetW, 16f, dt);
        }
        // Scrolling tries to centre the highlight in the visible width, clamped to 0..textW -
        // visibleW, and stays 0 when the text fits. Example: textW 300, visibleW 200 and a
        // highlight centre at 250 give 150, which clamps to 100.
        float target = textW > visibleW ? Math.max(0, Math.min(textW - visibleW, (active >= 0 ? hlX + hlW / 2 : 0) - visibleW / 2)) : 0;
        scroll = Gfx.approach(scroll, target, 9f, dt);

        // The bar width lags behind toW while easing, so the clip also respects the current inner
        // width.
        int clipW = Math.round(Math.min(visibleW, barw - coverW - rightPad));
        boolean clipped = false;
        // The clip extends 3 px each side. If enabling it throws, clipped stays false and the
        // finally block does not pop it.
        try {
            ctx.method_44379(tx - 3, y, tx + clipW + 3, y + H);
            clipped = true;
        } catch (Throwable ignored) {}
        try {
            if (active >= 0 && !Float.isNaN(hlX)) {
                int px = Math.round(tx + hlX - scroll);
                int hlCol = Modules.i(id, "hl");
                // A "hl" value of 1 takes its colour from Beat, 2 uses white, and anything else
                // uses the set's highlight.
                int fill = hlCol == 1 ? Beat.barColor(2, active, Math.max(1, words.length), 0, theme)
                         : hlCol == 2 ? 0xFFFFFFFF : theme.highlight;
                Gfx.round(ctx, px, ty - 2, Math.round(hlW), 12, 4f, Gfx.alpha(fill, 0.95f));
            }
            for (int i = 0; i < words.length; i++) {
                float draw = tx + wx[i] - scroll;
                // Words lying fully outside the clip plus 4 px are skipped.
                if (draw + tr.method_1727(words[i]) < tx - 4 || draw > tx + clipW + 4) continue;
                boolean done = !timed || i <= active;
                // On a white highlight the active word turns dark so it stays readable. Passed
                // words are near-white, and upcoming words are translucent grey.
                int col = i == active ? (Modules.i(id, "hl") == 2 ? 0xFF111117 : 0xFFFFFFFF)
                                      : done ? 0xFFF1F1F4 : 0xB3D9DBE2;
                ctx.method_51433(tr, words[i], Math.round(draw), ty, col, false);
            }
        } finally {
            if (clipped) ctx.method_44380();
        }

        if (showEq) {
            // The EQ is right-aligned 6 px from the bar's edge and vertically centred like the
            // text.
            int ex = x + barw - 6 - eqW, ey = y + (H - 8) / 2;
            Beat.bars(ctx, ex, ey, eqW, 8, eqBars, 2, 1,
                Modules.i(id, "eqStyle"), Modules.i(id, "eqColor"), 0.92f, theme);
        }
    }
}
