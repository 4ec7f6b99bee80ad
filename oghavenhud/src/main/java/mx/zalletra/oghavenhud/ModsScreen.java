/*
 * Draws a client settings panel every frame and, while drawing, rebuilds a list of clickable
 * rectangles that the mouse handlers consult afterwards. The list is searched last-to-first, so an
 * area registered later wins over an earlier one it overlaps. The body shows a header (logo,
 * clock, search, close), a sidebar (profiles, categories, tools) and either a grid of module cards
 * or the settings pane of the one module named by open. A focus string sends typed keys either to
 * the search text or to a module text option. Category, filter and both scroll offsets are static,
 * so they outlive a single screen instance.
 */
package mx.zalletra.oghavenhud;

import java.text.Normalizer;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.DoubleConsumer;

import net.minecraft.class_10799;
import net.minecraft.class_11905;
import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_437;

import org.joml.Matrix3x2fStack;
import org.lwjgl.glfw.GLFW;

/** Client panel: header/search, category sidebar, module cards, settings pane. */
public class ModsScreen extends class_437 {

    /**
     * ARGB colours; BG has alpha 0xF0, so the panel fill is slightly see-through.
     */
    static final int BG = 0xF0141416, CARD = 0xFF1C1C1F, CARD_HOT = 0xFF232327;
    static final int LINE = 0xFF34343A, LINE_HOT = 0xFF4A4A52, TXT = 0xFFE8E8EC;
    static final int MUTED = 0xFF8E8E98, DIM = 0xFF5E5E68, ORANGE = 0xFFFF9A3C;
    static final int BLUE = 0xFF4AA3FF, GREEN = 0xFF4E7A2E, GREEN_TXT = 0xFFD7EFC2;
    static final int OFF_BG = 0xFF1A1E26, OFF_LINE = 0xFF34404F;
    /**
     * Each pair is an internal id, compared against filter in visible(), and the label shown on
     * the chip.
     */
    static final String[][] FILTERS = {{"all","TODOS"},{"new","NUEVOS"},{"on","ACTIVOS"},{"fav","FAVORITOS"}};

    /**
     * Static, so the chosen category, filter and scroll offsets come back when the screen is
     * reopened.
     */
    static String cat = "all", filter = "all";
    static float scroll = 0, setScroll = 0;
    final class_437 parent;
    /**
     * When non-null and present in Modules.BY_ID, body draws the settings pane instead of the
     * grid.
     */
    String open = null; // module id with settings open
    String search = "", focus = null; // focus: "search" | "text:id:key"

    /**
     * Cleared at the start of each render, so clicks always act on the layout of the last frame
     * drawn.
     */
    final List<Hit> hits = new ArrayList<>();
    /**
     * click receives the mouse x, which only sliders use; drag keeps the hit active for drag
     * events; content marks areas inside the clipped scroll band.
     */
    record Hit(int x, int y, int w, int h, DoubleConsumer click, boolean drag, boolean content) {
        /**
         * Half-open test: a point on the right or bottom edge is outside.
         */
        boolean in(double mx, double my) { return mx >= x && mx < x + w && my >= y && my < y + h; }
    }
    /**
     * gridTop and gridBot bound the clipped scroll band and are set by whichever of grid or
     * settings ran last; firstContentHit records the hit count when content hits begin.
     */
    int gridTop, gridBot, firstContentHit;

    public ModsScreen(class_437 parent) {
        super(class_2561.method_43470("OGHaven Client"));
        this.parent = parent;
    }

    /**
     * Passed to Gfx.openK each frame to get the factor k that scales the backdrop alpha and the
     * panel transform.
     */
    final long openedAt = System.currentTimeMillis();
    @Override public boolean method_25421() { return false; }
    /**
     * Saves before returning to the parent screen; the header close button calls this too.
     */
    @Override public void method_25419() { OGHavenHud.save(); class_310.method_1551().method_1507(parent); }
    @Override public void method_25420(class_332 g, int mx, int my, float a) {} // drawn in method_25394 instead

