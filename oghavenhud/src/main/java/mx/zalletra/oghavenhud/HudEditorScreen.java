/*
 * Runs an in-game editor for the HUD layout: it draws the live HUD through OGHavenHud.drawAll,
 * outlines every rectangle in OGHavenHud.rects, and lets the user drag, resize, nudge, hide and
 * restyle elements. Rectangles are in unscaled HUD units and are multiplied by OGHavenHud.scale
 * for screen pixels, while stored positions in OGHavenHud.pos are percentages of OGHavenHud.sw/sh.
 * Every render rebuilds `hits`, a list of clickable screen rectangles with actions, and a mouse
 * press tests them newest-first, so widgets drawn later win. Each edit first pushes a snapshot
 * onto the paired undo stacks and then calls OGHavenHud.save().
 */
package mx.zalletra.oghavenhud;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.IntConsumer;

import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_437;

import org.lwjgl.glfw.GLFW;

public class HudEditorScreen extends class_437 {

    /**
     * Palettes offered as swatches; the current colour is matched on its low 24 bits only, so the
     * alpha byte here does not affect which swatch is ringed.
     */
    static final int[] ACCENTS = {0xFFFF8A1F, 0xFFFF3D6E, 0xFFFFC21F, 0xFF20D98A, 0xFF36C6FF, 0xFF7B6BFF, 0xFFB14BFF, 0xFFFFFFFF};
    static final int[] TEXTS = {0xFFFFFFFF, 0xFFFFE8C2, 0xFFBBBBBB, 0xFFFF8A1F, 0xFF36C6FF};
    /**
     * Snap reach in unscaled HUD units; snap() uses SNAP + 0.01 as a strict bound, so a distance
     * of exactly 4 still snaps.
     */
    static final int SNAP = 4;
    static final int CARD = 0xF2121318, CARD_LINE = 0x22FFFFFF, MUTED = 0xFF8D93A1, TEXT = 0xFFF1F2F6;

    final class_437 parent;
    /**
     * dragging is set on press, before any movement; selected is set only when a press is released
     * without passing the movement dead zone.
     */
    String dragging = null, selected = null;
    /**
     * offX/offY hold the grab point relative to the element origin in unscaled units, so the
     * element keeps its place under the cursor; pressX/pressY are screen coordinates used for the
     * 3-pixel dead zone.
     */
    double offX, offY, pressX, pressY;
    boolean moved = false;
    String sheet = null;             // "elements" | "style" | null
    /**
     * Pixel offset of the elements list; the scroll wheel subtracts 16 per notch and elementsSheet
     * clamps it to the content height every frame.
     */
    float sheetScroll = 0;
    /**
     * Each guide is {axis, position}: axis 0 draws a vertical line at x, anything else a
     * horizontal line at y, with the position in unscaled units.
     */
    final List<int[]> guides = new ArrayList<>();
    /**
     * Newest snapshot at the head; undoOn must be pushed and popped in the same places so the two
     * deques stay aligned index for index.
     */
    final ArrayDeque<Map<String, float[]>> undo = new ArrayDeque<>();
    String toast = null;
    /**
     * The toast shows for 1500 ms after toastAt and is never cleared, only no longer drawn;
     * openedAt feeds Gfx.openK for the backdrop fade-in.
     */
    long toastAt = 0, openedAt = System.currentTimeMillis();

    /**
     * A rectangle in screen pixels plus its action; an empty action is used to swallow clicks so
     * they neither reach an element underneath nor count as an outside click.
     */
    record Hit(int x, int y, int w, int h, Runnable run) {}
    final List<Hit> hits = new ArrayList<>();
    /**
     * Recomputed by sheet() every frame from the current screen size.
     */
    int sheetX, sheetY, sheetW, sheetH;
    /**
     * Vertical bounds of the scrolling list, also used to limit hover and clicks to the visible
     * part.
     */
    int listTop, listBottom;

    public HudEditorScreen(class_437 parent) {
        super(class_2561.method_43470("Editar HUD"));
        this.parent = parent;
        // Cleared again on every exit path: method_25419, openMods and openSettings.
        OGHavenHud.editing = true;
    }

    @Override
    public boolean method_25421() {
        return true;
    }

    @Override
    public void method_25419() {
        OGHavenHud.editing = false;
        OGHavenHud.save();
        class_310.method_1551().method_1507(parent);
    }

    // ---------------------------------------------------------------------
    // UNDO / TOAST
    // ---------------------------------------------------------------------

    void snapshot() {
        // Position arrays are cloned because undo and all edits write into the live arrays in
        // place; a shared reference would change with the screen. Scales go under "§" + id as
        // one-element arrays.
        Map<String, float[]> s = new HashMap<>();
        for (Map.Entry<String, float[]> e : OGHavenHud.pos.entrySet()) s.put(e.getKey(), e.getValue().clone());
        for (Modules.Mod m : Modules.ALL)
            if (m.hud && Modules.opt(m.id, "scale") != null)
                s.put("§" + m.id, new float[]{Modules.f(m.id, "scale")});
        // The null value makes doUndo skip this key; the active set itself is kept in undoOn.
        s.put("§§on", null); // marcador del conjunto de módulos activos
        undo.push(s);
        undoOn.push(new HashSet<>(OGHavenHud.on));
        // Caps history at 40, dropping the oldest entry from both deques together.
        while (undo.size() > 40) { undo.removeLast(); undoOn.removeLast(); }
    }

