package mx.zalletra.oghavenhud;

import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.Screens;
import net.minecraft.class_339;

/**
 * Menús con estilo de OGHaven: pausa, portada y listas de mundos/servidores.
 * Todo se pinta despues de que Minecraft dibuja la pantalla.
 */
final class Menus {

    private Menus() {
    }

    /**
     * Grupos de pantallas: "oghaven" activa el estilo propio en ese grupo.
     */
    static String pause = "oghaven";
    static String title = "oghaven";
    /**
     * "nieve" gives falling snow, "nada" gives none, and any other value gives fixed twinkling
     * points.
     */
    static String particles = "nieve";
    static String lists = "oghaven";
    /** Recuadro de "Reproduciendo". */
    static boolean player = true;

    /** Tras una excepcion el skin se apaga solito: el menu vanilla manda. */
    static boolean broken = false;

    static final net.minecraft.class_2960 LOGO = net.minecraft.class_2960.method_60655(
            "oghavenhud", "textures/gui/logo.png");
    /** Proporcion del logo (la imagen es 256x131). */
    static final int LOGO_W = 256;
    static final int LOGO_H = 131;
    /** Numero de particulas. */
    static final int N = 90;

    /** Registra el handler; llamar desde el punto de entrada del mod. */
    static void init() {
        ScreenEvents.AFTER_INIT.register((client, screen, width, height) -> {
            // Once an exception has set broken, every later screen stays vanilla until restart.
            if (broken) {
                return;
            }
            try {
                // Each group is styled only when its setting is exactly "oghaven"; both list
                // screens share lists.
                if (screen instanceof net.minecraft.class_433
                        && "oghaven".equals(pause)) {
                    setup(screen, width, height, false);
                } else if (screen instanceof net.minecraft.class_442
                        && "oghaven".equals(title)) {
                    setup(screen, width, height, true);
                } else if (screen instanceof net.minecraft.class_500
                        && "oghaven".equals(lists)) {
                    setupList(screen, "MULTIJUGADOR");
                } else if (screen instanceof net.minecraft.class_526
                        && "oghaven".equals(lists)) {
                    setupList(screen, "UN JUGADOR");
                }
            } catch (Throwable t) {
                broken = true;
                System.err.println("[OGHaven HUD] Menú con estilo desactivado: " + t);
            }
        });
    }

    /**
     * Lista de servidores / mundos: fondo propio, logo con el titulo dado y
     * botones con nuestro estilo. El titulo vanilla de la pantalla se borra.
     */
    static void setupList(net.minecraft.class_437 screen, String title) {
        java.util.List<class_339> boxes = new java.util.ArrayList<>();
        java.util.List<class_339> buttons = new java.util.ArrayList<>();
        java.util.List<class_339> others = new java.util.ArrayList<>();
        for (class_339 w : Screens.getButtons(screen)) {
            if (w instanceof net.minecraft.class_350) {
                boxes.add(w);
            } else if (w instanceof net.minecraft.class_4185) {
                buttons.add(w);
                w.method_25350(0.0f); // los dibuja button()
            } else {
                others.add(w);
            }
        }
        clearTitle(screen);
        // Captured at init, so the slide-in replays every time this screen is initialised.
        long opened = System.currentTimeMillis();
        ScreenEvents.afterRender(screen).register((s, ctx, mx, my, dt) -> {
            try {
                // Stored each frame so the shared statics refer to the current context and font.
                net.minecraft.class_327 font = net.minecraft.class_310.method_1551().field_1772;
                OGHavenHud.ctx = ctx;
                OGHavenHud.tr = font;
                int sw = s.field_22789;
                int sh = s.field_22790;
                Theme theme = Theme.get(OGHavenHud.theme);
                // List and other widgets are drawn again over the background, behind a light veil,
                // only when MenuBg.draw returns true.
                if (MenuBg.draw(ctx, sw, sh, mx, my, theme)) {
                    ctx.method_25294(0, 0, sw, sh, 0x30000000); // velo ligero
                    // La lista de entradas, encima del fondo
                    for (class_339 w : boxes) {
                        w.method_25394(ctx, mx, my, dt);
                    }
                    // Resto de widgets visibles
                    for (class_339 w : others) {
                        // Boxes are drawn regardless of visibility; the other widgets are drawn
                        // only when visible.
                        if (w.field_22764) {
                            w.method_25394(ctx, mx, my, dt);
                        }
                    }
                }
                // Titulo = logo pequeño; entra deslizando desde arriba al abrir.
                float e = java.lang.Math.min(1.0f, (System.currentTimeMillis() - opened) / 260.0f);
                // This is a cubic ease-out over 260 ms from opening. At 130 ms e=0.5 and
                // eased=0.875.
                float eased = 1.0f - (1.0f - e) * (1.0f - e) * (1.0f - e);
                int lh = 13;
                // round(13*256/131) = 25, keeping the logo's 256:131 proportion.
                int lw = java.lang.Math.round(lh * LOGO_W / (float) LOGO_H);
                // The logo slides from y = -6 to y = 4.
                int ly = java.lang.Math.round(4 - (1.0f - eased) * 10);
                org.joml.Matrix3x2fStack stack = ctx.method_51448();
                stack.pushMatrix();
                // The logo ends 4 px left of centre and the title text starts 2 px right of it.
                stack.translate(sw / 2f - lw - 4, ly);
                stack.scale(lw / (float) LOGO_W, lh / (float) LOGO_H);
                ctx.method_25290(net.minecraft.class_10799.field_56883, LOGO,
                        0, 0, 0, 0, LOGO_W, LOGO_H, LOGO_W, LOGO_H);
                stack.popMatrix();
                Gfx.text(ctx, font, title, sw / 2f + 2, ly + 3.5f, 0.85f,
                        Gfx.alpha(0xFFE8EAF0, eased), false);
                // Botones con nuestro estilo
                for (class_339 w : buttons) {
                    if (!w.field_22764) {
                        continue;
                    }
                    button(ctx, font, w, theme);
                }
                // Now Playing: arriba a la izquierda
                if (player && sw > 340) {
                    nowPlaying(ctx, font, 6, 3, theme);
                }
            } catch (Throwable t) {
                // broken stops styling only on screens initialised later. Alpha 1 hands these
                // buttons back to vanilla drawing.
                broken = true;
                for (class_339 w : buttons) {
                    w.method_25350(1.0f);
                }
                System.err.println("[OGHaven HUD] Lista con estilo desactivada: " + t);
            }
        });
    }