    /* ---------- hit helpers ---------- */
    void hit(int x, int y, int w, int h, Runnable r) { hits.add(new Hit(x, y, w, h, v -> r.run(), false, false)); }
    /**
     * Marks the area as content, so mouse clicks outside gridTop..gridBot skip it.
     */
    void chit(int x, int y, int w, int h, Runnable r) { hits.add(new Hit(x, y, w, h, v -> r.run(), false, true)); }
    static boolean over(int mx, int my, int x, int y, int w, int h) {
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }
    /**
     * Fills the whole rectangle in the border colour, then overdraws it inset by one pixel,
     * leaving a 1 px outline.
     */
    static void box(class_332 g, int x, int y, int w, int h, int fill, int border) {
        g.method_25294(x, y, x + w, y + h, border);
        g.method_25294(x + 1, y + 1, x + w - 1, y + h - 1, fill);
    }
    /** Scaled text. */
    static void text(class_332 g, class_327 f, String s, float x, float y, float scale, int color) {
        Gfx.text(g, f, s, x, y, scale, color, false);
    }
    void chip(class_332 g, class_327 f, int x, int y, int w, int h, String label,
              int color, boolean on, int mx, int my, Runnable click, boolean content) {
        // Hover uses the current mouse position, so the highlight follows the pointer frame by
        // frame.
        boolean hv = over(mx, my, x, y, w, h);
        // Selected beats hover: an on chip keeps its orange-brown fill even under the pointer.
        box(g, x, y, w, h, on ? 0xFF2A2014 : (hv ? 0xFF22252C : 0xFF191B20),
                on ? 0xFF7A4A1C : (hv ? LINE_HOT : LINE));
        float s = 0.60f;
        // Centres the scaled label: with w=38 and a 50 px label at 0.6 scale, x+19-15 puts it at
        // x+4; vertically 8*s treats the font as 8 px tall.
        text(g, f, label, x + w / 2f - f.method_1727(label) * s / 2, y + (h - 8 * s) / 2f + 0.5f, s, color);
        if (content) chit(x, y, w, h, click); else hit(x, y, w, h, click);
    }

    /* ---------- render ---------- */
    @Override
    public void method_25394(class_332 g, int mx, int my, float deltaTicks) {
        class_327 f = this.field_22793;
        OGHavenHud.ctx = g; OGHavenHud.tr = f;
        // Must run before any drawing, because every draw step below appends its hits.
        hits.clear();
        int sw = this.field_22789, sh = this.field_22790;
        float k = Gfx.openK(openedAt);
        // not in a world: paint the client's own menu world behind the panel (shared MenuBg)
        if (class_310.method_1551().field_1687 == null)
            MenuBg.draw(g, sw, sh, mx, my, Theme.get(OGHavenHud.theme));
        g.method_25296(0, 0, sw, sh, Gfx.alpha(0x50000000, k), Gfx.alpha(0x90000000, k));

        Gfx.openPush(g, sw, sh, k);
        try {
            body(g, f, sw, sh, mx, my);
        } finally {
            // popMatrix sits in finally so it still runs when body throws, keeping the matrix
            // stack balanced.
            g.method_51448().popMatrix();
        }
    }

    void body(class_332 g, class_327 f, int sw, int sh, int mx, int my) {
        // Panel width is capped at 470 with an 8 px side margin; for sw=400, pw=384 and px=8.
        // py=26 leaves the header row at y=6.
        int pw = Math.min(sw - 16, 470), px = (sw - pw) / 2, py = 6 + 20; // header above the panel
        // Height is capped at 290 and leaves 6 px below the panel.
        int ph = Math.min(sh - py - 6, 290);

        header(g, f, px, 6, pw, mx, my);
        box(g, px, py, pw, ph, BG, LINE);

        // The sidebar takes 100 px; the right pane gets the rest minus a 4 px margin.
        int sbw = 100;
        sidebar(g, f, px + 4, py + 4, sbw - 6, ph - 8, mx, my);
        int rx = px + sbw, rw = pw - sbw - 4;
        // A stale open id that is no longer in BY_ID falls back to the grid.
        if (open != null && Modules.BY_ID.containsKey(open))
            settings(g, f, rx, py + 4, rw, ph - 8, mx, my);
        else
            grid(g, f, rx, py + 4, rw, ph - 8, mx, my);
    }

