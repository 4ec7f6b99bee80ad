/*
 * Draws a two-panel music window: a live player with cover art, karaoke lyrics, a progress bar and
 * transport buttons on the left, and a tabbed, scrollable settings panel on the right. Every
 * render clears and rebuilds the hits list of clickable rectangles in draw order. The mouse
 * handlers walk that list from last to first, so the first rectangle that contains the pointer
 * gets the click. Toggles, segments and tile picks write straight into shared static settings and
 * save at once, while sliders only mark the screen dirty during a drag and save on release or
 * close. The transport buttons write a command file next to the music file.
 */
package mx.zalletra.oghavenhud;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.DoubleConsumer;

import net.minecraft.class_10799;
import net.minecraft.class_11909;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_437;

import org.joml.Matrix3x2fStack;

/**
 * OGHaven Music — ventana de controles y ajustes EN VIVO. Todo se aplica
 * al instante: la letra cambia al darle a las opciones, la previsualización
 * es el reproductor real. El juego no se pausa.
 */
public class MusicScreen extends class_437 {
    /**
     * Screen shown again when this one closes.
     */
    final class_437 parent;
    /**
     * Rebuilt on each render. Indices below contentStart hold the player, tab and button hits;
     * indices from contentStart on belong to the scrolled content and are clipped to the view.
     */
    final List<Hit> hits = new ArrayList<>();
    /**
     * Drag-capable hit captured on press; it gets every new mouse x until the button is released.
     */
    Hit dragging = null;
    /**
     * Set only by slider drags, which do not save on their own; checked on close so a pending
     * change is not lost.
     */
    boolean dirty = false;

    public MusicScreen(class_437 parent) {
        super(class_2561.method_43470("OGHaven Music"));
        this.parent = parent;
    }

    /**
     * Taken when the screen is built and passed to Gfx.openK each frame, so the open factor
     * depends on time since opening.
     */
    final long openedAt = System.currentTimeMillis();

    @Override
    public boolean method_25421() {
        return false; // el juego sigue
    }

    /**
     * Saves only when a slider change is still pending, because every other control has already
     * saved through changed().
     */
    @Override
    public void method_25419() {
        if (dirty) OGHavenHud.save();
        class_310.method_1551().method_1507(parent);
    }

    @Override
    public void method_25420(class_332 g, int mouseX, int mouseY, float delta) {
        // sin fondo por defecto: el tinte se pinta en method_25394
    }

    /**
     * The draw context and font are stored on OGHavenHud before any drawing, so code that reads
     * those statics this frame sees the current ones. Hits are cleared first, so only what is
     * drawn this frame can be clicked.
     */
    @Override
    public void method_25394(class_332 g, int mouseX, int mouseY, float delta) {
        class_327 font = this.field_22793;
        OGHavenHud.ctx = g;
        OGHavenHud.tr = font;
        hits.clear();
        int W = this.field_22789, H = this.field_22790;
        // The open factor scales the tint alphas below and is passed to Gfx.openPush.
        float open = Gfx.openK(openedAt);
        // sin mundo cargado: el mismo fondo de menú que el resto del mod
        if (class_310.method_1551().field_1687 == null) {
            MenuBg.draw(g, W, H, mouseX, mouseY, Theme.get(OGHavenHud.theme));
        }
        // Vertical tint from the lighter top alpha to the darker bottom alpha, both faded by the
        // open factor.
        g.method_25296(0, 0, W, H, Gfx.alpha(0x30000000, open), Gfx.alpha(0x90000000, open));
        // openPush pushes onto the matrix stack; the finally pops it, so an exception during
        // layout still leaves the stack balanced.
        Gfx.openPush(g, W, H, open);
        try {

        // Layout example for W=480, H=300: totalW=min(460,450)=450, totalH=min(266,262)=262,
        // x0=15, y0=max(26,19+8)=27, panelH=min(262,267)=262, playerW=min(140,150)=140. The
        // settings panel then starts at x0+148 and is 302 wide.
        int gap = 8;
        int totalW = Math.min(W - 20, 450);
        int totalH = Math.min(H - 34, 262);
        int x0 = (W - totalW) / 2;
        int y0 = Math.max(26, (H - totalH) / 2 + 8);
        int panelH = Math.min(totalH, H - y0 - 6);
        int playerW = Math.min(140, totalW / 3);

        Theme th = Theme.get(OGHavenHud.theme);
        player(g, font, x0, y0, playerW, panelH, th, mouseX, mouseY);
        settings(g, font, x0 + playerW + gap, y0, totalW - playerW - gap, panelH, th, mouseX, mouseY);

        } finally {
            g.method_51448().popMatrix();
        }
    }

    /* ── reproductor: portada + karaoke + controles (en vivo) ── */