    /**
     * Active-module sets, one per snapshot in undo, in the same order.
     */
    final ArrayDeque<Set<String>> undoOn = new ArrayDeque<>();

    void doUndo() {
        // Both stacks are popped together; when history is empty both polls return null.
        Map<String, float[]> s = undo.poll();
        Set<String> onSnap = undoOn.poll();
        if (s == null) { say("Nada que deshacer"); return; }
        for (Map.Entry<String, float[]> e : s.entrySet()) {
            if (e.getValue() == null) continue;
            // Keys starting with "§" restore a scale: "§X" becomes Modules.set("X", "scale",
            // value).
            if (e.getKey().startsWith("§")) Modules.set(e.getKey().substring(1), "scale", e.getValue()[0]);
            else {
                float[] p = OGHavenHud.pos.get(e.getKey());
                // Positions are written back into the existing arrays and only for ids still
                // present; entries added after the snapshot are left as they are.
                if (p != null) { p[0] = e.getValue()[0]; p[1] = e.getValue()[1]; }
            }
        }
        if (onSnap != null) { OGHavenHud.on.clear(); OGHavenHud.on.addAll(onSnap); }
        OGHavenHud.save();
        say("Deshecho");
    }

    void say(String t) { toast = t; toastAt = System.currentTimeMillis(); }

    /**
     * Falls back to the raw id for ids that are not in Modules.BY_ID.
     */
    static String name(String id) {
        Modules.Mod m = Modules.BY_ID.get(id);
        return m == null ? id : m.name;
    }

    /**
     * Elements without a "scale" option count as 1.
     */
    static float elScale(String id) {
        return Modules.opt(id, "scale") != null ? Modules.f(id, "scale") : 1f;
    }

    // ---------------------------------------------------------------------
    // RENDER
    // ---------------------------------------------------------------------

    @Override
    public void method_25394(class_332 g, int mouseX, int mouseY, float pt) {
        int sw = field_22789, sh = field_22790;
        class_327 font = this.field_22793;
        int acc = OGHavenHud.accentColor;
        // Cleared first so that every widget re-registers below; clickable areas therefore always
        // match what was drawn last frame.
        hits.clear();

        float open = Gfx.openK(openedAt);
        // Backdrop alpha follows the open factor, so the dimming fades in.
        g.method_25294(0, 0, sw, sh, Gfx.alpha(0x66000000, open));

        // cuadrícula mientras se arrastra
        if (dragging != null) {
            for (int x = 0; x < sw; x += 20) g.method_25294(x, 0, x + 1, sh, 0x0AFFFFFF);
            for (int y = 0; y < sh; y += 20) g.method_25294(0, y, sw, y + 1, 0x0AFFFFFF);
        }

        // The HUD is drawn first so the outlines and labels go on top of it.
        OGHavenHud.drawAll(g);
        float s = OGHavenHud.scale;
        // Hover is suppressed while a sheet is open; during a drag the dragged element counts as
        // hovered.
        String hover = (dragging == null && sheet == null) ? elementAt(mouseX, mouseY) : dragging;
        int accFull = 0xFF000000 | (acc & 0xFFFFFF);

        for (int[] gd : guides) {
            // Guide positions are unscaled, so they are multiplied by the HUD scale here.
            if (gd[0] == 0) { int x = Math.round(gd[1] * s); g.method_25294(x, 0, x + 1, sh, accFull); }
            else { int y = Math.round(gd[1] * s); g.method_25294(0, y, sw, y + 1, accFull); }
        }

        // manijas en cada elemento
        for (Map.Entry<String, int[]> e : OGHavenHud.rects.entrySet()) {
            int[] r = e.getValue();
            // Outlines are padded 2 pixels outward; for r = {10,20,40,8} and s = 1.5 this gives
            // x0=13, y0=28, x1=77, y1=44.
            int x0 = Math.round(r[0] * s) - 2, y0 = Math.round(r[1] * s) - 2;
            int x1 = Math.round((r[0] + r[2]) * s) + 2, y1 = Math.round((r[1] + r[3]) * s) + 2;
            String id = e.getKey();
            boolean sel = id.equals(selected), hov = id.equals(hover);
            if (sel || hov)
                Gfx.round(g, x0, y0, x1 - x0, y1 - y0, 3,
                        sel ? (0x26000000 | (acc & 0xFFFFFF)) : 0x14FFFFFF);
            dashed(g, x0, y0, x1, y1, sel ? accFull : (hov ? 0xCCFFFFFF : 0x40FFFFFF), sel || hov);
            if (hov || sel) {
                // Name labels are hidden while dragging.
                if (dragging != null) continue;
                String lbl = name(id);
                int lw = font.method_1727(lbl) + 10;
                // The label sits 14 pixels above the box unless that would come within 2 pixels of
                // the top edge, in which case it goes 3 pixels below.
                int ly = y0 - 14 < 2 ? y1 + 3 : y0 - 14;
                Gfx.round(g, x0, ly, lw, 12, 6, sel ? accFull : 0xE6101014);
                g.method_51433(font, lbl, x0 + 5, ly + 2, sel ? 0xFF111111 : TEXT, false);
            }
        }

        // The toolbar and popover disappear only once the drag has left the dead zone, so a plain
        // click does not make them flicker.
        boolean moving = dragging != null && moved;
        if (!moving && sheet == null) toolbar(g, font, sw, sh, mouseX, mouseY, open);
        if (selected != null && !moving && sheet == null
                && OGHavenHud.rects.containsKey(selected)) popover(g, font, sw, sh, mouseX, mouseY);
        if (sheet != null) sheet(g, font, sw, sh, mouseX, mouseY);

        // barra de ayuda
        String help = moving ? "Suelta para dejarlo · Alt: sin imán"
                : sheet != null ? "ESC o clic afuera para cerrar"
                : "Arrastra para mover · Rueda encima: tamaño · Clic: opciones · Ctrl+Z: deshacer";
        int hw = font.method_1727(help) + 16;
        Gfx.round(g, (sw - hw) / 2, sh - 20, hw, 15, 7, 0xB3101014);
        g.method_51433(font, help, (sw - hw) / 2 + 8, sh - 16, 0xFFC9CDD6, false);

        // The toast is centred near the top and uses the accent colour.
        if (toast != null && System.currentTimeMillis() - toastAt < 1500) {
            int tw = font.method_1727(toast) + 16;
            Gfx.round(g, (sw - tw) / 2, 10, tw, 16, 8, 0xF0101014);
            g.method_51433(font, toast, (sw - tw) / 2 + 8, 14, acc, false);
        }
    }