    /* ---------- header ---------- */
    void header(class_332 g, class_327 f, int x, int y, int w, int mx, int my) {
        // lh=round(15*256/131)=29, so the 256x131 logo is scaled to 29 wide and 15 tall.
        int lw = 15, lh = Math.round(lw * 256f / 131f);
        try { Matrix3x2fStack ps = g.method_51448(); ps.pushMatrix();
              ps.translate(x, y); ps.scale(lh / 256f, lw / 131f);
              g.method_25290(class_10799.field_56883, Menus.LOGO, 0, 0, 0f, 0f, 256, 131, 256, 131);
              ps.popMatrix(); } catch (Throwable ignored) {}
        text(g, f, "OGHaven Client", x + lh + 8, y + 4, 1f, TXT);
        // 12-hour clock with an AM/PM marker, formatted with Locale.ROOT.
        String date = "\u263E " + LocalDateTime.now()
                .format(DateTimeFormatter.ofPattern("yyyy/MM/dd  hh:mm a", Locale.ROOT));
        // The date box starts after the title, whose width is measured at full scale.
        int dx = x + lh + 14 + f.method_1727("OGHaven Client");
        box(g, dx, y + 1, Math.round(f.method_1727(date) * 0.7f) + 12, 14, 0xFF101012, LINE);
        text(g, f, date, dx + 6, y + 5, 0.7f, TXT);

        // search field, stop just before the close button
        int bw = Math.min(150, w / 3), bx = x + w - bw - 18;
        boolean foc = ("search").equals(focus);
        box(g, bx, y + 1, bw, 14, 0xFF101012, foc ? ORANGE : LINE);
        // Shows the placeholder only when empty and unfocused; the caret blinks by toggling every
        // 500 ms.
        String s = search.isEmpty() && !foc ? "Buscar" : search + (foc && (System.currentTimeMillis()/500)%2==0 ? "_" : "");
        text(g, f, s, bx + 5, y + 5, 0.7f, search.isEmpty() && !foc ? DIM : TXT);
        // Mouse down clears focus before running hits, so clicking the field again leaves it
        // focused.
        hit(bx, y + 1, bw, 14, () -> focus = "search");

        // close
        box(g, x + w - 15, y + 1, 15, 14, over(mx, my, x + w - 15, y + 1, 15, 14) ? 0xFF3A2410 : 0xFF241A10, 0xFF7A4A1C);
        text(g, f, "\u2715", x + w - 11, y + 4, 1f, ORANGE);
        // Registered after the search field, so in any overlap the close button takes the click.
        hit(x + w - 15, y + 1, 15, 14, this::method_25419);
    }

    /* ---------- sidebar ---------- */
    void sidebar(class_332 g, class_327 f, int x, int y, int w, int h, int mx, int my) {
        int cy = y + 2;
        text(g, f, "PERFILES", x + 2, cy + 1, 0.6f, MUTED);
        // Both the CAMBIAR chip and the profile box below cycle profiles through
        // Modules.nextProfile.
        chip(g, f, x + w - 38, cy - 1, 38, 9, "CAMBIAR", ORANGE, false, mx, my, Modules::nextProfile, false);
        cy += 11;
        box(g, x, cy, w, 14, 0xFF101012, over(mx, my, x, cy, w, 14) ? LINE_HOT : LINE);
        text(g, f, "\u25A3 " + Modules.profile, x + 5, cy + 4, 0.75f, ORANGE);
        hit(x, cy, w, 14, Modules::nextProfile);
        cy += 17;
        chip(g, f, x, cy, w, 12, "+  CREAR PERFIL", BLUE, false, mx, my, Modules::createProfile, false);
        cy += 20;

        text(g, f, "CATEGOR\u00CDAS", x + 2, cy, 0.6f, MUTED);
        cy += 8;
        for (String[] c : Modules.CATS) {
            int cnt = 0;
            // The "all" row counts every module; other rows count modules whose cat matches the
            // row id.
            for (Modules.Mod m : Modules.ALL) if (c[0].equals("all") || m.cat.equals(c[0])) cnt++;
            // A category is shown selected only while no module's settings are open.
            boolean selC = cat.equals(c[0]) && open == null, hvC = over(mx, my, x, cy, w, 13);
            box(g, x, cy, w, 13, selC ? 0xFF22252C : (hvC ? 0xFF1D1F24 : 0xFF17181B), selC ? LINE_HOT : LINE);
            text(g, f, c[1], x + 5, cy + 3.5f, 0.75f, selC ? TXT : 0xFFB8B8C2);
            String n = String.valueOf(cnt);
            text(g, f, n, x + w - 5 - f.method_1727(n) * 0.6f, cy + 4, 0.6f, MUTED);
            String ci = c[0];
            // Choosing a category also closes any open settings and resets the grid scroll.
            hit(x, cy, w, 13, () -> { cat = ci; open = null; scroll = 0; });
            cy += 15;
        }

        cy += 4;
        text(g, f, "HERRAMIENTAS", x + 2, cy, 0.6f, MUTED);
        cy += 8;
        for (String[] t : new String[][]{{"\u229E Editar HUD","hud"}, {"\u266A M\u00FAsica y letra","music"}, {"\u2316 Mira","cross"}}) {
            // Tool rows that would run past the sidebar bottom are not drawn and get no hit.
            if (cy + 13 > y + h) break;
            boolean hvT = over(mx, my, x, cy, w, 13);
            box(g, x, cy, w, 13, hvT ? 0xFF1D1F24 : 0xFF17181B, hvT ? LINE_HOT : LINE);
            text(g, f, t[0], x + 5, cy + 3.5f, 0.75f, 0xFFD0D0D8);
            hit(x, cy, w, 13, () -> tool(t[1]));
            cy += 15;
        }
    }