    void player(class_332 g, class_327 font, int x, int y, int w, int h, Theme th, int mx, int my) {
        // Player column: everything here is redrawn from OGHavenHud's current music fields each
        // frame, and its three buttons add hits before the settings panel adds its own.
        Gfx.panel(g, x, y, w, h, 9, PANEL, BORDER);
        // Playing requires a title, so a leftover playing flag with no track still shows the
        // paused or empty state.
        boolean has = !OGHavenHud.musicTitle.isEmpty();
        boolean playing = has && OGHavenHud.musicPlaying;
        Gfx.circle(g, x + 12, y + 12, 3, playing ? 0xFF3DDC84 : DIM);
        Gfx.text(g, font, "OGHaven Music", x + 19, y + 8, 1f, 0xFFFFFFFF, false);
        Gfx.text(g, font, playing ? "Reproduciendo" : (has ? "En pausa" : "Sin música"),
                x + 19, y + 18, 0.7f, MUTED, false);

        // portada
        int inner = w - 20, px = x + 10, by = y + 28;
        // The cover gives up height so that title, bar, buttons and status fit below. Example:
        // w=140, h=262 gives inner=120 and size=min(120,142)=120, centred at coverX=x+10.
        int size = Math.min(inner, h - 120);
        int coverX = x + (w - size) / 2;
        Cover.draw(g, coverX, by, size, 7, PANEL, th);
        // degradado abajo de la portada para que se lea la letra
        g.method_25296(coverX, by + size * 45 / 100, coverX + size, by + size, 0x00000000, 0xD0000000);
        Cover.corners(g, coverX, by, size, size, 7, PANEL);
        // letra palabra por palabra sobre la portada; si no hay música,
        // modo demo con el mismo render para que se vea siempre
        Sync.update();
        String[] folWords = Karaoke.words;
        float[] fWs = Karaoke.ws, fWe = Karaoke.we;
        double folPos = OGHavenHud.musicPos();
        // Demo arrays are created fresh each frame with one slot per demo word; Karaoke.demo fills
        // their start and end times and returns the position to play at.
        if (!has) { // modo demo: mismo render con una canción falsa
            folWords = Karaoke.DEMO; fWs = new float[folWords.length];
            fWe = new float[folWords.length]; folPos = Karaoke.demo(fWs, fWe);
        }
        // With no words, nothing is drawn over the cover.
        if (folWords.length > 0) {
            float wScale = 0.85f;
            // The wrap width is in unscaled units because the flow is drawn under the 0.85 scale.
            // Example: size 120 gives (120-12)/0.85 ≈ 127.
            float fallWrap = (size - 12) / wScale;
            // alto de hasta dos filas del flow, anclado abajo de la portada
            float wallH = Karaoke.flowRowH(font)
                    * Math.min(2, Karaoke.rows(font, folWords, fallWrap / 1.18f).size()) * wScale;
            Matrix3x2fStack p = g.method_51448();
            p.pushMatrix();
            // The origin moves to the horizontal centre of the cover, wallH plus 6 above its
            // bottom edge, so the text block ends just above that edge.
            p.translate(coverX + size / 2f, by + size - 6 - wallH);
            p.scale(wScale, wScale);
            // Fonts.use is on only for this flow call; the finally turns it off even if drawing
            // throws, so later text uses the plain font.
            Fonts.use = true;
            try {
                Karaoke.flow(OGHavenHud.PEN2D, font, folWords, fWs, fWe, folPos,
                        1f, fallWrap, th);
            } finally { Fonts.use = false; }
            p.popMatrix();
        }
        int ty = by + size + 7;
        // Placeholder lines are shown only when no title is known.
        String title = has ? OGHavenHud.musicTitle : "Pon música en Spotify";
        String artist = has ? OGHavenHud.musicArtist : "o en cualquier app de Windows";
        g.method_51433(font, fit(font, title, w - 20, 1f), x + 10, ty, 0xFFFFFFFF, false);
        Gfx.text(g, font, fit(font, artist, w - 20, 0.8f), x + 10, ty + 11, 0.8f, MUTED, false);

        // barra de progreso real
        ty += 25;
        double dur = OGHavenHud.musicDur;
        double pos = has ? OGHavenHud.musicPos() : 0;
        // Fraction is 0 when the duration is unknown or zero, and is clamped at 1 if the position
        // runs past the end. Example: pos 90, dur 180, barW 120 gives a 60 px fill and the knob at
        // x+70.
        float frac = dur > 0 ? (float) Math.min(1, pos / dur) : 0;
        int barW = w - 20;
        Gfx.round(g, x + 10, ty, barW, 3, 1.5f, 0x33FFFFFF);
        // A minimum width of 3 keeps the rounded fill visible at position zero.
        Gfx.round(g, x + 10, ty, Math.max(3, Math.round(barW * frac)), 3, 1.5f, th.highlight);
        Gfx.circle(g, x + 10 + Math.round(barW * frac), ty + 1, 3, 0xFFFFFFFF);
        Gfx.text(g, font, Gfx.time(pos), x + 10, ty + 6, 0.7f, MUTED, false);
        String end = Gfx.time(dur);
        // Right-aligned by subtracting the end label's width at the same 0.7 scale it is drawn at.
        Gfx.text(g, font, end, x + 10 + barW - font.method_1727(end) * 0.7f, ty + 6, 0.7f, MUTED, false);

        // controles: mandan el comando al launcher
        ty += 18;
        int cx = x + w / 2;
        // These hover boxes use the same rectangles as the hits added below, so the highlight
        // matches what a click will do.
        boolean hbk = hover(mx, my, cx - 38, ty, 16, 16);
        boolean hnx = hover(mx, my, cx + 22, ty, 16, 16);
        boolean hpl = hover(mx, my, cx - 11, ty - 3, 22, 22);
        Gfx.skip(g, cx - 34, ty + 4, 9, hbk ? 0xFFFFFFFF : 0xFFC9CDD6, false);
        Gfx.skip(g, cx + 25, ty + 4, 9, hnx ? 0xFFFFFFFF : 0xFFC9CDD6, true);
        Gfx.circle(g, cx, ty + 8, hpl ? 12 : 11, 0xFFFFFFFF);
        if (playing) Gfx.pause(g, cx - 4, ty + 4, 8, 0xFF111117);
        else Gfx.play(g, cx - 3, ty + 3, 10, 0xFF111117);
        hits.add(new Hit(cx - 38, ty, 16, 16, a -> command("prev"), false));
        hits.add(new Hit(cx + 22, ty, 16, 16, a -> command("next"), false));
        hits.add(new Hit(cx - 11, ty - 3, 22, 22, a -> {
            command("toggle");
            // Flipping the local flag right after the command gives immediate feedback before any
            // new state arrives through OGHavenHud's music fields.
            OGHavenHud.musicPlaying = !OGHavenHud.musicPlaying; // feedback al instante
        }, false));

        // estado de la letra: distingue "sin letra sincronizada" de
        // "esperando música"
        String status; int dot;
        // Checked in order: nothing playing, synced lyrics, no line and no words, and otherwise
        // words present without timing.
        if (!has) { status = "Esperando música"; dot = DIM; }
        else if (OGHavenHud.musicSynced) { status = "Letra sincronizada"; dot = 0xFF3DDC84; }
        else if (OGHavenHud.musicLine.isEmpty() && Karaoke.words.length <= 0) {
            status = "Sin letra sincronizada"; dot = 0xFFFFC542;
        } else { status = "Letra sin tiempos"; dot = 0xFFFFC542; }
        int by2 = y + h - 12;
        Gfx.circle(g, x + 13, by2 + 3, 2, dot);
        // The source is appended only while music is present and the source is not empty.
        Gfx.text(g, font, status + (OGHavenHud.musicSource.isEmpty() || !has ? ""
                : " · " + OGHavenHud.musicSource), x + 19, by2, 0.7f, MUTED, false);
    }