    /** Dibuja el menú completo (se llama despues del render vanilla). */
    static void draw(net.minecraft.class_437 screen, net.minecraft.class_332 ctx, int mx, int my, float dt,
                     java.util.List<class_339> main, java.util.List<class_339> extra,
                     int top, int logoH, boolean large) {
        net.minecraft.class_327 font = net.minecraft.class_310.method_1551().field_1772;
        OGHavenHud.ctx = ctx;
        OGHavenHud.tr = font;
        int sw = screen.field_22789;
        int sh = screen.field_22790;
        Theme theme = Theme.get(OGHavenHud.theme);

        // ---- Escenario: fondo animado (portada) o velo (pausa) ----
        if (large) {
            MenuBg.draw(ctx, sw, sh, mx, my, theme);
        } else {
            ctx.method_25296(0, 0, sw, sh, 0x38000000, 0xB0000000);
        }

        // ---- Particulas, salvo en la portada con fondo pixel ----
        if (!large || !MenuBg.isPixel()) {
            particles(ctx, sw, sh);
        }

        // ---- Logo centrado con el subtitulo debajo ----
        int lw = java.lang.Math.round(logoH * LOGO_W / (float) LOGO_H);
        int ly = top - logoH - (large ? 18 : 14);
        org.joml.Matrix3x2fStack stack = ctx.method_51448();
        stack.pushMatrix();
        stack.translate(sw / 2f - lw / 2f, ly);
        stack.scale(lw / (float) LOGO_W, logoH / (float) LOGO_H);
        ctx.method_25290(net.minecraft.class_10799.field_56883, LOGO,
                0, 0, 0, 0, LOGO_W, LOGO_H, LOGO_W, LOGO_H);
        stack.popMatrix();
        spaced(ctx, font, large ? "OGHAVEN" : "JUEGO EN PAUSA", sw / 2f,
                ly + logoH + 3, 0.70f, 1.6f, large ? 0xFFE8EAF0 : 0xFFAEB3BF);

        // ---- Botones (se activan con el color del enfoque) ----
        for (class_339 w : main) {
            if (!w.field_22764) {
                continue;
            }
            button(ctx, font, w, theme);
        }

        // ---- Utilidad de portada ----
        if (large) {
            for (class_339 w : extra) {
                w.method_25394(ctx, mx, my, dt); // conservan su estilo vanilla
            }
            Gfx.text(ctx, font, "Minecraft 1.21.11 · OGHaven", 4, sh - 10, 0.75f, 0xFF8D93A1, false);
        }

        // ---- Reproduciendo ----
        if (player) {
            nowPlaying(ctx, font, 8, sh - (large ? 44 : 30), theme);
        }
    }