    /**
     * Any id other than "hud" or "music" opens the crosshair module's settings with scroll reset.
     */
    void tool(String id) {
        class_310 mc = class_310.method_1551();
        switch (id) {
            // Saves first, then opens the editor with this screen as its parent.
            case "hud" -> { OGHavenHud.save(); mc.method_1507(new HudEditorScreen(this)); }
            case "music" -> mc.method_1507(new MusicScreen(this));
            default -> { open = "crosshair"; setScroll = 0; } // crosshair has settings
        }
    }

    /* ---------- grid ---------- */
    List<Modules.Mod> visible() {
        List<Modules.Mod> out = new ArrayList<>();
        // Normalised once per call; an empty query matches every module.
        String q = norm(search);
        for (Modules.Mod m : Modules.ALL) {
            if (!cat.equals("all") && !m.cat.equals(cat)) continue;
            if (filter.equals("new") && !m.isNew) continue;
            if (filter.equals("on") && !Modules.on(m.id)) continue;
            if (filter.equals("fav") && !Modules.FAV.contains(m.id)) continue;
            // A module matches when the query is a substring of its normalised name or
            // description.
            if (!q.isEmpty() && !norm(m.name).contains(q) && !norm(m.desc).contains(q)) continue;
            out.add(m);
        }
        out.sort((a, b) -> Boolean.compare(Modules.FAV.contains(b.id), Modules.FAV.contains(a.id)));
        return out;
    }
    /** strips accents so "música" matches "musica" */
    static String norm(String s) {
        // Lowercases, NFD splits accented letters into base letter plus combining mark, and the
        // regex drops the marks: "Música" gives "musica".
        return Normalizer.normalize(s.toLowerCase(Locale.ROOT), Normalizer.Form.NFD)
                .replaceAll("\\p{M}", "");
    }

    void grid(class_332 g, class_327 f, int x, int y, int w, int h, int mx, int my) {
        int fx = x + 2;
        for (String[] fl : FILTERS) {
            // Chip width is the label at 0.6 scale plus 16 px padding; chips follow one another 4
            // px apart.
            int fw = Math.round(f.method_1727(fl[1]) * 0.6f) + 16;
            chip(g, f, fx, y + 2, fw, 13, fl[1], filter.equals(fl[0]) ? ORANGE : BLUE,
                    filter.equals(fl[0]), mx, my, () -> { filter = fl[0]; scroll = 0; }, false);
            fx += fw + 4;
        }
        // Cards start 20 px down, below the filter chips.
        gridTop = y + 20; gridBot = y + h;
        List<Modules.Mod> vis = visible();
        // With pw=470 the pane is 366 wide, giving 3 columns of (366-10-4)/3=117 px.
        int cols = w >= 300 ? 3 : 2, gap = 5, cw = (w - gap * (cols - 1) - 4) / cols, ch = 70;
        // Overflow equals rows*75 minus the band height, rows = ceil(n/cols): 7 modules in 3
        // columns give 225, under a 262 band, so maxS=0.
        float maxS = Math.max(0, (vis.size() + cols - 1) / cols * (ch + gap) - (gridBot - gridTop));
        // The upper clamp happens here because the wheel handler only floors scroll at 0.
        scroll = Math.max(0, Math.min(maxS, scroll));
        firstContentHit = hits.size();
        boolean res = false;
        // res records whether the clip call succeeded, so the matching disable runs only then.
        try { g.method_44379(x, gridTop, x + w, gridBot); res = true; } catch (Throwable ignored) {}
        try {
            for (int i = 0; i < vis.size(); i++) {
                int cxp = x + 2 + (i % cols) * (cw + gap);
                int cyp = gridTop + (i / cols) * (ch + gap) - Math.round(scroll);
                // Skips cards wholly above or below the band; partly visible cards are drawn and
                // clipped.
                if (cyp + ch < gridTop || cyp > gridBot) continue;
                card(g, f, vis.get(i), cxp, cyp, cw, ch, mx, my);
            }
            if (vis.isEmpty()) text(g, f, "No hay m\u00F3dulos con ese filtro.", x + 6, gridTop + 6, 0.75f, MUTED);
        } finally { if (res) g.method_44380(); }
        if (maxS > 0) { // scrollbar
            // Thumb height is tot*tot/(tot+maxS), at least 16: tot=262, maxS=131 gives 175.
            int tot = gridBot - gridTop, th = Math.max(16, Math.round(tot * tot / (tot + maxS)));
            // Thumb offset is (tot-th)*scroll/maxS, so it reaches the bottom exactly at maxS.
            g.method_25294(x + w - 2, gridTop + Math.round((tot - th) * scroll / maxS),
                    x + w, gridTop + Math.round((tot - th) * scroll / maxS) + th, 0x80FFFFFF);
        }
    }