    /* ── panel de ajustes con pestañas ── */

    void settings(class_332 g, class_327 font, int x, int y, int w, int h, Theme th, int mx, int my) {
        // Settings column: a fixed 78 px tab strip with a 1 px divider, two buttons at its foot,
        // and the scrolled content of the selected tab to the right.
        Gfx.panel(g, x, y, w, h, 9, PANEL, BORDER);
        int tabW = 78;
        g.method_25294(x + tabW, y + 8, x + tabW + 1, y + h - 8, 0x1AFFFFFF);
        // Tabs sit 20 px apart. A click sets the static tab field, so the chosen tab stays
        // selected when the screen is opened again.
        for (int i = 0; i < TABS.length; i++) {
            int ty = y + 10 + i * 20;
            boolean sel = i == tab;
            boolean hov = hover(mx, my, x + 6, ty, tabW - 12, 17);
            if (sel || hov) Gfx.round(g, x + 6, ty, tabW - 12, 17, 5, sel ? 0x24FFFFFF : 0x12FFFFFF);
            if (sel) Gfx.round(g, x + 6, ty + 4, 2, 9, 1, th.highlight);
            g.method_51433(font, TABS[i], x + 14, ty + 5, sel ? 0xFFFFFFFF : 0xFFAEB3BF, false);
            int idx = i;
            hits.add(new Hit(x + 6, ty, tabW - 12, 17, a -> { tab = idx; }, false));
        }
        // botones pequeños abajo de la pestaña
        int by = y + h - 46;
        button(g, font, x + 6, by, tabW - 12, "Editar HUD", mx, my,
                () -> class_310.method_1551().method_1507(new HudEditorScreen(this)));
        // Done goes through the same close path as leaving the screen, so a pending slider change
        // is saved.
        button(g, font, x + 6, by + 20, tabW - 12, "Listo", mx, my, this::method_25419);

        // Example: w=302 gives content x at x+90 and width 302-78-22=202.
        int cx0 = x + tabW + 12, cw = w - tabW - 22;
        Gfx.text(g, font, TABS[tab], cx0, y + 10, 1.35f, 0xFFFFFFFF, false);
        Gfx.text(g, font, TAB_SUB[tab], cx0, y + 24, 0.75f, MUTED, false);
        int ry = y + 36, rb = y + h - 6, clip = rb;

        // contenido con scroll: se pinta recortado a la ventana y la rueda
        // mueve solo la pestaña actual
        this.viewTop = ry;
        this.viewBot = clip;
        // Content is moved up by the tab's scroll amount, with 4 px of top padding.
        ry += 4 - Math.round(scroll[tab]);
        int startY = ry;
        // Every hit added from here on belongs to the scrollable content and is ignored when
        // clicked outside viewTop..viewBot.
        this.contentStart = hits.size();
        boolean scissored = false;
        // Clipping is attempted inside a try and is only disabled again if enabling it succeeded;
        // if it throws, the content is drawn unclipped.
        try { g.method_44379(x + tabW + 2, viewTop, x + w - 2, viewBot); scissored = true; } catch (Throwable ignored) {}
        int end;
        try { end = content(g, font, cx0, ry, cw, clip - ry, th, mx, my); }
        finally { if (scissored) g.method_44380(); }
        // Scroll range is the content height beyond the view plus a 10 px margin. Example: 300 px
        // of content in a 220 px view gives 90. Clamping here also catches wheel overshoot, since
        // the wheel handler only clamps at zero.
        float maxScroll = Math.max(0, end - startY - (viewBot - viewTop) + 10);
        scroll[tab] = Math.max(0, Math.min(maxScroll, scroll[tab]));
        if (maxScroll > 0) { // barrita de scroll discreta
            int track = (viewBot - viewTop) - 4;
            // The thumb is sized by the visible share. Example: view 220, track 216, maxScroll 90
            // gives round(216·220/310)=153 px, never below 14.
            int bar = Math.max(14, Math.round(track * (viewBot - viewTop) / (float) (viewBot - viewTop + maxScroll)));
            // The thumb moves over the free track (track minus bar) in proportion to
            // scroll/maxScroll.
            int by2 = viewTop + 2 + Math.round((track - bar) * scroll[tab] / maxScroll);
            Gfx.round(g, x + w - 5, by2, 2, bar, 1, 0x55FFFFFF);
        }
    }