    /** Boton propio: panel translucido, resaltado con el color del tema al enfocarlo. */
    static void button(net.minecraft.class_332 ctx, net.minecraft.class_327 font, class_339 w, Theme theme) {
        int bx = w.method_46426();
        int by = w.method_46427();
        int bw = w.method_25368();
        int bh = w.method_25364();
        // live means hovered or focused. The highlight needs both live and active, and inactive
        // buttons get grey text.
        boolean live = w.method_49606() || w.method_25370();
        boolean hov = w.field_22763; // activo (no deshabilitado)
        Gfx.panel(ctx, bx, by, bw, bh, 4,
                live && hov ? 0xE0252937 : 0xB8111319,
                live && hov ? Gfx.alpha(theme.highlight, 0.95f) : 0x30FFFFFF);
        if (live && hov) { // linea de luz bajo el boton enfocado
            Gfx.round(ctx, bx + 2, by + bh - 3, bw - 4, 1, 0.5f, Gfx.alpha(theme.highlight, 0.9f));
        }
        // Locale.ROOT keeps upper-casing independent of the user's language settings.
        String label = w.method_25369().getString().toUpperCase(java.util.Locale.ROOT);
        // Achicamos el texto solo si no cabe dentro del ancho del boton.
        float sc = 0.80f;
        float sp = 0.9f;
        float tw = 0;
        for (int k = 0; k < label.length(); k++) {
            tw += font.method_1727(String.valueOf(label.charAt(k))) + sp;
        }
        // Text shrinks only when its unscaled width tw would not fit in bw - 10. The max with 1
        // avoids dividing by zero on an empty label. For example, bw=100 and tw=180 give 90/180 =
        // 0.5.
        sc = java.lang.Math.min(sc, (bw - 10) / java.lang.Math.max(1f, tw));
        spaced(ctx, font, label, bx + bw / 2f,
                by + (bh - 8 * sc) / 2f, sc, sp,
                !hov ? 0xFF5E6370 : live ? 0xFFFFFFFF : 0xFFD3D7E0);
    }

    /** Texto centrado con espaciado entre letras. */
    static void spaced(net.minecraft.class_332 ctx, net.minecraft.class_327 font, String s,
                       float cx, float y, float scale, float sp, int rgb) {
        float total = 0;
        for (int k = 0; k < s.length(); k++) {
            total += (font.method_1727(String.valueOf(s.charAt(k))) + sp) * scale;
        }
        // The sum includes a spacing after the last letter, which is subtracted so the visible
        // text is centred on cx.
        float lx = cx - (total - sp * scale) / 2f;
        for (int k = 0; k < s.length(); k++) {
            String ch = String.valueOf(s.charAt(k));
            Gfx.text(ctx, font, ch, lx, y, scale, rgb, false);
            lx += (font.method_1727(ch) + sp) * scale;
        }
    }

    /** Fondo degradado con orbes suaves animados. */
    static void background(net.minecraft.class_332 ctx, int sw, int sh, Theme theme) {
        ctx.method_25296(0, 0, sw, sh,
                Karaoke.mix(0xFF0B0E1A, theme.bottom, 0.22f), 0xFF05060A);
        double t = System.currentTimeMillis() / 1000.0;
        // x%, y%, indice de color
        for (int[] o : new int[][] {{25, 30, 0}, {78, 62, 1}, {52, 88, 2}}) {
            // Orbs drift ±6% of width and ±5% of height, phased by colour index.
            float ox = sw * (o[0] + 6 * (float) java.lang.Math.sin(t * 0.13 + o[2] * 2)) / 100f;
            float oy = sh * (o[1] + 5 * (float) java.lang.Math.cos(t * 0.11 + o[2])) / 100f;
            int c = o[2] == 1 ? theme.glow : o[2] == 2 ? theme.top : (theme.highlight);
            // In lite mode only the gradient is drawn.
            if (lite()) {
                continue;
            }
            for (int k = 6; k >= 1; k--) { // cascaras difuminadas
                // Six shells of alpha 0.03 with radii from 36% down to 6% of the shorter side
                // overlap, so the centre is brightest. For sh=240 the radii run from 86 to 14.
                int r = java.lang.Math.round(java.lang.Math.min(sw, sh) * 0.06f * k);
                Gfx.softCircle(ctx, java.lang.Math.round(ox), java.lang.Math.round(oy), r, Gfx.alpha(c, 0.03f));
            }
        }
    }

