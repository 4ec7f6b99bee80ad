/*
 * Shows a hand-drawn player action menu, or first a scrollable player picker when no name was
 * given. Each render rebuilds the boxes and actions lists in step, so click i runs action i.
 * Choosing a player in the picker only sets name, and the next render draws the menu instead. Menu
 * actions copy the name, open chat with a private-message command, write a friend command file for
 * an external launcher, or open profile pages in the browser. Short feedback comes from say() and
 * shows for 1.8 seconds above the menu.
 */
package mx.zalletra.oghavenhud;

import com.mojang.authlib.GameProfile;

import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_156;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_408;
import net.minecraft.class_437;
import net.minecraft.class_634;
import net.minecraft.class_640;

/**
 * Menú de acciones sobre un jugador, pintado a mano con los mismos helpers que
 * los HUDs (estilo + acento del HUD). Sin nombre, primero muestra la lista del
 * tab-list para elegir uno.
 */
public class PlayerMenuScreen extends class_437 {
    String name; UUID uuid;
    /**
     * Kept index-aligned with boxes: each entry runs when its box is clicked.
     */
    final List<Runnable> actions = new ArrayList<Runnable>();
    /**
     * Each entry is {x, y, width, height} in screen pixels, rebuilt on every render.
     */
    final List<int[]> boxes = new ArrayList<int[]>(); // rows del menú u items del picker
    final List<String> labels = new ArrayList<String>();
    String toast = null; long toastAt = 0; // feedback de "Copiado", "enviado", etc.
    /**
     * Pixels scrolled in the picker; render clamps it, so the wheel can move it out of range for
     * one frame at most.
     */
    float scroll = 0;

    public PlayerMenuScreen(String name, UUID uuid) {
        super(class_2561.method_43470("Jugador"));
        this.name = name; this.uuid = uuid;
    }

    @Override public boolean method_25421() { return false; }

    static void open(String url) { try { class_156.method_668().method_670(url); } catch (Throwable e) { System.err.println("[OGHaven HUD] No pude abrir " + url + ": " + e); } }
    /**
     * Falls back to the raw name if encoding fails.
     */
    static String enc(String s){ try{ return URLEncoder.encode(s, "UTF-8"); }catch(Exception e){ return s; } }
    void say(String s){ toast = s; toastAt = System.currentTimeMillis(); }

    /** Jugadores conectados leídos del tab-list (vía name/getName por reflection). */
    List<String> players() {
        // Tries the accessor name, then getName, on each profile and keeps the first that works.
        // Entries with no usable name are skipped, and any failure gives a shorter or empty list
        // instead of an error.
        List<String> out = new ArrayList<String>();
        try {
            class_634 net2 = class_310.method_1551().method_1562();
            if (net2 != null) for (class_640 pe : net2.method_2880()) {
                GameProfile gp = pe.method_2966();
                String n = null;
                for (String mn : new String[]{"name", "getName"}) {
                    try { n = (String) gp.getClass().getMethod(mn).invoke(gp); break; } catch (Throwable ignored) {}
                }
                if (n != null && !n.isEmpty()) out.add(n);
            }
        } catch (Throwable ignored) {}
        out.sort(String.CASE_INSENSITIVE_ORDER);
        return out;
    }