    void card(class_332 g, class_327 f, Modules.Mod m, int x, int y, int w, int h, int mx, int my) {
        boolean on = Modules.on(m.id);
        // Hover also requires the pointer inside the band, matching the click filter in mouse
        // down.
        boolean hv = over(mx, my, x, y, w, h) && my >= gridTop && my < gridBot;
        box(g, x, y, w, h, hv ? CARD_HOT : CARD, hv ? LINE_HOT : LINE);
        // Registered first, so the heart, gear and on/off hits added below win over it.
        chit(x, y, w, h - 18, () -> { open = m.id; setScroll = 0; });
        g.method_25294(x + 1, y + 1, x + w - 1, y + 2, 0x10FFFFFF);  // subtle highlight line
        // The name is fitted to w-26 so it stays clear of the heart box.
        text(g, f, MusicScreen.fit(f, m.name, w - 26, 0.8f), x + 6, y + 6, 0.8f, on ? TXT : MUTED);
        if (m.isNew) text(g, f, "NUEVO", x + 6, y + 14, 0.5f, ORANGE);

        boolean fav = Modules.FAV.contains(m.id);
        int fxx = x + w - 14, fyy = y + 4;
        box(g, fxx, fyy, 10, 10, 0xFF101012, fav ? BLUE : LINE);
        text(g, f, "\u2665", fxx + 2.2f, fyy + 1.5f, 0.75f, fav ? BLUE : 0xFF4A5060);
        // The hit is padded 2 px around the 10 px heart box.
        chit(fxx - 2, fyy - 2, 14, 14, () -> {
            // remove returns false when the id was absent, so one call toggles membership.
            if (!Modules.FAV.remove(m.id)) Modules.FAV.add(m.id);
            OGHavenHud.save();
        });

        // A null icon is skipped.
        class_1799 icon = Feats.icon(m.icon);
        if (icon != null) {
            Matrix3x2fStack ps = g.method_51448();
            // A 16 px item at 1.5 scale is 24 px wide, so subtracting 12 centres it on the card.
            ps.pushMatrix(); ps.translate(x + w / 2f - 12, y + 18); ps.scale(1.5f, 1.5f);
            g.method_51427(icon, 0, 0); ps.popMatrix();
        }
        // The footer row sits 16 px above the card bottom, inside the 18 px the card-body hit
        // leaves out.
        int fy = y + h - 16;
        box(g, x + 5, fy, 12, 12, over(mx, my, x + 5, fy, 12, 12) ? 0xFF1F3550 : 0xFF17283C, 0xFF2E5784);
        text(g, f, "\u2699", x + 7.5f, fy + 2.5f, 0.8f, BLUE);
        chit(x + 5, fy, 12, 12, () -> { open = m.id; setScroll = 0; });
        int tx = x + 21, tw = w - 26;
        boolean hvT = over(mx, my, tx, fy, tw, 12);
        if (on) box(g, tx, fy, tw, 12, hvT ? 0xFF5A8C34 : GREEN, 0xFF6E9E45);
        else box(g, tx, fy, tw, 12, hvT ? 0xFF20252F : OFF_BG, OFF_LINE);
        String lb = on ? "ACTIVADO" : "DESACTIVADO";
        text(g, f, lb, tx + tw / 2f - f.method_1727(lb) * 0.55f / 2, fy + 3.5f, 0.55f,
                on ? GREEN_TXT : 0xFF7FB6FF);
        // Toggles and saves at once, unlike sliders, which save on release.
        chit(tx, fy, tw, 12, () -> { Modules.toggle(m.id); OGHavenHud.save(); });
    }