    /** Particulas con semilla fija. */
    static final float[] PX = new float[90];
    static final float[] PS = new float[90];
    static final float[] PZ = new float[90];
    static {
        java.util.Random r = new java.util.Random(7);
        for (int i = 0; i < PX.length; i++) {
            PX[i] = r.nextFloat();
            // Sizes range over [0.25, 1); below 0.6 a particle is 1 px, otherwise 2 px.
            PS[i] = 0.25f + r.nextFloat() * 0.75f;
            PZ[i] = r.nextFloat();
        }
    }

    static boolean lite() {
        return OGHavenHud.lite;
    }

    static void particles(net.minecraft.class_332 ctx, int sw, int sh) {
        if ("nada".equals(particles) || lite()) {
            return;
        }
        double t = System.currentTimeMillis() / 1000.0;
        boolean snow = "nieve".equals(particles);
        for (int i = 0; i < PX.length; i++) {
            float sz = PS[i] < 0.6f ? 1 : 2;
            float x;
            float y;
            float a;
            if (snow) {
                // Falls at 0.02 to 0.07 screen heights per second and wraps from -4 to sh+4, so
                // flakes enter and leave off screen.
                y = (float) ((PZ[i] + t * (0.02 + 0.05 * PS[i])) % 1) * (sh + 8) - 4;
                // Sways ±10 px. Java's % keeps the sign, so near the left edge x can go slightly
                // negative.
                x = (PX[i] * sw + 10 * (float) java.lang.Math.sin(t * 0.6 + i)) % sw;
                // Snow alpha ranges from 0.475 to 0.85.
                a = 0.35f + 0.5f * PS[i];
            } else { // puntos fijos que parpadean con su propio ritmo
                x = PX[i] * sw;
                y = PZ[i] * sh;
                // Twinkle alpha ranges from 0.2 to 0.9, with each point on its own phase and
                // speed.
                a = 0.20f + 0.7f * (float) java.lang.Math.abs(java.lang.Math.sin(t * (0.6 + PS[i]) + i));
            }
            int c = Gfx.alpha(0xFFFFFFFF, a);
            ctx.method_25294(java.lang.Math.round(x), java.lang.Math.round(y),
                    java.lang.Math.round(x + sz), java.lang.Math.round(y + sz), c);
        }
    }

    /** Recuadro "Reproduciendo": portada, titulo, artista y ecualizador. */
    static void nowPlaying(net.minecraft.class_332 ctx, net.minecraft.class_327 font, int x, int y, Theme theme) {
        // The box is hidden when there is no title or the last update is older than 20 s.
        if (OGHavenHud.musicTitle.isEmpty()
                || System.currentTimeMillis() - OGHavenHud.musicStamp > 20_000) {
            return; // sin cancion o sin aviso reciente → el recuadro no aparece
        }
        String title = MusicScreen.fit(font, OGHavenHud.musicTitle, 110, 0.8f);
        String artist = MusicScreen.fit(font, OGHavenHud.musicArtist, 110, 0.7f);
        // 26 px covers the cover and padding, and 22 px the equalizer, around the wider scaled
        // text.
        int w = 26 + java.lang.Math.round(java.lang.Math.max(
                font.method_1727(title) * 0.8f, font.method_1727(artist) * 0.7f)) + 22;
        Gfx.panel(ctx, x, y, w, 22, 6, 0xD0111319, 0x30FFFFFF);
        Cover.draw(ctx, x + 3, y + 3, 16, 4.0f, 0xD0111319, theme);
        Gfx.text(ctx, font, title, x + 23, y + 4, 0.8f, 0xFFFFFFFF, false);
        Gfx.text(ctx, font, artist, x + 23, y + 12.5f, 0.7f, 0xFF9AA0AD, false);
        // Ecualizador; se anima mientras suena
        Gfx.equalizer(ctx, x + w - 16, y + 7, 8, Gfx.alpha(theme.highlight, 1.0f), OGHavenHud.musicPlaying);
    }

    static void clearTitle(net.minecraft.class_437 screen) {
        try {
            // The field is looked up by this exact name. Any failure leaves the vanilla title as
            // it was.
            java.lang.reflect.Field f = net.minecraft.class_437.class.getDeclaredField("field_22785");
            f.setAccessible(true);
            f.set(screen, net.minecraft.class_2561.method_43470(""));
        } catch (Throwable ignored) {
            // Si falla, el titulo vanilla queda como estaba
        }
    }