    /** Contenido por pestaña; devuelve la y final (para el scroll). */
    int content(class_332 g, class_327 font, int x, int y, int w, int avail, Theme th, int mx, int my) {
        // Each case lays out rows top-down: row() draws the label, a control sits at its right
        // edge, line() draws the pending divider, and next() steps down. The case returns the y
        // below its last row for the scroll math.
        String[] options;
        switch (tab) {
            case 0 -> { // INICIO
                int r = row(g, font, x, y, w, "Mostrar letra", "La letra dentro del juego");
                toggle(g, x + w, r, OGHavenHud.on.contains("music"), th, () -> {
                    // remove returns false when the key is absent, in which case it is added; this
                    // flips membership in the on set.
                    if (!OGHavenHud.on.remove("music")) OGHavenHud.on.add("music");
                    Lyrics3D.broken = false;
                });
                line(g); r = row(g, font, x, next(r), w, "Estilo", "Dónde aparece la letra");
                // music3d wins over musicSky; with neither set, the third option is selected.
                int style = OGHavenHud.music3d ? 1 : (OGHavenHud.musicSky ? 0 : 2);
                segmented(g, font, x + w, r, new String[]{"Cielo", "3D", "Caja"}, style, th, i -> {
                    // Choosing any style also switches the lyrics on.
                    OGHavenHud.musicSky = i == 0; OGHavenHud.music3d = i == 1;
                    OGHavenHud.on.add("music"); Lyrics3D.broken = false;
                });
                line(g); r = row(g, font, x, next(r), w, "Tamaño", "Qué tan grande se ve");
                // skySize 1..4 is mapped to 0..1, and the setter rounds to one decimal. Example:
                // f=0.5 gives 2.5.
                slider(g, font, x + w, r, (OGHavenHud.skySize - 1f) / 3f,
                        String.format("%.1fx", OGHavenHud.skySize), th,
                        f -> OGHavenHud.skySize = Math.round((1f + 3f * (float) f) * 10f) / 10f);
                line(g); r = row(g, font, x, next(r), w, "Posición", "En su lugar o cada frase en otra parte");
                segmented(g, font, x + w, r, new String[]{"Centro", "Toda la pantalla"},
                        "scatter".equals(OGHavenHud.skyLayout) ? 1 : 0, th, i -> {
                    OGHavenHud.skyLayout = i == 1 ? "scatter" : "center";
                    OGHavenHud.musicSky = true; OGHavenHud.music3d = false;
                });
                line(g); r = row(g, font, x, next(r), w, "Ajuste de tiempo", "Si la letra va adelantada (−) o atrasada (+)");
                // Offset runs from -1500 to +1500 ms, snapped to 50 ms steps. Example: f=0.6 gives
                // 300 ms; f=0.51 gives 30, which rounds to 1 step, so 50 ms.
                slider(g, font, x + w, r, (Sync.offsetMs + 1500) / 3000f,
                        (Sync.offsetMs > 0 ? "+" : "") + String.format("%.1f s", Sync.offsetMs / 1000f), th,
                        f -> Sync.offsetMs = Math.round((float) (f * 3000.0 - 1500.0) / 50f) * 50);
                line(g); r = row(g, font, x, next(r), w, "Barra superior", "La línea con la palabra resaltada");
                toggle(g, x + w, r, OGHavenHud.on.contains("topbar"), th, () -> {
                    if (!OGHavenHud.on.remove("topbar")) OGHavenHud.on.add("topbar");
                    OGHavenHud.broken.remove("topbar");
                });
                line(g); r = row(g, font, x, next(r), w, "Modo ligero", "Más FPS: sin sombra 3D, brillo ni partículas");
                toggle(g, x + w, r, OGHavenHud.lite, th, () -> OGHavenHud.lite = !OGHavenHud.lite);
                line(g); r = row(g, font, x, next(r), w, "Chroma", "Brillo arcoíris que va cambiando");
                toggle(g, x + w, r, OGHavenHud.chroma, th, () -> OGHavenHud.chroma = !OGHavenHud.chroma);
                return next(r);
            }
            case 1 -> { // LETRA
                int r = row(g, font, x, y, w, "Líneas a la vez", "2 = la anterior queda arriba");
                // linesAtOnce 1 or 2 maps to segment index 0 or 1.
                segmented(g, font, x + w, r, new String[]{"1", "2"}, OGHavenHud.linesAtOnce - 1, th,
                        i -> OGHavenHud.linesAtOnce = i + 1);
                line(g); r = row(g, font, x, next(r), w, "Inclinación", "Gira la letra");
                // Tilt spans -25..25 degrees in whole steps; f=0.5 gives 0.
                slider(g, font, x + w, r, (OGHavenHud.tilt + 25f) / 50f,
                        (Math.round(OGHavenHud.tilt)) + "°", th,
                        f -> OGHavenHud.tilt = Math.round(-25f + 50f * (float) f));
                line(g); r = row(g, font, x, next(r), w, "Opacidad", "Qué tan sólida se ve");
                // Opacity spans 0.2..1 in 0.05 steps. Example: f=0.3 gives 0.44, which times 20 is
                // 8.8, rounded to 9, so 0.45.
                slider(g, font, x + w, r, (OGHavenHud.lyricsOpacity - 0.2f) / 0.8f,
                        Math.round(OGHavenHud.lyricsOpacity * 100) + "%", th,
                        f -> OGHavenHud.lyricsOpacity = Math.round((0.2f + 0.8f * (float) f) * 20) / 20f);
                // The divider and step run before the branch, so both the 3D rows and the fallback
                // hint start one row lower.
                line(g); r = next(r);
                if (OGHavenHud.music3d) {
                    r = row(g, font, x, r, w, "Distancia", "Bloques frente a ti (3D)");
                    // Distance spans 8..48 in whole units.
                    slider(g, font, x + w, r, (Lyrics3D.distance - 8f) / 40f,
                            "" + Math.round(Lyrics3D.distance), th,
                            f -> Lyrics3D.distance = Math.round(8f + 40f * (float) f));
                    line(g); r = row(g, font, x, next(r), w, "Altura", "Bloques hacia arriba (3D)");
                    // Height spans 0..30 in whole units.
                    slider(g, font, x + w, r, Lyrics3D.height / 30f,
                            "" + Math.round(Lyrics3D.height), th,
                            f -> Lyrics3D.height = Math.round(30f * (float) f));
                    line(g); r = row(g, font, x, next(r), w, "Orientación", "Si gira contigo o se queda fija");
                    segmented(g, font, x + w, r, new String[]{"Te mira", "Fija", "En el mundo"}, Lyrics3D.mode, th, i -> {
                        // A new mode also clears anchored.
                        Lyrics3D.mode = i; Lyrics3D.anchored = false;
                    });
                    line(g); r = row(g, font, x, next(r), w, "Sigue tu vista", "Qué tan rápido te alcanza");
                    // The stored float is bucketed back to a segment. The three setter values 0,
                    // 0.035 and 0.12 each fall into their own bucket, since 0.035 < 0.05 ≤ 0.12.
                    int f = Lyrics3D.follow <= 0.001f ? 0 : Lyrics3D.follow < 0.05f ? 1 : 2;
                    segmented(g, font, x + w, r, new String[]{"Fija", "Lento", "Rápido"}, f, th,
                            i -> Lyrics3D.follow = i == 0 ? 0f : (i == 1 ? 0.035f : 0.12f));
                    return next(r);
                } else {
                    Gfx.text(g, font, "Distancia y altura: con el estilo 3D.", x, r + 4, 0.7f, DIM, false);
                    return r + 16;
                }
            }
            case 2 -> { // FUENTE
                int r = row(g, font, x, y, w, "Adornos", "Símbolos antes y después de la línea");
                // Column 1 of each DECOS entry is the shown label and column 0 is the stored
                // value; sel stays 0 when the stored value matches none.
                options = new String[Fonts.DECOS.length];
                int sel = 0;
                for (int i = 0; i < options.length; i++) {
                    options[i] = Fonts.DECOS[i][1];
                    if (Fonts.DECOS[i][0].equals(OGHavenHud.lyricDeco)) sel = i;
                }
                segmented(g, font, x + w, r, options, sel, th, i -> OGHavenHud.lyricDeco = Fonts.DECOS[i][0]);
                line(g);
                return fonts(g, font, x, next(r), w, th, mx, my);
            }
            case 3 -> { // ANIMACIÓN
                int r = row(g, font, x, y, w, "Aparecer", "Cómo entra la línea nueva");
                // idx falls back to 0 for a value that is not listed.
                segmented(g, font, x + w, r, new String[]{"Palabra", "Karaoke", "Fundido"},
                        idx(OGHavenHud.appear, "word", "karaoke", "fade"), th,
                        i -> OGHavenHud.appear = new String[]{"word", "karaoke", "fade"}[i]);
                line(g); r = row(g, font, x, next(r), w, "Desaparecer", "Cómo se va la anterior");
                segmented(g, font, x + w, r, new String[]{"Subir", "Deslizar", "Fundido"},
                        idx(OGHavenHud.disappear, "up", "drift", "fade"), th,
                        i -> OGHavenHud.disappear = new String[]{"up", "drift", "fade"}[i]);
                line(g); r = row(g, font, x, next(r), w, "Resaltar palabra", "La que suena se agranda y brilla");
                toggle(g, x + w, r, OGHavenHud.emphasis, th, () -> OGHavenHud.emphasis = !OGHavenHud.emphasis);
                line(g); r = row(g, font, x, next(r), w, "Sombra 3D", "Capas de color detrás del texto");
                toggle(g, x + w, r, OGHavenHud.extrude, th, () -> OGHavenHud.extrude = !OGHavenHud.extrude);
                return next(r);
            }
            case 4 -> { return themes(g, font, x, y, w, mx, my); }
            default -> { // MENÚS
                Gfx.text(g, font, "Fondo de los menús", x, y + 2, 0.85f, 0xFFFFFFFF, false);
                Gfx.text(g, font, "Pixel art hecho con código, con profundidad que sigue al ratón", x, y + 11, 0.65f, DIM, false);
                // The toggle rows start 6 px below the bottom of the background grid.
                int by = backgrounds(g, font, x, y + 22, w, mx, my);
                int r = row(g, font, x, by + 6, w, "Profundidad (parallax)", "Las capas se mueven con el ratón");
                toggle(g, x + w, r, MenuBg.parallax, th, () -> MenuBg.parallax = !MenuBg.parallax);
                line(g); r = row(g, font, x, next(r), w, "Fondo animado", "Estrellas fugaces, lluvia, hojas, nieve…");
                toggle(g, x + w, r, MenuBg.animated, th, () -> MenuBg.animated = !MenuBg.animated);
                line(g); r = row(g, font, x, next(r), w, "Servidores y mundos", "Multijugador y Un jugador con estilo");
                segmented(g, font, x + w, r, new String[]{"OGHaven", "Clásico"}, "clasico".equals(Menus.lists) ? 1 : 0, th,
                        i -> Menus.lists = i == 0 ? "oghaven" : "clasico");
                line(g); r = row(g, font, x, next(r), w, "Menú de pausa", "Botones en columna, logo y partículas");
                segmented(g, font, x + w, r, new String[]{"OGHaven", "Clásico"}, "clasico".equals(Menus.pause) ? 1 : 0, th,
                        i -> Menus.pause = i == 0 ? "oghaven" : "clasico");
                line(g); r = row(g, font, x, next(r), w, "Menú principal", "La pantalla de inicio del juego");
                segmented(g, font, x + w, r, new String[]{"OGHaven", "Clásico"}, "clasico".equals(Menus.title) ? 1 : 0, th,
                        i -> Menus.title = i == 0 ? "oghaven" : "clasico");
                line(g); r = row(g, font, x, next(r), w, "Partículas", "Lo que cae en el fondo");
                segmented(g, font, x + w, r, new String[]{"Nieve", "Estrellas", "Nada"},
                        idx(Menus.particles, "nieve", "estrellas", "nada"), th,
                        i -> Menus.particles = new String[]{"nieve", "estrellas", "nada"}[i]);
                line(g); r = row(g, font, x, next(r), w, "Lo que suena", "Canción y portada abajo a la izquierda");
                toggle(g, x + w, r, Menus.player, th, () -> Menus.player = !Menus.player);
                r = next(r);
                Gfx.text(g, font, "Se aplica la próxima vez que abras cada menú.", x, r, 0.7f, DIM, false);
                return r + 12;
            }
        }
    }