    /* ---------- settings ---------- */
    void settings(class_332 g, class_327 f, int x, int y, int w, int h, int mx, int my) {
        Modules.Mod m = Modules.BY_ID.get(open);
        Theme th = Theme.get(OGHavenHud.theme);
        box(g, x, y, w, 22, 0xFF17181B, LINE);
        box(g, x + 4, y + 4, 14, 14, over(mx, my, x + 4, y + 4, 14, 14) ? 0xFF262A33 : 0xFF1C1E24, LINE_HOT);
        text(g, f, "\u2039", x + 9, y + 7, 1f, TXT);
        // Leaving settings also drops any text focus.
        hit(x + 4, y + 4, 14, 14, () -> { open = null; focus = null; });
        text(g, f, m.name, x + 24, y + 4, 1f, TXT);
        text(g, f, m.desc, x + 24, y + 13.5f, 0.6f, MUTED);
        chip(g, f, x + w - 78, y + 5, 72, 12, "RESTABLECER", BLUE, false, mx, my,
                () -> { Modules.reset(m.id); OGHavenHud.save(); }, false);

        // The scroll band starts 26 px down, below the 22 px title bar.
        gridTop = y + 26; gridBot = y + h;
        firstContentHit = hits.size();
        boolean res = false;
        try { g.method_44379(x, gridTop, x + w, gridBot); res = true; } catch (Throwable ignored) {}
        // Content is drawn shifted up by setScroll.
        int sy = gridTop - Math.round(setScroll);
        int endY; // natural bottom of the content (for scroll clamping)
        try {
            int ly = section(g, f, x, sy, w, "M\u00F3dulo");
            text(g, f, "Activado", x + 10, ly + 4, 0.75f, 0xFFD8D8E0);
            toggle(g, x + w - 30, ly + 2, Modules.on(m.id), mx, my, () -> { Modules.toggle(m.id); OGHavenHud.save(); });
            sy = ly + 16;

            String lastSec = null;
            for (Modules.Opt o : m.opts) {
                // A header is drawn whenever the section differs from the previous option's, so
                // options with the same section separated by another get a second header; sections
                // after the first get 4 px extra space.
                if (!o.section.equals(lastSec)) {
                    if (lastSec != null) sy += 4;
                    lastSec = o.section;
                    int sTop = sy;
                    sy = section(g, f, x, sy + 2, w, lastSec);
                }
                sy = option(g, f, m, o, x, sy, w, mx, my, th);
            }
            if (m.opts.isEmpty()) { text(g, f, "Este m\u00F3dulo no tiene m\u00E1s opciones.", x + 10, sy + 4, 0.7f, MUTED); sy += 16; }
            if (m.hud) { text(g, f, "Mu\u00E9velo con \u229E Editar HUD (barra izquierda).", x + 10, sy + 6, 0.65f, DIM); sy += 16; }
            // endY is the scrolled bottom of the content, used to clamp setScroll.
            endY = sy;
        } finally {
            if (res) g.method_44380();
        }
        // Adding setScroll back gives unscrolled height; the 6 px margin lets the last row clear
        // the band edge.
        float maxS = Math.max(0, endY + Math.round(setScroll) - gridBot + 6);
        setScroll = Math.max(0, Math.min(maxS, setScroll));
    }

    int section(class_332 g, class_327 f, int x, int y, int w, String label) {
        g.method_25294(x, y, x + w, y + 13, 0xFF17181B);
        g.method_25294(x, y + 13, x + w, y + 14, LINE);
        text(g, f, "\u25BE " + label, x + 5, y + 3.5f, 0.75f, ORANGE);
        // The 13 px band plus its 1 px rule and 2 px gap give 16.
        return y + 16;
    }