    /**
     * Solid mode draws four 1-pixel edges; otherwise it draws 3-pixel dashes every 6 pixels,
     * clamped to x1/y1 so the last dash never overshoots the corner.
     */
    static void dashed(class_332 g, int x0, int y0, int x1, int y1, int color, boolean solid) {
        if (solid) {
            g.method_25294(x0, y0, x1, y0 + 1, color);
            g.method_25294(x0, y1 - 1, x1, y1, color);
            g.method_25294(x0, y0, x0 + 1, y1, color);
            g.method_25294(x1 - 1, y0, x1, y1, color);
            return;
        }
        for (int x = x0; x < x1; x += 6) {
            g.method_25294(x, y0, Math.min(x + 3, x1), y0 + 1, color);
            g.method_25294(x, y1 - 1, Math.min(x + 3, x1), y1, color);
        }
        for (int y = y0; y < y1; y += 6) {
            g.method_25294(x0, y, x0 + 1, Math.min(y + 3, y1), color);
            g.method_25294(x1 - 1, y, x1, Math.min(y + 3, y1), color);
        }
    }

    void toolbar(class_332 g, class_327 font, int sw, int sh, int mx, int my, float open) {
        int acc = OGHavenHud.accentColor;
        // The modules button sits just above the vertical middle of the screen and the tool row
        // sits just below it.
        int w = 132, h = 28, x = (sw - w) / 2, y = sh / 2 - h - 4;
        Gfx.round(g, x, y, w, h, 9, in(mx, my, x, y, w, h) ? (Gfx.mix(acc, 0xFFFFFFFF, 0.15f) | 0xFF000000) : acc | 0xFF000000);
        Gfx.textCentered(g, font, "⚙  MÓDULOS", sw / 2f, y + 9.5f, 1.15f, 0xFF111111, false);
        hits.add(new Hit(x, y, w, h, this::openMods));

        // fila de herramientas: Elementos · Estilo · Deshacer · Restablecer · Listo
        String[][] tools = {
                {"▦", "Elementos", "elements"},
                {"✎", "Estilo", "style"},
                {"↶", "Deshacer", "undo"},
                {"↺", "Restablecer", "reset"},
                {"✔", "Listo", "done"}};
        // Five 26-pixel buttons with 6-pixel gaps give 5*26 + 4*6 = 154 pixels, centred
        // horizontally.
        int bw = 26, gap = 6, total = tools.length * bw + (tools.length - 1) * gap;
        int bx = (sw - total) / 2, by = sh / 2 + 6;
        String hoverLbl = null;
        for (String[] t : tools) {
            boolean hov = in(mx, my, bx, by, bw, bw);
            // A disabled undo is only greyed; its hit is still registered, so a click reaches
            // doUndo and shows the "nothing to undo" toast.
            boolean disabled = t[2].equals("undo") && undo.isEmpty();
            Gfx.panel(g, bx, by, bw, bw, 7,
                    t[2].equals("done") ? (hov ? 0xFF2FBF6F : 0xE6229955) : (hov ? 0xF0262830 : CARD), CARD_LINE);
            Gfx.textCentered(g, font, t[0], bx + bw / 2f, by + 7, 1.25f,
                    disabled ? 0xFF555A66 : (t[2].equals("done") ? 0xFFFFFFFF : TEXT), false);
            String key = t[2];
            hits.add(new Hit(bx, by, bw, bw, () -> tool(key)));
            if (hov) hoverLbl = t[1];
            bx += bw + gap;
        }
        if (hoverLbl != null) {
            int lw = font.method_1727(hoverLbl) + 12;
            Gfx.round(g, (sw - lw) / 2, by + bw + 5, lw, 13, 6, 0xE6101014);
            g.method_51433(font, hoverLbl, (sw - lw) / 2 + 6, by + bw + 8, TEXT, false);
        }
    }