    /**
     * Linear search for v among opts; a null or unknown v returns 0.
     */
    static int idx(String v, String... opts) {
        for (int i = 0; i < opts.length; i++) if (opts[i].equals(v)) return i;
        return 0;
    }

    /**
     * Row-layout state shared by row(), segmented(), line() and next(). extra holds the drop from
     * a control that wrapped under its label; next() adds it to the 25 px step and resets it, so
     * line() must run before next() for the same row.
     */
    int lastLabelRight = 0, extra = 0, rowX = 0;
    /** divisor pendiente de la última fila: x, y, ancho */
    int[] pendingLine;

    /** avanza a la siguiente fila; suma el espacio extra si el control bajó bajo el label */
    int next(int y) { int r = y + 25 + extra; extra = 0; return r; }

    /** fila: label + hint a la izquierda; el control va a la derecha */
    int row(class_332 g, class_327 font, int x, int y, int w, String label, String hint) {
        // Returns y unchanged, so the caller places its control on the same baseline.
        g.method_51433(font, label, x, y + 2, 0xFFFFFFFF, false);
        Gfx.text(g, font, hint, x, y + 12, 0.7f, MUTED, false);
        // Right edge of the wider of the label and the hint drawn at 0.7 scale; segmented()
        // compares against it.
        this.lastLabelRight = x + Math.max(font.method_1727(label), Math.round(font.method_1727(hint) * 0.7f));
        this.rowX = x;
        this.pendingLine = new int[]{x, y, w}; // el divisor lo pinta line()
        return y;
    }