    /** Renders one option row and returns the next y. */
    int option(class_332 g, class_327 f, Modules.Mod m, Modules.Opt o,
               int x, int y, int w, int mx, int my, Theme th) {
        // Types: 0 bool, 1 slider, 2 choice chips, 3 text, 4 action button, 5 note; rows are 17 px
        // apart except wrapped chips and notes.
        int rx = x + w - 8;
        switch (o.type) {
            case 0 -> {
                text(g, f, o.label, x + 10, y + 4, 0.75f, 0xFFD8D8E0);
                toggle(g, rx - 22, y + 2, Modules.b(m.id, o.key), mx, my,
                        () -> { Modules.set(m.id, o.key, !Modules.b(m.id, o.key)); OGHavenHud.save(); });
            }
            case 1 -> {
                text(g, f, o.label, x + 10, y + 4, 0.75f, 0xFFD8D8E0);
                float v = Modules.f(m.id, o.key), frac = (v - o.min) / (o.max - o.min);
                int bw = Math.min(110, w / 3), bx = rx - bw;
                // Decimals follow the step: step>=1 prints an integer, step below 0.1 two places,
                // otherwise one.
                String vs = (o.step >= 1 ? String.valueOf(Math.round(v))
                        : String.format(Locale.ROOT, o.step < 0.1f ? "%.2f" : "%.1f", v)) + o.suffix;
                int vw = Math.round(f.method_1727(vs) * 0.6f) + 8;
                box(g, bx - vw - 6, y + 2, vw, 10, 0xFF101012, LINE);
                text(g, f, vs, bx - vw - 2, y + 4.5f, 0.6f, TXT);
                g.method_25294(bx, y + 6, bx + bw, y + 8, 0xFF2C2C32);
                g.method_25294(bx, y + 6, bx + Math.round(bw * frac), y + 8, ORANGE);
                box(g, bx + Math.round(bw * frac) - 3, y + 3, 6, 8, ORANGE, 0xFFB86A20);
                // Click and each drag event map the mouse x to t in 0..1 and snap to step: min 0,
                // max 10, step 0.5, bw 110 and 37 px in gives 3.36, snapped to 3.5. Saving waits
                // for release.
                hits.add(new Hit(bx - 3, y, bw + 6, 14, xm -> {
                    float t = (float) Math.max(0, Math.min(1, (xm - bx) / bw));
                    float nv = Math.round((o.min + t * (o.max - o.min)) / o.step) * o.step;
                    Modules.set(m.id, o.key, Math.max(o.min, Math.min(o.max, nv)));
                }, true, true));
            }
            case 2 -> { // inline chips, wrapping to a second row if needed
                text(g, f, o.label, x + 10, y + 4, 0.75f, 0xFFD8D8E0);
                int cur = Modules.i(m.id, o.key), nOpt = o.choices.length;
                // minX is where chips may start, just after the scaled label.
                int total = 0, minX = x + 10 + Math.round(f.method_1727(o.label) * 0.75f) + 10;
                int[] cw = new int[nOpt];
                for (int k = 0; k < nOpt; k++) {
                    cw[k] = Math.round(f.method_1727(o.choices[k].toUpperCase(Locale.ROOT)) * 0.55f) + 10;
                    total += cw[k] + 3;
                }
                // Fits on the label row: drawn right-aligned from the last choice back to the
                // first.
                if (total <= rx - minX) { // single row (right-aligned)
                    int cr = rx;
                    for (int k = nOpt - 1; k >= 0; k--) {
                        cr -= cw[k]; final int idx = k;
                        chip(g, f, cr, y + 1, cw[k], 12, o.choices[k].toUpperCase(Locale.ROOT),
                                k == cur ? ORANGE : BLUE, k == cur, mx, my,
                                () -> { Modules.set(m.id, o.key, idx); OGHavenHud.save(); }, true);
                        cr -= 3;
                    }
                } else { // wrap, left-flowing
                    // Wrapped chips start on a new line below the label.
                    int cr = x + 10, row = y + 15;
                    for (int k = 0; k < nOpt; k++) {
                        // Breaks when a chip would pass rx; a chip wider than the whole row still
                        // goes on its own line.
                        if (cr + cw[k] > rx) { cr = x + 10; row += 15; }
                        final int idx = k;
                        chip(g, f, cr, row, cw[k], 12, o.choices[k].toUpperCase(Locale.ROOT),
                                k == cur ? ORANGE : BLUE, k == cur, mx, my,
                                () -> { Modules.set(m.id, o.key, idx); OGHavenHud.save(); }, true);
                        cr += cw[k] + 3;
                    }
                    // Row height depends on line count, so this branch returns early with its own
                    // divider.
                    y = row + 14;
                    g.method_25294(x + 8, y + 1, x + w - 8, y + 2, 0x14FFFFFF);
                    return y + 3;
                }
            }
            case 3 -> {
                text(g, f, o.label, x + 10, y + 4, 0.75f, 0xFFD8D8E0);
                // The focus key embeds module id and option key; current() and put() split it
                // back.
                String key = "text:" + m.id + ":" + o.key;
                boolean foc = key.equals(focus);
                int tw = Math.min(160, w / 2), tx = rx - tw;
                box(g, tx, y + 1, tw, 12, 0xFF101012, foc ? ORANGE : LINE);
                text(g, f, MusicScreen.fit(f, Modules.s(m.id, o.key) + (foc && (System.currentTimeMillis()/500)%2==0 ? "_" : ""), tw - 8, 0.7f),
                        tx + 4, y + 4, 0.7f, TXT);
                // Focusing only routes later key events here; text changes go through put().
                chit(tx, y + 1, tw, 12, () -> focus = key);
            }
            case 4 -> { // action button
                text(g, f, o.label, x + 10, y + 4, 0.75f, 0xFFD8D8E0);
                String b = o.choices[0];
                int bw = Math.round(f.method_1727(b) * 0.6f) + 16;
                chip(g, f, rx - bw, y + 1, bw, 12, b, ORANGE, false, mx, my,
                        () -> { try { o.action.run(); } catch (Throwable ignored) {} }, true);
            }
            // Notes are 13 px high and get no divider.
            case 5 -> { text(g, f, o.label, x + 10, y + 3, 0.65f, MUTED); return y + 13; }
            // An unknown type draws nothing but still takes a 17 px row with divider.
            default -> {}
        }
        g.method_25294(x + 8, y + 15, x + w - 8, y + 16, 0x14FFFFFF);
        return y + 17;
    }