    void tool(String k) {
        switch (k) {
            // Opening a sheet resets its scroll and drops the selection so the popover does not
            // reopen behind it.
            case "elements", "style" -> { sheet = k; sheetScroll = 0; selected = null; }
            case "undo" -> doUndo();
            case "reset" -> {
                // The snapshot comes before the reset so Ctrl+Z can bring the previous layout
                // back.
                snapshot();
                OGHavenHud.resetPositions();
                OGHavenHud.save();
                say("Posiciones de fábrica · Ctrl+Z para volver");
            }
            case "done" -> method_25419();
        }
    }

    // ---------------------------------------------------------------------
    // WIDGETS COMUNES
    // ---------------------------------------------------------------------

    void openMods() {
        // Leaves like method_25419 but hands ModsScreen this editor's own parent rather than this
        // screen.
        OGHavenHud.editing = false;
        OGHavenHud.save();
        class_310.method_1551().method_1507(new ModsScreen(parent));
    }

    void openSettings(String id) {
        OGHavenHud.editing = false;
        OGHavenHud.save();
        ModsScreen ms = new ModsScreen(parent);
        // ms.open is set only for ids that Modules.BY_ID knows.
        if (Modules.BY_ID.containsKey(id)) ms.open = id;
        class_310.method_1551().method_1507(ms);
    }

    // ---------------------------------------------------------------------
    // POPOVER (clic en un elemento)
    // ---------------------------------------------------------------------

    void popover(class_332 g, class_327 font, int sw, int sh, int mx, int my) {
        int acc = OGHavenHud.accentColor;
        int[] r = OGHavenHud.rects.get(selected);
        float s = OGHavenHud.scale;
        int x0 = Math.round(r[0] * s), y0 = Math.round(r[1] * s);
        int x1 = Math.round((r[0] + r[2]) * s), y1 = Math.round((r[1] + r[3]) * s);
        int w = 150, h = 92, px, py;
        // Placement tries right of the element, then left, then a horizontal position clamped to
        // the screen. For sw=400, x0=200, x1=300: 458 does not fit, 42 does, so px=42.
        if (x1 + 8 + w < sw) px = x1 + 8;
        else if (x0 - 8 - w >= 0) px = x0 - 8 - w;
        else px = Math.max(4, Math.min(sw - w - 4, x0));
        py = Math.max(4, Math.min(sh - h - 24, y0));
        // When px equals the clamped fallback, the panel moves clear of the element vertically:
        // below it if that stays above the 24-pixel help strip, otherwise above it.
        if (px == Math.max(4, Math.min(sw - w - 4, x0))) { // si quedó encima/abajo
            py = (y1 + 8 + h < sh - 24) ? y1 + 8 : Math.max(4, y0 - h - 8);
        }
        Gfx.panel(g, px, py, w, h, 8, CARD, CARD_LINE);
        // Registered before its own buttons, so those buttons win; clicks on empty panel space are
        // absorbed instead of starting a drag or deselecting.
        hits.add(new Hit(px, py, w, h, () -> {}));

        String name = name(selected);
        while (font.method_1727(name) > w - 30 && name.length() > 4) name = name.substring(0, name.length() - 2);
        g.method_51433(font, name, px + 9, py + 8, TEXT, false);
        closeX(g, font, px + w - 15, py + 5, mx, my, () -> selected = null);

        // fila de tamaño
        boolean scalable = Modules.opt(selected, "scale") != null;
        g.method_51433(font, "Tamaño", px + 9, py + 24, MUTED, false);
        if (scalable) {
            float v = elScale(selected);
            String pct = Math.round(v * 100) + "%";
            g.method_51433(font, pct, px + w - 9 - font.method_1727(pct), py + 24, TEXT, false);
            int bx = px + 24, bw = w - 48, by = py + 38;
            g.method_25294(bx, by, bx + bw, by + 3, 0x33FFFFFF);
            // Maps the scale range 0.5–2.0 onto the bar width: with bw=102 and v=1.25, filled =
            // round(102*0.75/1.5) = 51.
            int filled = Math.round(bw * (v - 0.5f) / 1.5f);
            g.method_25294(bx, by, bx + filled, by + 3, 0xFF000000 | (acc & 0xFFFFFF));
            Gfx.circle(g, bx + filled, by + 1, 4, 0xFFFFFFFF);
            hits.add(new Hit(bx - 4, by - 5, bw + 8, 13, () -> {})); // bloquea clics sobre la barra
            stepper(g, font, px + 7, by - 5, "–", mx, my, () -> bump(-0.1f));
            stepper(g, font, px + w - 19, by - 5, "+", mx, my, () -> bump(0.1f));
        } else {
            String hint = "Fijo";
            g.method_51433(font, hint, px + w - 9 - font.method_1727(hint), py + 24, MUTED, false);
        }

        int by2 = py + 52;
        int bw2 = (w - 22) / 2;
        // Two half-width buttons: bw2 = (150-22)/2 = 64.
        pill(g, font, px + 8, by2, bw2, "↔ Centrar", mx, my, () -> center(selected));
        pill(g, font, px + 14 + bw2, by2, bw2, "⚙ Ajustes", mx, my, () -> openSettings(selected));
        pill(g, font, px + 8, by2 + 18, w - 16, "Ocultar este elemento", mx, my, () -> hide(selected));
    }

    void bump(float d) {
        snapshot();
        // Steps by 0.1, rounds to one decimal and clamps to 0.5–2.0; 1.97 + 0.1 rounds to 2.1 and
        // clamps to 2.0.
        float v = Math.max(0.5f, Math.min(2.0f, Math.round((elScale(selected) + d) * 10) / 10f));
        Modules.set(selected, "scale", v);
        OGHavenHud.save();
    }