    /** divisor entre filas — solo donde hubo fila real (las filas ocultas no dejan líneas colgadas) */
    void line(class_332 g) {
        // Null when no row was drawn since the last divider, so hidden rows leave no line.
        if (pendingLine == null) return;
        // The divider sits 21 px below the row top, plus any wrap drop. Example: a segment that
        // wrapped adds 16, putting the line at y+37.
        int ly = pendingLine[1] + 21 + extra;
        g.method_25294(pendingLine[0], ly, pendingLine[0] + pendingLine[2], ly + 1, 0x0FFFFFFF);
        pendingLine = null;
    }

    void toggle(class_332 g, int rx, int y, boolean on, Theme th, Runnable act) {
        // A 20×10 switch right-aligned to rx. Its hit box is padded 4 px on each side and covers
        // the full 20 px row height.
        int w = 20, h = 10, x = rx - w, y2 = y + 5;
        Gfx.round(g, x, y2, w, h, 5, on ? th.highlight : 0x40FFFFFF);
        Gfx.circle(g, on ? x + w - 5 : x + 5, y2 + 5, 4, 0xFFFFFFFF);
        // Toggles save at once through changed().
        hits.add(new Hit(x - 4, y, w + 8, 20, a -> { act.run(); changed(); }, false));
    }

    /** segmentos: si no entran antes del label, bajan una línea debajo */
    void segmented(class_332 g, class_327 font, int rx, int y, String[] opts, int sel, Theme th, IntSetter set) {
        // Each segment is its text width at 0.75 scale plus 12 px padding; total starts at 4 for
        // the 2 px inset on each side. Example: text widths 20, 10 and 25 give 27+20+31, so a
        // total of 82.
        float s = 0.75f; int pad = 6, total = 4;
        int[] ws = new int[opts.length];
        for (int i = 0; i < opts.length; i++) { ws[i] = Math.round(font.method_1727(opts[i]) * s) + pad * 2; total += ws[i]; }
        int x = rx - total, h = 13, y2 = y + 3, drop = 0;
        // If the strip would come within 6 px of the label text, it moves to the row's left edge
        // 22 px down, and drop reserves 16 extra px.
        if (x < lastLabelRight + 6) { x = rowX; y2 = y + 22; drop = 16; } // bajan bajo el label
        Gfx.round(g, x, y2, total, h, 6.5f, 0x1FFFFFFF);
        int cx = x + 2;
        for (int i = 0; i < opts.length; i++) {
            if (i == sel) Gfx.round(g, cx, y2 + 2, ws[i], h - 4, 4.5f, th.highlight);
            Gfx.text(g, font, opts[i], cx + pad, y2 + 3.5f, s, i == sel ? 0xFFFFFFFF : 0xFFB5BAC6, false);
            int idx = i;
            hits.add(new Hit(cx, y2, ws[i], h, a -> { set.set(idx); changed(); }, false));
            cx += ws[i];
        }
        // max keeps the largest drop if the same row places more than one control.
        extra = Math.max(extra, drop);
    }

    void slider(class_332 g, class_327 font, int rx, int y, float f, String label, Theme th, DoubleConsumer set) {
        // Clamped for display only, so a stored value outside the range shows the knob at an end.
        f = Math.max(0, Math.min(1, f));
        int w = 84, x = rx - w, y2 = y + 8;
        Gfx.round(g, x, y2, w, 3, 1.5f, 0x33FFFFFF);
        Gfx.round(g, x, y2, Math.max(3, Math.round(w * f)), 3, 1.5f, th.highlight);
        Gfx.circle(g, x + Math.round(w * f), y2 + 1, 4, 0xFFFFFFFF);
        Gfx.text(g, font, label, x - 6 - font.method_1727(label) * 0.75f, y + 6, 0.75f, 0xFFB5BAC6, false);
        // The hit gets mouse x on press and on each drag; x and w are the track from the frame
        // that created the hit, and the result is clamped to 0..1.
        hits.add(new Hit(x - 4, y, w + 8, 20, d -> {
            // Only marks dirty; the save happens on release or close.
            set.accept(Math.max(0, Math.min(1, (d - x) / (double) w))); dirty = true;
        }, true));
    }

    void button(class_332 g, class_327 font, int x, int y, int w, String label, int mx, int my, Runnable act) {
        Gfx.round(g, x, y, w, 16, 5, hover(mx, my, x, y, w, 16) ? 0x30FFFFFF : 0x18FFFFFF);
        Gfx.textCentered(g, font, label, x + w / 2f, y + 4, 1f, 0xFFE8EAF0, false);
        hits.add(new Hit(x, y, w, 16, a -> act.run(), false));
    }