    /**
     * A 20x10 switch whose knob sits on the right when on; the hit is padded 2 px per side.
     */
    void toggle(class_332 g, int x, int y, boolean on, int mx, int my, Runnable r) {
        box(g, x, y, 20, 10, on ? 0xFF3F6B22 : 0xFF2A2A30, on ? 0xFF6E9E45 : LINE_HOT);
        g.method_25294(on ? x + 11 : x + 2, y + 2, on ? x + 18 : x + 9, y + 8,
                on ? 0xFF8FE04A : 0xFF6A6A74);
        chit(x - 2, y - 2, 24, 14, r);
    }

    /* ---------- input ---------- */
    @Override
    public boolean method_25402(class_11909 ev, boolean dbl) {
        double mx = ev.comp_4798(), my = ev.comp_4799();
        // Only button 0 is handled; other buttons return false.
        if (ev.method_74245() != 0) return false;
        // Any left click ends editing and saves if a field was focused; a field's own hit sets
        // focus again.
        boolean hadFocus = focus != null;
        focus = null;
        if (hadFocus) OGHavenHud.save();
        // Searched from the end, so later registrations such as card buttons win over the card
        // body.
        for (int i = hits.size() - 1; i >= 0; i--) {
            Hit hh = hits.get(i);
            // Content hits are ignored outside the band, so clipped parts of cards or options
            // can't be clicked through the header or filter chips.
            if (hh.content() && (my < gridTop || my >= gridBot)) continue; // content is clipped
            if (hh.in(mx, my)) { hh.click().accept(mx); if (hh.drag()) dragging = hh; return true; }
        }
        return false;
    }
    Hit dragging = null;
    /**
     * Replays the held slider with the new mouse x; dx and dy are unused.
     */
    @Override public boolean method_25403(class_11909 ev, double dx, double dy) {
        if (dragging == null) return false;
        dragging.click().accept(ev.comp_4798());
        return true;
    }
    @Override public boolean method_25406(class_11909 ev) {
        // Saving on release writes the slider value once instead of on every drag step.
        if (dragging != null) { dragging = null; OGHavenHud.save(); return true; }
        return false;
    }
    @Override
    public boolean method_25401(double mx, double my, double sx, double sy) {
        // 18 px per wheel step in settings, 22 px in the grid; the next render clamps the top end.
        if (open != null) setScroll = Math.max(0, setScroll - (float) sy * 18);
        else scroll = Math.max(0, scroll - (float) sy * 22);
        return true;
    }
    /** the buffer currently receiving text (search field or an edit-text option) */
    String current() {
        if ("search".equals(focus)) return search;
        if (focus != null && focus.startsWith("text:")) {
            // Limit 3 keeps any colons after the second in the option key.
            String[] p = focus.split(":", 3);
            return Modules.s(p[1], p[2]);
        }
        return null;
    }
    void put(String v) {
        // Changing the search resets grid scroll so the results start at the top.
        if ("search".equals(focus)) { search = v; scroll = 0; }
        else if (focus != null && focus.startsWith("text:")) {
            String[] p = focus.split(":", 3);
            Modules.set(p[1], p[2], v);
        }
    }
    @Override
    public boolean method_25400(class_11905 ev) {
        String buf = current();
        if (buf == null) return false;
        String s = ev.method_74226();
        // Characters are appended only while the buffer is under 100 chars; true is returned even
        // when input is dropped.
        if (s != null && !s.isEmpty() && buf.length() < 100) put(buf + s);
        return true; // steal typing while a field is focused
    }
    @Override
    public boolean method_25404(class_11908 ev) {
        String buf = current();
        if (buf != null) {
            int k = ev.comp_4795();
            // Backspace removes the last UTF-16 char; an empty buffer is left as is.
            if (k == GLFW.GLFW_KEY_BACKSPACE) { if (!buf.isEmpty()) put(buf.substring(0, buf.length() - 1)); return true; }
            if (k == GLFW.GLFW_KEY_ENTER || k == GLFW.GLFW_KEY_KP_ENTER || k == GLFW.GLFW_KEY_ESCAPE) {
                focus = null; OGHavenHud.save(); return true;
            }
            // All other keys are consumed while a field has focus.
            return true; // swallow all keys while typing
        }
        // Escape with settings open goes back to the grid; otherwise default handling applies.
        if (ev.comp_4795() == GLFW.GLFW_KEY_ESCAPE && open != null) { open = null; return true; }
        return super.method_25404(ev);
    }
}