    void center(String id) {
        int[] r = OGHavenHud.rects.get(id);
        if (r == null) return;
        snapshot();
        // Centres horizontally only and keeps the current y; with sw=480 and width 100 the left
        // edge becomes 190.
        place(id, (OGHavenHud.sw - r[2]) / 2.0, r[1], r);
        OGHavenHud.save();
        say("Centrado");
    }

    void hide(String id) {
        snapshot();
        // Only the active set changes; since snapshot() also saves that set, Ctrl+Z shows the
        // element again.
        OGHavenHud.on.remove(id);
        if (id.equals(selected)) selected = null;
        OGHavenHud.save();
        say(name(id) + " oculto · Ctrl+Z para volver");
    }

    void stepper(class_332 g, class_327 font, int x, int y, String label, int mx, int my, Runnable run) {
        Gfx.round(g, x, y, 12, 12, 6, in(mx, my, x, y, 12, 12) ? 0xFF3A3D48 : 0xFF262830);
        Gfx.textCentered(g, font, label, x + 6f, y + 2f, 1f, TEXT, false);
        hits.add(new Hit(x, y, 12, 12, run));
    }

    void pill(class_332 g, class_327 font, int x, int y, int w, String label, int mx, int my, Runnable run) {
        Gfx.round(g, x, y, w, 15, 6, in(mx, my, x, y, w, 15) ? 0xFF33363F : 0xFF22242B);
        Gfx.textCentered(g, font, label, x + w / 2f, y + 4f, 1f, TEXT, false);
        hits.add(new Hit(x, y, w, 15, run));
    }

    void closeX(class_332 g, class_327 font, int x, int y, int mx, int my, Runnable run) {
        Gfx.textCentered(g, font, "✕", x + 5.5f, y + 2f, 1f, in(mx, my, x, y, 11, 11) ? 0xFFFFFFFF : MUTED, false);
        // The hit area is larger than the 11-pixel glyph area, 2 pixels beyond it on each side, so
        // the close mark is easier to hit.
        hits.add(new Hit(x - 2, y - 2, 15, 15, run));
    }

    // ---------------------------------------------------------------------
    // HOJAS DE ELEMENTOS / ESTILO
    // ---------------------------------------------------------------------

    void sheet(class_332 g, class_327 font, int sw, int sh, int mx, int my) {
        int acc = OGHavenHud.accentColor;
        // Dims everything behind the sheet; the full-sheet empty hit then keeps clicks inside it
        // from counting as outside clicks, which close the sheet.
        g.method_25294(0, 0, sw, sh, 0x66000000);
        sheetW = Math.min(340, sw - 20);
        // The style sheet is shorter (230) than the elements sheet (300), and both stay at least
        // 50 pixels shorter than the screen.
        sheetH = Math.min(sh - 50, sheet.equals("style") ? 230 : 300);
        sheetX = (sw - sheetW) / 2;
        sheetY = (sh - sheetH) / 2 - 6;
        Gfx.panel(g, sheetX, sheetY, sheetW, sheetH, 10, CARD, CARD_LINE);
        hits.add(new Hit(sheetX, sheetY, sheetW, sheetH, () -> {}));
        Gfx.text(g, font, sheet.equals("style") ? "Estilo del HUD" : "Elementos del HUD",
                sheetX + 14, sheetY + 12, 1.25f, TEXT, false);
        g.method_51433(font, sheet.equals("style") ? "Se aplica a todos los elementos"
                : "Prende los que quieras ver en pantalla", sheetX + 14, sheetY + 27, MUTED, false);
        closeX(g, font, sheetX + sheetW - 20, sheetY + 10, mx, my, () -> sheet = null);
        g.method_25294(sheetX + 1, sheetY + 40, sheetX + sheetW - 1, sheetY + 41, CARD_LINE);

        if (sheet.equals("elements")) elementsSheet(g, font, mx, my, acc);
        else styleSheet(g, font, mx, my, acc);
    }