    /** temas: 3 por línea */
    int themes(class_332 g, class_327 font, int x, int y, int w, int mx, int my) {
        // Three columns of 34 px tiles. Example: w=202 gives cw=(202-12)/3=63; rows is the tile
        // count divided by 3, rounded up.
        int cols = 3, sp = 6, cw = (w - sp * (cols - 1)) / cols, rows = (Theme.ALL.length + cols - 1) / cols, ch = 34;
        for (int i = 0; i < Theme.ALL.length; i++) {
            Theme t = Theme.ALL[i];
            int tx = x + (i % cols) * (cw + sp), ty = y + (i / cols) * (ch + sp);
            boolean sel = t.id.equals(OGHavenHud.theme), hov = hover(mx, my, tx, ty, cw, ch);
            // The selected tile gets a 1 px white border drawn under it.
            if (sel) Gfx.round(g, tx - 1, ty - 1, cw + 2, ch + 2, 7, 0xFFFFFFFF);
            Gfx.round(g, tx, ty, cw, ch, 6, t.top, t.bottom);
            if (hov && !sel) Gfx.round(g, tx, ty, cw, ch, 6, 0x22FFFFFF);
            Matrix3x2fStack p = g.method_51448();
            p.pushMatrix();
            // The sample word is centred on the tile, 7 px above the middle, and tilted by -6
            // degrees.
            p.translate(tx + cw / 2f, ty + ch / 2f - 7);
            p.rotate((float) Math.toRadians(-6));
            // With ch fixed at 34, this picks the 1.25 scale.
            float fs = ch >= 32 ? 1.25f : 1f;
            String prev = "letra"; // palabra de muestra del tema
            // Shifting left by half the scaled width centres the word on the translated origin.
            Karaoke.fxWord(OGHavenHud.PEN2D, prev, -font.method_1727(prev) * fs / 2f, 0, fs, t.text, t.glow, 1f, 0.6f);
            p.popMatrix();
            Gfx.round(g, tx + 4, ty + ch - 11, Math.round(font.method_1727(t.name) * 0.65f) + 8, 8, 4, 0x55000000);
            Gfx.text(g, font, t.name, tx + 8, ty + ch - 9.5f, 0.65f, 0xFFFFFFFF, false);
            hits.add(new Hit(tx, ty, cw, ch, a -> { OGHavenHud.theme = t.id; changed(); }, false));
        }
        return y + rows * (ch + sp);
    }

    /** fondos de menú: vista previa 16:9 con las capas de cada escena */
    int backgrounds(class_332 g, class_327 font, int x, int y, int w, int mx, int my) {
        int cols = 4, sp = 5;
        // 16:9 previews. Example: w=202 gives cw=(202-15)/4=46 and ch=round(25.875)=26.
        int cw = (w - sp * (cols - 1)) / cols, ch = Math.round(cw * 9 / 16f);
        Theme th = Theme.get(OGHavenHud.theme);
        for (int i = 0; i < MenuBg.STYLES.length; i++) {
            String key = MenuBg.STYLES[i];
            int tx = x + (i % cols) * (cw + sp), ty = y + (i / cols) * (ch + sp);
            boolean sel = key.equals(MenuBg.style), hov = hover(mx, my, tx, ty, cw, ch);
            if (sel) Gfx.round(g, tx - 1, ty - 1, cw + 2, ch + 2, 5, 0xFFFFFFFF);
            boolean scene = false;
            for (String s : PixelArt.SCENES) if (s.equals(key)) { scene = true; }
            // Once a preview throws, MenuBg.broken stays set, and later scene previews use the
            // fallback gradient instead of textures.
            if (scene && !MenuBg.broken) {
                try {
                    class_2960[] layers = MenuBg.textures(key);
                    Matrix3x2fStack p = g.method_51448();
                    p.pushMatrix();
                    p.translate(tx, ty);
                    // Layers are drawn at a 416×216 size and scaled down to fit the tile.
                    p.scale(cw / 416f, ch / 216f);
                    // Layers are drawn in array order, each on top of the previous one.
                    for (class_2960 l : layers) g.method_25290(class_10799.field_56883, l, 0, 0, 0, 0, 416, 216, 416, 216);
                    p.popMatrix();
                } catch (Throwable t) { MenuBg.broken = true; }
            } else if (key.equals("aurora")) { // aurora: demo procedural
                Gfx.round(g, tx, ty, cw, ch, 4, Karaoke.mix(0xFF0B0E1A, th.bottom, 0.4f), 0xFF05060A);
                Gfx.softCircle(g, tx + cw / 3, ty + ch / 3, ch / 3, Gfx.alpha(th.highlight, 0.35f));
                Gfx.softCircle(g, tx + cw * 2 / 3, ty + ch * 2 / 3, ch / 3, Gfx.alpha(th.glow, 0.3f));
            } else {
                // sin arte propio: un gradiente de color de respaldo
                Gfx.round(g, tx, ty, cw, ch, 4, 0xFF3B5E8C, 0xFF6E8F4A);
            }
            // The hover wash is skipped on the selected tile.
            if (hov && !sel) g.method_25294(tx, ty, tx + cw, ty + ch, 0x28FFFFFF);
            String label = MenuBg.LABELS[i];
            Gfx.round(g, tx + 3, ty + ch - 10, Math.round(font.method_1727(label) * 0.62f) + 6, 8, 4, 0x80000000);
            Gfx.text(g, font, label, tx + 6, ty + ch - 8.5f, 0.62f, 0xFFFFFFFF, false);
            hits.add(new Hit(tx, ty, cw, ch, a -> { MenuBg.style = key; changed(); }, false));
        }
        return y + ((MenuBg.STYLES.length + cols - 1) / cols) * (ch + sp);
    }