    @Override public void method_25394(class_332 ctx, int mouseX, int mouseY, float delta) {
        int W = field_22789, H = field_22790; class_327 tr = field_22793; int acc = OGHavenHud.accentColor;
        ctx.method_25294(0, 0, W, H, 0x90000000);
        actions.clear(); boxes.clear(); labels.clear();
        int w = 220, x = (W - w) / 2;

        if (name == null) { // picker cuando no hay nombre
            List<String> pl = players();
            // The panel grows by 14 pixels per row, with room for at least one row, and never
            // exceeds the screen height minus 40.
            int h = Math.min(H - 40, 34 + Math.max(1, pl.size()) * 14), y = (H - h) / 2;
            Gfx.round(ctx, x, y, w, h, 8, 0xF0141519);
            ctx.method_51433(tr, "Elige un jugador", x + 10, y + 10, acc, false);
            int top = y + 26, vh = h - 32;
            // Clamps scroll to 0 through (rows * 14 - viewport height). For example, 10 rows in a
            // 100-pixel viewport allow up to 40 pixels.
            scroll = Math.max(0, Math.min(scroll, Math.max(0, pl.size() * 14 - vh)));
            ctx.method_44379(x, top, x + w, top + vh);
            int row = top - Math.round(scroll);
            if (pl.isEmpty()) ctx.method_51433(tr, "No hay nadie más aquí.", x + 10, row + 3, 0xFF8D93A1, false);
            for (String p : pl) {
                // Hover also requires the pointer to be inside the viewport, so rows scrolled out
                // of view don't highlight.
                boolean hov = mouseX >= x && mouseX < x + w && mouseY >= row && mouseY < row + 14 && mouseY >= top && mouseY < top + vh;
                if (hov) ctx.method_25294(x + 4, row, x + w - 4, row + 14, 0x30FFFFFF);
                ctx.method_51433(tr, p, x + 12, row + 3, 0xFFE8EAF0, false);
                // Only rows at least partly visible get a click box; hidden rows can't be clicked
                // through the clipped area.
                if (row + 14 > top && row < top + vh) {
                    // Clearing uuid makes the menu refer only to the picked name.
                    boxes.add(new int[]{x, row, w, 14}); actions.add(() -> { name = p; uuid = null; });
                }
                row += 14;
            }
            ctx.method_44380();
            return;
        }

        String[][] items = {
            {"Copiar nombre", "copy"}, {"Mandar mensaje privado", "msg"},
            {"Agregar a mis amigos de OGHaven", "friend"},
            {"Ver perfil (NameMC)", "namemc"}, {"Historial de nombres", "history"},
            {"Redes sociales del jugador", "social"}, {"Estadísticas (Hypixel)", "stats"},
            {"Cerrar", "close"}
        };
        // Rows are 16 pixels tall and spaced 18 apart, starting 36 pixels below the panel's top.
        int h = 40 + items.length * 18, y = (H - h) / 2;
        Gfx.round(ctx, x, y, w, h, 8, 0xF0141519);
        Gfx.text(ctx, tr, name, x + 10, y + 10, 1.3f, 0xFFFFFFFF, false);
        ctx.method_51433(tr, "Menú de jugador", x + 10, y + 24, 0xFF8D93A1, false);
        int oy = y + 36;
        for (String[] it : items) {
            boolean hov = mouseX >= x + 6 && mouseX < x + w - 6 && mouseY >= oy && mouseY < oy + 16;
            Gfx.round(ctx, x + 6, oy, w - 12, 16, 4, hov ? (0x40000000 | (acc & 0xFFFFFF)) : 0x18FFFFFF);
            ctx.method_51433(tr, it[0], x + 14, oy + 4, it[1].equals("close") ? 0xFF8D93A1 : 0xFFE8EAF0, false);
            boxes.add(new int[]{x + 6, oy, w - 12, 16});
            final String id = it[1]; actions.add(() -> act(id));
            oy += 18;
        }
        // The toast is drawn only within 1800 ms of the last say() call; after that toast stays
        // set but is ignored.
        if (toast != null && System.currentTimeMillis() - toastAt < 1800) { // toast sobre el menú
            int tw = tr.method_1727(toast) + 12;
            Gfx.round(ctx, (W - tw) / 2, y - 22, tw, 16, 5, 0xE0101014);
            ctx.method_51433(tr, toast, (W - tw) / 2 + 6, y - 18, acc, false);
        }
    }

    void act(String id) {
        class_310 mc = class_310.method_1551();
        switch (id) {
            case "copy": mc.field_1774.method_1455(name); say("Nombre copiado"); break;
            case "msg":
                mc.method_1507(new class_408("/msg " + name + " ", false));
                break;
            case "friend":
                // Writes a one-line JSON command next to the config file, escaping the name with
                // Modules.esc. A failed write shows a hint to open the launcher instead.
                try { Files.writeString(OGHavenHud.configFile.resolveSibling("oghaven-music-cmd.json"), "{\"cmd\": \"friend:" + Modules.esc(name) + "\"}"); say("Solicitud enviada con OGHaven Launcher"); }
                catch (Exception e) { say("Abre OGHaven Launcher para agregarlo"); }
                break;
            case "namemc": open("https://namemc.com/profile/" + enc(name)); break;
            case "history": open("https://laby.net/@" + enc(name)); break;
            case "social": open("https://laby.net/@" + enc(name) + "#socials"); break;
            case "stats": open("https://plancke.io/hypixel/player/stats/" + enc(name)); break;
            // "close" and any unknown id both close the screen.
            default: method_25419(); break;
        }
    }

    @Override public boolean method_25402(class_11909 click, boolean bl) {
        double mx = click.comp_4798(), my = click.comp_4799();
        for (int i = 0; i < boxes.size(); i++) {
            int[] b = boxes.get(i);
            // The first box containing the click wins, and clicks outside all boxes go to the
            // superclass.
            if (mx >= b[0] && mx < b[0] + b[2] && my >= b[1] && my < b[1] + b[3]) { actions.get(i).run(); return true; }
        }
        return super.method_25402(click, bl);
    }
    /**
     * Each wheel step moves 14 pixels, one picker row.
     */
    @Override public boolean method_25401(double mx, double my, double hx, double vy) { scroll -= (float) vy * 14; return true; }
    @Override public boolean method_25404(class_11908 in) {
        // Key code 256 closes the screen.
        if (in.comp_4795() == 256) { method_25419(); return true; }
        return super.method_25404(in);
    }
    @Override public void method_25419() { class_310.method_1551().method_1507(null); }
}