    void elementsSheet(class_332 g, class_327 font, int mx, int my, int acc) {
        List<Modules.Mod> all = new ArrayList<>();
        for (Modules.Mod m : Modules.ALL) if (m.hud) all.add(m);
        int cols = 2, gap = 6, cw = (sheetW - 28 - gap) / cols, ch = 22;
        listTop = sheetY + 46;
        listBottom = sheetY + sheetH - 8;
        // Two columns with 28-pixel row pitch: 9 HUD modules give 5 rows and 140 pixels of
        // content, and scroll is clamped to whatever exceeds the visible height.
        int rows = (all.size() + cols - 1) / cols;
        int content = rows * (ch + gap);
        sheetScroll = Math.max(0, Math.min(sheetScroll, Math.max(0, content - (listBottom - listTop))));

        // Called with the list bounds and matched by method_44380 after the loop; the two calls
        // must stay paired.
        g.method_44379(sheetX, listTop, sheetX + sheetW, listBottom);
        for (int i = 0; i < all.size(); i++) {
            Modules.Mod m = all.get(i);
            int col = i % cols, row = i / cols;
            int cx = sheetX + 14 + col * (cw + gap);
            int cy = listTop + row * (ch + gap) - Math.round(sheetScroll);
            // Cards entirely outside the list are skipped.
            if (cy + ch < listTop || cy > listBottom) continue;
            boolean on = OGHavenHud.on.contains(m.id);
            // Hover also requires the cursor to be inside the list range, so parts outside it do
            // not highlight.
            boolean hov = in(mx, my, cx, cy, cw, ch) && my >= listTop && my < listBottom;
            Gfx.round(g, cx, cy, cw, ch, 6, hov ? 0xFF2A2C35 : 0xFF1E2027);
            String nm = m.name;
            while (font.method_1727(nm) > cw - 40 && nm.length() > 4) nm = nm.substring(0, nm.length() - 2);
            if (!nm.equals(m.name)) nm += "…";
            g.method_51433(font, nm, cx + 8, cy + 7, on ? TEXT : MUTED, false);
            toggle(g, cx + cw - 28, cy + 6, on, acc);
            // Only cards fully inside the list get a hit, so cards clipped at either edge cannot
            // be toggled until scrolled into view.
            if (cy >= listTop && cy + ch <= listBottom)
                hits.add(new Hit(cx, cy, cw, ch, () -> {
                    snapshot();
                    // remove() returns false when the module was off, so the same click switches
                    // it on and also removes it from OGHavenHud.broken.
                    if (!OGHavenHud.on.remove(m.id)) { OGHavenHud.on.add(m.id); OGHavenHud.broken.remove(m.id); }
                    OGHavenHud.save();
                }));
        }
        g.method_44380();
    }

    void styleSheet(class_332 g, class_327 font, int mx, int my, int acc) {
        int x = sheetX + 14, w = sheetW - 28, y = sheetY + 50;
        // Each row returns the next y, 24 pixels lower. The global scale steps by 0.1 between 0.5
        // and 2.5, a wider range than the per-element 0.5–2.0.
        y = row(g, font, x, y, w, "Tamaño de todo", Math.round(OGHavenHud.scale * 100) + "%", mx, my,
                () -> OGHavenHud.scale = Math.max(0.5f, Math.round((OGHavenHud.scale - 0.1f) * 10) / 10f),
                () -> OGHavenHud.scale = Math.min(2.5f, Math.round((OGHavenHud.scale + 0.1f) * 10) / 10f));
        y = switchRow(g, font, x, y, w, "Fondo detrás del texto", OGHavenHud.background, mx, my, acc,
                () -> OGHavenHud.background = !OGHavenHud.background);
        y = row(g, font, x, y, w, "Opacidad del fondo", OGHavenHud.bgOpacityPct + "%", mx, my,
                () -> setOpacity(OGHavenHud.bgOpacityPct - 10), () -> setOpacity(OGHavenHud.bgOpacityPct + 10));
        y = switchRow(g, font, x, y, w, "Esquinas redondas", OGHavenHud.roundedBg, mx, my, acc,
                () -> OGHavenHud.roundedBg = !OGHavenHud.roundedBg);
        y = switchRow(g, font, x, y, w, "Sombra en el texto", OGHavenHud.shadow, mx, my, acc,
                () -> OGHavenHud.shadow = !OGHavenHud.shadow);
        y = swatches(g, font, x, y, w, "Color de acento", ACCENTS, OGHavenHud.accentColor, mx, my, c -> OGHavenHud.accentColor = c);
        swatches(g, font, x, y, w, "Color del texto", TEXTS, OGHavenHud.textColor, mx, my, c -> OGHavenHud.textColor = c);
    }

    void setOpacity(int pct) {
        OGHavenHud.bgOpacityPct = Math.max(0, Math.min(100, pct));
        // Only the alpha byte is derived and RGB stays zero: 70% gives 70*255/100 = 178, so
        // bgColor = 0xB2000000.
        OGHavenHud.bgColor = ((OGHavenHud.bgOpacityPct * 255 / 100) << 24);
    }

    // ---------------------------------------------------------------------
    // FILAS DE AJUSTES REUTILIZABLES
    // ---------------------------------------------------------------------

    int row(class_332 g, class_327 font, int x, int y, int w, String label, String value, int mx, int my, Runnable dec, Runnable inc) {
        g.method_51433(font, label, x, y + 4, TEXT, false);
        int bx = x + w - 70;
        // Both steppers wrap their action with save(), so each step is persisted right away.
        stepper(g, font, bx, y + 2, "–", mx, my, () -> { dec.run(); OGHavenHud.save(); });
        Gfx.textCentered(g, font, value, bx + 35f, y + 4f, 1f, TEXT, false);
        stepper(g, font, bx + 58, y + 2, "+", mx, my, () -> { inc.run(); OGHavenHud.save(); });
        g.method_25294(x, y + 19, x + w, y + 20, 0x14FFFFFF);
        return y + 24;
    }

    int switchRow(class_332 g, class_327 font, int x, int y, int w, String label, boolean on, int mx, int my, int acc, Runnable run) {
        g.method_51433(font, label, x, y + 4, TEXT, false);
        toggle(g, x + w - 22, y + 3, on, acc);
        // The whole 18-pixel-high row is clickable, not just the switch.
        hits.add(new Hit(x, y, w, 18, () -> { run.run(); OGHavenHud.save(); }));
        g.method_25294(x, y + 19, x + w, y + 20, 0x14FFFFFF);
        return y + 24;
    }