    /** fuentes: vista previa dibujada CON la fuente; texto normal como respaldo */
    int fonts(class_332 g, class_327 font, int x, int y, int w, Theme th, int mx, int my) {
        // Two columns of 34 px tiles; each preview is drawn with its own font style.
        int cols = 2, sp = 6, ch = 34, cw = (w - sp) / cols;
        for (int i = 0; i < Fonts.ALL.length; i++) {
            Fonts.Style s = Fonts.ALL[i];
            int tx = x + (i % cols) * (cw + sp), ty = y + (i / cols) * (ch + sp);
            boolean sel = s.id().equals(OGHavenHud.lyricFont);
            // Hover also requires the pointer inside the visible area, because a tile can be
            // scrolled outside the clip.
            boolean hov = hover(mx, my, tx, ty, cw, ch) && my >= viewTop && my < viewBot;
            if (sel) Gfx.round(g, tx - 1, ty - 1, cw + 2, ch + 2, 7, th.highlight);
            Gfx.round(g, tx, ty, cw, ch, 6, hov ? 0xFF262A35 : 0xFF1B1E26);
            Gfx.text(g, font, ("FUENTE " + (i + 1) + " · " + s.name()).toUpperCase(Locale.ROOT),
                    tx + 6, ty + 5, 0.6f, sel ? 0xFFFFFFFF : MUTED, false);
            Matrix3x2fStack p = g.method_51448();
            p.pushMatrix();
            p.translate(tx + 6, ty + 15);
            p.scale(1.3f, 1.3f);
            // If drawing the styled text throws, plain text is drawn in its place.
            try { g.method_51439(font, Fonts.textFor(s, "Texto"), 0, 0, 0xFFFFFFFF, false); }
            catch (Throwable t) { g.method_51433(font, "Texto", 0, 0, 0xFFFFFFFF, false); }
            p.popMatrix();
            // Clearing Fonts.CACHE and Karaoke.ROWS drops data held by those maps, so it is
            // rebuilt with the new font.
            hits.add(new Hit(tx, ty, cw, ch, a -> { OGHavenHud.lyricFont = s.id(); Fonts.CACHE.clear(); Karaoke.ROWS.clear(); changed(); }, false));
        }
        return y + ((Fonts.ALL.length + cols - 1) / cols) * (ch + sp);
    }

    /**
     * Returns s unchanged when it fits. Otherwise it drops one character at a time until s plus
     * the ellipsis fits or only one character is left, then appends the ellipsis.
     */
    static String fit(class_327 font, String s, int maxW, float scale) {
        if (font.method_1727(s) * scale <= maxW) return s;
        while (s.length() > 1 && font.method_1727(s + "…") * scale > maxW) s = s.substring(0, s.length() - 1);
        return s + "…";
    }

    /**
     * Half-open test: the right and bottom edges are outside.
     */
    static boolean hover(int mx, int my, int x, int y, int w, int h) {
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }

    /**
     * Saves at once and clears the pending slider flag.
     */
    void changed() { OGHavenHud.save(); dirty = false; }

    /**
     * ARGB colours shared by both panels.
     */
    static final int PANEL = 0xF2111117;
    static final int BORDER = 0x26FFFFFF;
    static final int MUTED = 0xFF8D93A1;
    static final int DIM = 0xFF5D6270;
    /**
     * TABS, TAB_SUB and scroll are all indexed by tab, so the arrays must stay the same length and
     * order.
     */
    static final String[] TABS = {"Inicio", "Letra", "Fuente", "Animación", "Temas", "Menús"};
    static final String[] TAB_SUB = {
            "Lo principal de la letra", "Cómo se acomoda en el cielo", "Tipos de letra y adornos",
            "Cómo entra y sale cada línea", "Colores listos para tu letra", "Pausa y menú principal estilo OGHaven"};
    /**
     * Static, so the selected tab and each tab's scroll position carry over to the next time the
     * screen opens.
     */
    static int tab = 0;
    static final float[] scroll = new float[TABS.length];
    /**
     * Before the first render, contentStart is at its maximum, so no hit is treated as clipped
     * content.
     */
    int contentStart = Integer.MAX_VALUE, viewTop = 0, viewBot = 0;

    /**
     * Receives the index of the chosen segment.
     */
    interface IntSetter { void set(int i); }

    /**
     * One clickable rectangle. onClick receives the mouse x, which only sliders use; drag marks
     * hits that keep receiving x while the mouse is dragged.
     */
    record Hit(int x, int y, int w, int h, DoubleConsumer onClick, boolean drag) {
        boolean in(double mx, double my) { return mx >= x && mx < x + w && my >= y && my < y + h; }
    }

    /** manda un control al launcher por el archivo de comandos (atómico) */
    static void command(String cmd) {
        try {
            Path p = OGHavenHud.musicFile.resolveSibling("oghaven-music-cmd.json");
            Path tmp = p.resolveSibling("oghaven-music-cmd.json.tmp");
            Files.writeString(tmp, "{\"cmd\": \"" + cmd + "\", \"id\": " + System.nanoTime() + "}");
            Files.move(tmp, p, StandardCopyOption.REPLACE_EXISTING);
        } catch (Throwable t) { System.err.println("[OGHaven HUD] No pude mandar el control al launcher: " + t); }
    }

    /**
     * Each wheel unit moves 18 px, and a positive sy scrolls toward the top. It clamps at zero
     * here; the upper limit is applied on the next render. It always consumes the event.
     */
    @Override
    public boolean method_25401(double mx, double my, double sx, double sy) {
        scroll[tab] -= (float) sy * 18f;
        if (scroll[tab] < 0) scroll[tab] = 0;
        return true;
    }

    /**
     * Only the first mouse button is handled. Hits are scanned from last to first, and the first
     * one containing the pointer takes the click. Content hits are skipped when the pointer is
     * outside the visible area.
     */
    @Override
    public boolean method_25402(class_11909 e, boolean doubled) {
        double mx = e.comp_4798(), my = e.comp_4799();
        if (e.method_74245() != 0) return false;
        for (int i = hits.size() - 1; i >= 0; i--) {
            Hit h = hits.get(i);
            if (i >= contentStart && (my < viewTop || my >= viewBot)) continue; // fuera del panel visible
            if (h.in(mx, my)) {
                h.onClick().accept(mx);
                if (h.drag()) dragging = h;
                return true;
            }
        }
        return false;
    }

    /**
     * Passes the current mouse x to the hit captured on press, even if the pointer has left its
     * rectangle.
     */
    @Override
    public boolean method_25403(class_11909 e, double dx, double dy) {
        if (dragging == null) return false;
        dragging.onClick().accept(e.comp_4798());
        return true;
    }

    /**
     * Ending a drag saves the slider's value.
     */
    @Override
    public boolean method_25406(class_11909 e) {
        if (dragging != null) { dragging = null; changed(); return true; }
        return false;
    }
}