    /** Recolecta los botones, dibuja el menú tras el render vanilla y los oculta. */
    static void setup(net.minecraft.class_437 screen, int sw, int sh, boolean large) {
        java.util.List<class_339> main = new java.util.ArrayList<>();  // estilo propio
        java.util.List<class_339> extra = new java.util.ArrayList<>(); // quedan vanilla

        for (class_339 w : Screens.getButtons(screen)) {
            if (!w.field_22764 || w instanceof net.minecraft.class_350) {
                continue;
            }
            // Only buttons at least 60 wide and 16 tall are restyled. Smaller ones keep vanilla
            // drawing. Hidden widgets and class_350 widgets are ignored entirely.
            if (w.method_25368() >= 60 && w.method_25364() >= 16) {
                main.add(w);
            } else {
                extra.add(w); // botones pequeños
            }
        }
        // With no main buttons nothing is registered and the title is left alone, so the screen
        // stays fully vanilla.
        if (main.isEmpty()) {
            return;
        }

        // ---- Agrupar en filas: los anchos van solos, los estrechos de a dos ----
        java.util.List<java.util.List<class_339>> rows = new java.util.ArrayList<>();
        java.util.List<class_339> acc = null;
        for (int i = 0; i < main.size(); i++) {
            class_339 w = main.get(i);
            // The first button, any button at least 150 wide and, on pause only, the last button
            // get a row to themselves. Narrow buttons pair up, and a lone narrow one pending
            // before a wide row is flushed as a row of one.
            boolean wide = i == 0 || w.method_25368() >= 150 || (!large && i == main.size() - 1);
            if (wide) {
                if (acc != null) {
                    rows.add(acc);
                    acc = null;
                }
                java.util.List<class_339> row = new java.util.ArrayList<>();
                row.add(w);
                rows.add(row);
            } else if (acc == null) {
                acc = new java.util.ArrayList<>();
                acc.add(w);
            } else {
                acc.add(w);
                rows.add(acc);
                acc = null;
            }
        }
        // A trailing unpaired narrow button becomes a row of one and is stretched to the full
        // btnW.
        if (acc != null) {
            rows.add(acc);
        }

        int btnW = large ? 200 : 210;
        int btnH = large ? 20 : 18;
        int gap = 4;
        // For example, 5 rows of 20 with a gap of 4 give 5*24 - 4 = 116.
        int totalH = rows.size() * (btnH + gap) - gap;
        int logoH = large ? 58 : 40;

        // Centra el bloque bajo el logo sin salirse de la pantalla.
        int top = java.lang.Math.max(logoH + 12,
                java.lang.Math.min(java.lang.Math.max(logoH + 18, (sh - totalH) / 2 + logoH / 2 + 4),
                        sh - 34 - totalH));

        int bx = sw / 2 - btnW / 2;
        int by = top;
        for (java.util.List<class_339> row : rows) {
            int cellW = (btnW - gap * (row.size() - 1)) / row.size();
            for (int i = 0; i < row.size(); i++) { // divisiones exactas de la fila
                class_339 w = row.get(i);
                w.method_46421(bx + i * (cellW + gap));
                w.method_46419(by);
                // The last cell absorbs the integer-division remainder so the row spans exactly
                // btnW. For example, three buttons in 210 give cellW 67 and a last cell of 210 -
                // 2*71 = 68.
                w.method_25358(i == row.size() - 1 ? btnW - i * (cellW + gap) : cellW);
                w.method_53533(btnH);
                w.method_25350(0.0f); // oculta el render vanilla; lo dibuja button()
            }
            by += btnH + gap;
        }

        // Utilidad de portada: los bajos y anchos van a la esquina inferior
        // derecha; el resto se centra abajo, con su estilo vanilla.
        if (large) {
            java.util.List<class_339> wide = new java.util.ArrayList<>();
            int utilW = 0;
            for (class_339 w : extra) {
                if (w.method_25364() < 16 && w.method_25368() > 40) {
                    w.method_46421(sw - w.method_25368() - 4);
                    w.method_46419(sh - 12);
                } else {
                    wide.add(w);
                    // The width sum includes a 4-pixel gap after every button, the last one too.
                    utilW += w.method_25368() + 4;
                }
            }
            int ux = sw / 2 - utilW / 2;
            for (class_339 w : wide) {
                w.method_46421(ux);
                w.method_46419(sh - 30);
                ux += w.method_25368() + 4;
            }
        }

        // El logo sustituye al titulo vanilla.
        clearTitle(screen);
        ScreenEvents.afterRender(screen).register((s, ctx, mx, my, dt) -> {
            try {
                draw(s, ctx, mx, my, dt, main, extra, top, logoH, large);
            } catch (Throwable t) {
                broken = true;
                for (class_339 w : main) {
                    w.method_25350(1.0f); // por si algun boton quedo apagado
                }
                System.err.println("[OGHaven HUD] Menú con estilo desactivado: " + t);
            }
        });
    }
}