    int swatches(class_332 g, class_327 font, int x, int y, int w, String label, int[] colors, int current, int mx, int my, IntConsumer sel) {
        g.method_51433(font, label, x, y + 4, TEXT, false);
        // Swatches are right-aligned at a 13-pixel pitch; eight colours start 103 pixels left of
        // the row's right edge.
        int sx = x + w - colors.length * 13 + 1;
        for (int c : colors) {
            boolean cur = (c & 0xFFFFFF) == (current & 0xFFFFFF);
            if (cur) Gfx.circle(g, sx + 5, y + 8, 7, 0xFFFFFFFF);
            Gfx.circle(g, sx + 5, y + 8, 5, c | 0xFF000000);
            hits.add(new Hit(sx - 1, y + 1, 12, 14, () -> { sel.accept(c); OGHavenHud.save(); }));
            sx += 13;
        }
        g.method_25294(x, y + 19, x + w, y + 20, 0x14FFFFFF);
        return y + 24;
    }

    static void toggle(class_332 g, int x, int y, boolean on, int acc) {
        Gfx.round(g, x, y, 20, 10, 5, on ? (0xFF000000 | (acc & 0xFFFFFF)) : 0xFF3A3D48);
        Gfx.circle(g, on ? x + 15 : x + 5, y + 5, 4, 0xFFFFFFFF);
    }

    static boolean in(double mx, double my, int x, int y, int w, int h) {
        // Half-open test: the right and bottom edges are excluded.
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }

    // ---------------------------------------------------------------------
    // INTERACCIÓN
    // ---------------------------------------------------------------------

    String elementAt(double mx, double my) {
        float s = OGHavenHud.scale;
        // Converts the cursor to unscaled HUD units before comparing with rects, using the same
        // 2-unit margin as the drawn outlines.
        double cmx = mx / s, cmy = my / s;
        String best = null;
        long bestArea = Long.MAX_VALUE;
        for (Map.Entry<String, int[]> e : OGHavenHud.rects.entrySet()) {
            int[] r = e.getValue();
            if (cmx >= r[0] - 2 && cmx < r[0] + r[2] + 2 && cmy >= r[1] - 2 && cmy < r[1] + r[3] + 2) {
                long a = (long) r[2] * r[3];
                // The smallest containing area wins, so a small element over a large one stays
                // reachable; on equal areas the first one iterated is kept.
                if (a < bestArea) { bestArea = a; best = e.getKey(); }
            }
        }
        return best;
    }

    @Override
    public boolean method_25402(class_11909 event, boolean doubled) {
        double mx = event.comp_4798(), my = event.comp_4799();
        // Hits are tested newest-first, so later-drawn widgets take priority over earlier ones
        // beneath them.
        for (int i = hits.size() - 1; i >= 0; i--) {
            Hit h = hits.get(i);
            if (in(mx, my, h.x(), h.y(), h.w(), h.h())) { h.run().run(); return true; }
        }
        // With a sheet open, any click that misses every hit only closes the sheet.
        if (sheet != null) { sheet = null; return true; } // clic afuera de la hoja
        String hit = elementAt(mx, my);
        // Button 1 on an element hides it at once.
        if (hit != null && event.method_74245() == 1) { hide(hit); return true; }
        if (hit != null) {
            if (doubled) { openSettings(hit); return true; }
            int[] r = OGHavenHud.rects.get(hit);
            float s = OGHavenHud.scale;
            // The snapshot is taken on press; if the press ends without movement, the release
            // handler pops it again.
            snapshot();
            dragging = hit;
            moved = false;
            pressX = mx;
            pressY = my;
            offX = mx / s - r[0];
            offY = my / s - r[1];
            return true;
        }
        // A click on empty space clears the selection.
        selected = null;
        return false;
    }

    @Override
    public boolean method_25403(class_11909 event, double ddx, double ddy) {
        if (dragging == null) return false;
        double mx = event.comp_4798(), my = event.comp_4799();
        // Movement under 3 pixels, measured as |dx| + |dy|, is ignored until the drag first counts
        // as moved.
        if (!moved && Math.abs(mx - pressX) + Math.abs(my - pressY) < 3) return true;
        moved = true;
        float s = OGHavenHud.scale;
        int[] r = OGHavenHud.rects.get(dragging);
        int sw = OGHavenHud.sw, sh = OGHavenHud.sh;
        // Nothing is placed without a rect or a known HUD size, since place() divides by sw and
        // sh.
        if (r == null || sw <= 0 || sh <= 0) return true;
        double nx = mx / s - offX, ny = my / s - offY;

        guides.clear();
        if (!altDown()) {
            // Candidate lines are the screen edges and centre plus each other element's left,
            // right and centre (top, bottom and middle for y).
            List<Integer> xs = new ArrayList<>(List.of(0, sw / 2, sw));
            List<Integer> ys = new ArrayList<>(List.of(0, sh / 2, sh));
            for (Map.Entry<String, int[]> o : OGHavenHud.rects.entrySet()) {
                if (o.getKey().equals(dragging)) continue;
                int[] or = o.getValue();
                xs.add(or[0]); xs.add(or[0] + or[2]); xs.add(or[0] + or[2] / 2);
                ys.add(or[1]); ys.add(or[1] + or[3]); ys.add(or[1] + or[3] / 2);
            }
            // The two axes snap independently, each adding its own guide.
            double[] sx = snap(nx, r[2], xs), sy = snap(ny, r[3], ys);
            if (sx != null) { nx = sx[0]; guides.add(new int[]{0, (int) sx[1]}); }
            if (sy != null) { ny = sy[0]; guides.add(new int[]{1, (int) sy[1]}); }
        }
        // Clamping after snapping keeps the element fully inside the HUD area.
        nx = Math.max(0, Math.min(sw - r[2], nx));
        ny = Math.max(0, Math.min(sh - r[3], ny));
        place(dragging, nx, ny, r);
        return true;
    }

    static double[] snap(double pos, int size, List<Integer> lines) {
        double best = SNAP + 0.01;
        double[] out = null;
        for (int l : lines)
            for (double[] a : new double[][]{{l, l}, {l - size / 2.0, l}, {l - size, l}}) {
                double d = Math.abs(pos - a[0]);
                if (d < best) { best = d; out = new double[]{a[0], a[1]}; }
            }
        return out;
    }

    void place(String id, double nx, double ny, int[] r) {
        int sw = OGHavenHud.sw, sh = OGHavenHud.sh;
        float[] p = OGHavenHud.pos.get(id);
        if (p == null) return;
        // For "topbar" and "music" the stored x is the horizontal centre rather than the left
        // edge.
        if ("topbar".equals(id) || "music".equals(id)) nx += r[2] / 2.0;
        // Stored as percentages clamped to 0–100: nx=120 with sw=480 gives 25.
        p[0] = (float) Math.max(0, Math.min(100, nx / sw * 100.0));
        p[1] = (float) Math.max(0, Math.min(100, ny / sh * 100.0));
    }

    static boolean altDown() {
        try {
            // Reads the Alt keys straight from GLFW on the window handle; any failure returns
            // false, so snapping stays on.
            long h = class_310.method_1551().method_22683().method_4490();
            return GLFW.glfwGetKey(h, GLFW.GLFW_KEY_LEFT_ALT) == GLFW.GLFW_PRESS
                    || GLFW.glfwGetKey(h, GLFW.GLFW_KEY_RIGHT_ALT) == GLFW.GLFW_PRESS;
        } catch (Throwable t) { return false; }
    }

    @Override
    public boolean method_25406(class_11909 event) {
        guides.clear();
        if (dragging != null) {
            // Without movement this was a click: select the element and discard the press snapshot
            // from both stacks. After a real move, deselect and persist.
            if (!moved) { selected = dragging; undo.poll(); undoOn.poll(); }
            else { selected = null; OGHavenHud.save(); }
            dragging = null;
            moved = false;
            return true;
        }
        return false;
    }

    @Override
    public boolean method_25401(double mx, double my, double sx, double sy) {
        // With a sheet open, the wheel only scrolls; the elements sheet clamps the value next
        // frame.
        if (sheet != null) { sheetScroll -= (float) sy * 16; return true; }
        String hit = elementAt(mx, my);
        // Falls back to the selected element when the cursor is over none.
        if (hit == null) hit = selected;
        if (hit != null && Modules.opt(hit, "scale") != null) {
            snapshot();
            // Steps of 0.05, rounded to two decimals and clamped to 0.5–2.0; every notch pushes
            // its own snapshot.
            float v = Math.max(0.5f, Math.min(2.0f, Math.round((elScale(hit) + (sy > 0 ? 0.05f : -0.05f)) * 100) / 100f));
            Modules.set(hit, "scale", v);
            say(name(hit) + " · " + Math.round(v * 100) + "%");
            OGHavenHud.save();
            return true;
        }
        return false;
    }

    @Override
    public boolean method_25404(class_11908 event) {
        int key = event.comp_4795();
        boolean ctrl = (event.comp_4797() & GLFW.GLFW_MOD_CONTROL) != 0;
        boolean shift = (event.comp_4797() & GLFW.GLFW_MOD_SHIFT) != 0;
        if (key == GLFW.GLFW_KEY_ESCAPE) {
            // Escape peels one layer per press: first the sheet, then the selection, and only then
            // closes the editor.
            if (sheet != null) { sheet = null; return true; }
            if (selected != null) { selected = null; return true; }
            method_25419();
            return true;
        }
        if (key == GLFW.GLFW_KEY_Z && ctrl) { doUndo(); return true; }
        if (selected != null && sheet == null) {
            int[] r = OGHavenHud.rects.get(selected);
            // Arrows move 1 unscaled unit, or 5 with Shift, clamped so the element stays on the
            // HUD.
            int step = shift ? 5 : 1;
            int dx = key == GLFW.GLFW_KEY_LEFT ? -step : key == GLFW.GLFW_KEY_RIGHT ? step : 0;
            int dy = key == GLFW.GLFW_KEY_UP ? -step : key == GLFW.GLFW_KEY_DOWN ? step : 0;
            if ((dx != 0 || dy != 0) && r != null) {
                snapshot();
                place(selected, Math.max(0, Math.min(OGHavenHud.sw - r[2], r[0] + dx)),
                        Math.max(0, Math.min(OGHavenHud.sh - r[3], r[1] + dy)), r);
                OGHavenHud.save();
                return true;
            }
            if (key == GLFW.GLFW_KEY_DELETE || key == GLFW.GLFW_KEY_BACKSPACE) { hide(selected); return true; }
            if (key == GLFW.GLFW_KEY_ENTER || key == GLFW.GLFW_KEY_KP_ENTER) { openSettings(selected); return true; }
        }
        // Keys not handled above fall through to the parent class.
        return super.method_25404(event);
    }
}
