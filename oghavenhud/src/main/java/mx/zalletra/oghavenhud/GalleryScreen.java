/*
 * Lists either the skins recorded in the launcher's skins.json or the PNG screenshots in the game
 * folder, and draws them as a paged grid of thumbnails. load fills three parallel lists that share
 * one index per entry. texture turns each file into a registered texture on first use, caching it
 * in tex with its pixel size in sizes, and free releases them all when the screen closes. Every
 * frame the draw method rebuilds boxes and acts, so clicks act on the layout of the last frame
 * drawn. Skins get a "Usar" button that uploads the PNG on a background thread, while screenshots
 * open in a viewer that can browse, open and delete them.
 */
package mx.zalletra.oghavenhud;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_10799;
import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_156;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_437;

/** Galería con miniaturas reales: capturas o skins. En skins el botón "Usar" sube el PNG a Mojang para
 *  cambiarse la skin de verdad; en capturas el visor permite revisar, abrir y borrar. */
public class GalleryScreen extends class_437 {
    final class_437 parent;
    final boolean skins;
    /**
     * Parallel with names and variants: the same index in all three describes one entry, so any
     * removal must touch all three lists.
     */
    final List<Path> files = new ArrayList<>();
    final List<String> names = new ArrayList<>();
    final List<String> variants = new ArrayList<>();
    /**
     * Holds null for a file that failed to load, so it is not retried every frame; sizes gets an
     * entry only when decoding succeeds.
     */
    final Map<Path, class_2960> tex = new HashMap<>();
    final Map<Path, int[]> sizes = new HashMap<>();
    int page = 0;
    int open = -1; // captura abierta en el visor
    boolean askDelete = false;
    String toast = null;
    long toastAt = 0;
    /**
     * Hit rectangles {x, y, w, h}, matched by index with acts. Both are cleared at the start of
     * each draw, and buttons insert at the front so they are tested before grid cells.
     */
    final List<int[]> boxes = new ArrayList<>();
    final List<Runnable> acts = new ArrayList<>();
    /**
     * Static counter for texture ids, so ids stay unique across gallery instances even after free
     * has dropped earlier ones.
     */
    static int seq = 0;

    public GalleryScreen(class_437 p, boolean skins) {
        super(class_2561.method_43470(skins ? "Skins" : "Capturas"));
        // load runs only here, so the list reflects the disk as it was when this screen was built.
        this.parent = p; this.skins = skins; load();
    }
    @Override public boolean method_25421() { return true; }
    /**
     * Unregisters every cached texture before handing the client back to the parent screen.
     */
    @Override public void method_25419() { free(); class_310.method_1551().method_1507(parent); }

    static Path skinsDir() {
        String a = System.getenv("APPDATA");
        // Uses APPDATA when it is set, otherwise the user's home directory, and then the skins
        // subfolder of .oghaven.
        return (a != null ? Path.of(a, ".oghaven") : Path.of(System.getProperty("user.home"), ".oghaven")).resolve("skins");
    }

    void load() {
        files.clear(); names.clear(); variants.clear();
        try {
            if (skins) {
                // mismos archivos que muestra OGHaven Launcher
                Path json = skinsDir().resolve("skins.json");
                // A missing skins.json leaves the lists empty, which makes the draw method show
                // the empty-library hint.
                if (!Files.exists(json)) return;
                // A parse error or a missing "skins" array falls through to the catch and is
                // logged; entries added before the failure stay listed.
                JsonArray ja = JsonParser.parseString(Files.readString(json)).getAsJsonObject().get("skins").getAsJsonArray();
                for (int i = 0; i < ja.size(); i++) {
                    JsonObject o = ja.get(i).getAsJsonObject();
                    Path img = skinsDir().resolve(o.get("file").getAsString());
                    // Entries whose image file is absent are skipped before any list is touched,
                    // keeping the three lists aligned.
                    if (!Files.exists(img)) continue;
                    names.add(o.has("name") ? o.get("name").getAsString() : img.getFileName().toString());
                    variants.add(o.has("variant") ? o.get("variant").getAsString() : "classic");
                    files.add(img);
                }
            } else {
                Path dir = class_310.method_1551().field_1697.toPath().resolve("screenshots");
                if (!Files.isDirectory(dir)) return;
                try (Stream<Path> s = Files.list(dir)) {
                    s.filter(p -> p.getFileName().toString().toLowerCase().endsWith(".png"))
                        .sorted((a, b) -> Long.compare(b.toFile().lastModified(), a.toFile().lastModified()))
                        .forEach(p -> { files.add(p); names.add(p.getFileName().toString()); variants.add(""); });
                }
            }
        } catch (Exception e) { System.err.println("[OGHaven HUD] Galería: " + e); }
    }

    /**
     * Decodes the file once, records its width and height, and registers it under a fresh
     * "galeria/N" id. Any later call with the same Path returns the cached id, or the cached null
     * if it failed.
     */
    class_2960 texture(Path f) {
        if (tex.containsKey(f)) return tex.get(f);
        class_2960 id = null;
        try (InputStream in = Files.newInputStream(f)) {
            class_1011 img = class_1011.method_4309(in);
            sizes.put(f, new int[]{img.method_4307(), img.method_4323()});
            id = class_2960.method_60655("oghavenhud", "galeria/" + (seq++));
            class_310.method_1551().method_1531().method_4616(id, new class_1043(() -> "oghavenhud galeria", img));
        } catch (Throwable e) { System.err.println("[OGHaven HUD] No pude abrir " + f + ": " + e); }
        tex.put(f, id);
        return id;
    }

    void free() {
        for (class_2960 id : tex.values())
            if (id != null) try { class_310.method_1551().method_1531().method_4615(id); } catch (Throwable ignored) {}
        tex.clear();
    }

    void say(String s) { toast = s; toastAt = System.currentTimeMillis(); }

    /**
     * Matches the grids below: 5 columns by 2 rows for skins, 3 by 3 for screenshots.
     */
    int perPage() { return skins ? 10 : 9; }

    @Override
    public void method_25394(class_332 d, int mx, int my, float delta) {
        int W = field_22789, H = field_22790;
        class_327 tr = field_22793; int acc = OGHavenHud.accentColor;
        // Rebuilt here every frame, so click targets always match what was last drawn.
        boxes.clear(); acts.clear();
        d.method_25296(0, 0, W, H, 0xD00B0C10, 0xF0060709);
        d.method_51433(tr, skins ? "Tus skins" : "Tus capturas", 12, 12, acc, false);
        d.method_51433(tr, files.size() + (skins ? " en tu biblioteca" : " capturas"), 12, 24, 0xFF8D93A1, false);
        button(d, tr, W - 70, 10, 60, "‹ Volver", mx, my, this::method_25419);
        if (!skins) button(d, tr, W - 160, 10, 84, "Abrir carpeta", mx, my, () -> {
            try { class_156.method_668().method_672(class_310.method_1551().field_1697.toPath().resolve("screenshots").toFile()); }
            catch (Throwable ignored) {}
        });

        if (files.isEmpty()) {
            String s = skins ? "Agrega skins en OGHaven Launcher → Skins." : "Toma capturas con F2 y aparecen aquí.";
            d.method_51433(tr, s, (W - tr.method_1727(s)) / 2, H / 2, 0xFFAEB3BF, false);
            return;
        }
        // While a screenshot is open, the viewer replaces the grid entirely.
        if (open >= 0 && !skins) { viewer(d, tr, W, H, mx, my); return; }

        int per = perPage();
        // Ceiling division: for example, 10 screenshots at 9 per page give (10 + 8) / 9 = 2 pages.
        int pages = (files.size() + per - 1) / per;
        // Scrolling and keys can push page past either end, so it is clamped here before use.
        page = Math.max(0, Math.min(page, pages - 1));
        int cols = skins ? 5 : 3, rows = skins ? 2 : 3;
        int x0 = 12, y0 = 40, gw = W - 24, gh = H - 70;
        // Cells share the area with 8-pixel gaps. For example, W = 400 gives gw = 376 and, with 3
        // columns, cw = (376 - 16) / 3 = 120.
        int cw = (gw - (cols - 1) * 8) / cols, ch = (gh - (rows - 1) * 8) / rows;
        for (int s = 0; s < per; s++) {
            int i = page * per + s; if (i >= files.size()) break;
            int cx = x0 + (s % cols) * (cw + 8), cy = y0 + (s / cols) * (ch + 8);
            boolean hov = mx >= cx && mx < cx + cw && my >= cy && my < cy + ch;
            Gfx.round(d, cx, cy, cw, ch, 6, hov ? 0x40FFFFFF : 0x22FFFFFF);
            // Uses 64×64 when the size is unknown, though id is null in that case anyway.
            Path f = files.get(i); class_2960 id = texture(f); int[] sz = sizes.getOrDefault(f, new int[]{64, 64});
            if (id != null) {
                if (skins) {
                    // The figure is 16 texels wide and 32 tall. For example, cw = 100 and ch = 120
                    // give min(90/16, 90/32) = 2, and the floor of 2 keeps it readable.
                    int sc = Math.max(2, Math.min((cw - 10) / 16, (ch - 30) / 32));
                    int hx = cx + (cw - 16 * sc) / 2, hy = cy + 6;
                    // Head face from (8,8), then the overlay layer from (40,8) drawn over it at
                    // the same spot.
                    d.method_25293(class_10799.field_56883, id, hx + 4 * sc, hy,        8,  8,  8 * sc,  8 * sc, 8, 8,   sz[0], sz[1], -1);
                    d.method_25293(class_10799.field_56883, id, hx + 4 * sc, hy,        40,  8, 8 * sc,  8 * sc, 8, 8,   sz[0], sz[1], -1);
                    // Body from (20,20). Both arms sample the same (44,20) strip and both legs the
                    // same (4,20) strip.
                    d.method_25293(class_10799.field_56883, id, hx + 4 * sc, hy + 8 * sc, 20, 20, 8 * sc, 12 * sc, 8, 12, sz[0], sz[1], -1);
                    d.method_25293(class_10799.field_56883, id, hx,          hy + 8 * sc, 44, 20, 4 * sc, 12 * sc, 4, 12, sz[0], sz[1], -1);
                    d.method_25293(class_10799.field_56883, id, hx + 12 * sc, hy + 8 * sc, 44, 20, 4 * sc, 12 * sc, 4, 12, sz[0], sz[1], -1);
                    d.method_25293(class_10799.field_56883, id, hx + 4 * sc, hy + 20 * sc, 4, 20, 4 * sc, 12 * sc, 4, 12, sz[0], sz[1], -1);
                    d.method_25293(class_10799.field_56883, id, hx + 8 * sc, hy + 20 * sc, 4, 20, 4 * sc, 12 * sc, 4, 12, sz[0], sz[1], -1);
                } else {
                    int aw = cw - 8, ah = ch - 22;
                    // Fits the whole image inside the cell. For example, 1920×1080 in 112×98 gives
                    // r = min(0.058, 0.091), so it is drawn at 112×63.
                    float r = Math.min((float) aw / sz[0], (float) ah / sz[1]);
                    int dw = Math.round(sz[0] * r), dh = Math.round(sz[1] * r);
                    d.method_25293(class_10799.field_56883, id, cx + (cw - dw) / 2, cy + 4, 0, 0, dw, dh, sz[0], sz[1], sz[0], sz[1], -1);
                }
            }
            String n = names.get(i);
            while (tr.method_1727(n) > cw - 10 && n.length() > 4) n = n.substring(0, n.length() - 2);
            d.method_51433(tr, n, cx + 5, cy + ch - 12, 0xFFE8EAF0, false);
            // Copies i into a final local so the lambda can capture it.
            final int fi = i;
            if (skins) {
                button(d, tr, cx + cw - 42, cy + ch - 30, 38, "Usar", mx, my, () -> useSkin(fi));
            } else {
                // Cells are appended at the end, so a button drawn over a cell is matched first.
                boxes.add(new int[]{cx, cy, cw, ch});
                acts.add(() -> { open = fi; askDelete = false; });
            }
        }
        String pg = (page + 1) + " / " + Math.max(1, pages);
        d.method_51433(tr, pg, (W - tr.method_1727(pg)) / 2, H - 22, 0xFFAEB3BF, false);
        // The arrows appear only when there is a page in that direction.
        if (page > 0) button(d, tr, W / 2 - 80, H - 26, 40, "‹", mx, my, () -> page--);
        if (page < pages - 1) button(d, tr, W / 2 + 40, H - 26, 40, "›", mx, my, () -> page++);
        toast(d, tr, W);
    }

    void viewer(class_332 d, class_327 tr, int W, int H, int mx, int my) {
        // The 16×9 fallback keeps the fit arithmetic defined when decoding failed.
        Path f = files.get(open); class_2960 id = texture(f); int[] sz = sizes.getOrDefault(f, new int[]{16, 9});
        int top = 40, bottom = H - 40;
        // Same fit rule as the grid. For example, 1920×1080 with W = 400 and H = 300 gives r =
        // min(376/1920, 220/1080) ≈ 0.196, so it is drawn at 376×211.
        float r = Math.min((float) (W - 24) / sz[0], (float) (bottom - top) / sz[1]);
        int dw = Math.round(sz[0] * r), dh = Math.round(sz[1] * r);
        if (id != null) d.method_25293(class_10799.field_56883, id, (W - dw) / 2, top, 0, 0, dw, dh, sz[0], sz[1], sz[0], sz[1], -1);
        d.method_51433(tr, names.get(open), 12, 24, 0xFF8D93A1, false);
        int by = H - 30;
        button(d, tr, 12, by, 60, "‹ Todas", mx, my, () -> open = -1);
        if (open > 0) button(d, tr, W / 2 - 70, by, 30, "‹", mx, my, () -> open--);
        if (open < files.size() - 1) button(d, tr, W / 2 + 40, by, 30, "›", mx, my, () -> open++);
        button(d, tr, W - 160, by, 70, "Abrir", mx, my, () -> {
            try { class_156.method_668().method_672(f.toFile()); } catch (Throwable ignored) {}
        });
        // The first click only arms the confirmation; a second click on the same spot deletes.
        button(d, tr, W - 84, by, 72, askDelete ? "¿Seguro? Sí" : "Borrar", mx, my, () -> {
            if (!askDelete) { askDelete = true; return; }
            try {
                Files.deleteIfExists(f);
                // The texture is released and the entry removed from all three lists, so the
                // indexes stay aligned.
                class_2960 old = tex.remove(f);
                if (old != null) class_310.method_1551().method_1531().method_4615(old);
                files.remove(open); names.remove(open); variants.remove(open);
                // Keeps the viewer on a valid image. For example, deleting index 4 of 5 moves to
                // index 3, and deleting the only one returns to the grid.
                open = files.isEmpty() ? -1 : Math.min(open, files.size() - 1);
                say("Captura borrada");
            } catch (Exception e) { say("No se pudo borrar"); }
            // Runs after both success and failure, so the next click starts a new confirmation.
            askDelete = false;
        });
        toast(d, tr, W);
    }

    void toast(class_332 d, class_327 tr, int W) {
        // A message shows for 2200 ms after say was last called.
        if (toast == null || System.currentTimeMillis() - toastAt > 2200) return;
        int tw = tr.method_1727(toast) + 12;
        Gfx.round(d, (W - tw) / 2, 8, tw, 16, 5, 0xE0101014);
        d.method_51433(tr, toast, (W - tw) / 2 + 6, 12, OGHavenHud.accentColor, false);
    }

    void button(class_332 d, class_327 tr, int x, int y, int w, String label, int mx, int my, Runnable act) {
        boolean hov = mx >= x && mx < x + w && my >= y && my < y + 16;
        Gfx.round(d, x, y, w, 16, 4, hov ? (0xE0000000 | (OGHavenHud.accentColor & 0xFFFFFF)) : 0x30FFFFFF);
        d.method_51433(tr, label, x + (w - tr.method_1727(label)) / 2, y + 4, hov ? 0xFF101010 : 0xFFE8EAF0, false);
        // Inserted at index 0, so the most recently drawn button is tested first on click.
        boxes.add(0, new int[]{x, y, w, 16}); acts.add(0, act);
    }

    /** Sube el PNG como skin vía la API oficial de Mojang. */
    void useSkin(int i) {
        say("Subiendo skin…");
        Path file = files.get(i);
        // Any variant other than "slim", including a missing one, is sent as "classic".
        String variant = "slim".equals(variants.get(i)) ? "slim" : "classic";
        // The upload runs off the render thread, so drawing continues while the request is
        // pending.
        Thread t = new Thread(() -> {
            try {
                String token = class_310.method_1551().method_1548().method_1674();
                // The time-based boundary makes it unlikely to appear inside the PNG bytes.
                String boundary = "----OGHaven" + System.nanoTime();
                byte[] png = Files.readAllBytes(file);
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                // Multipart body: a "variant" text field, then the "file" part with the raw PNG,
                // then the closing boundary.
                body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"variant\"\r\n\r\n"
                    + variant + "\r\n").getBytes(StandardCharsets.UTF_8));
                body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"skin.png\"\r\n"
                    + "Content-Type: image/png\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                body.write(png);
                body.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
                HttpRequest req = HttpRequest.newBuilder(URI.create("https://api.minecraftservices.com/minecraft/profile/skins"))
                    .timeout(Duration.ofSeconds(30))
                    .header("Authorization", "Bearer " + token)
                    .header("Content-Type", "multipart/form-data; boundary=" + boundary)
                    .POST(HttpRequest.BodyPublishers.ofByteArray(body.toByteArray())).build();
                // The response body is read but only the status code is used.
                int code = HttpClient.newHttpClient().send(req, HttpResponse.BodyHandlers.ofString()).statusCode();
                // Any 2xx status counts as success, 401 gets its own message, and every other code
                // is shown to the user.
                say(code < 300 ? "¡Listo! Vuelve a entrar al servidor para verla"
                    : code == 401 ? "Tu sesión no deja cambiar la skin (cuenta sin Microsoft)"
                    : "Minecraft rechazó la skin (" + code + "), espera un minuto");
            } catch (Throwable e) { say("No se pudo cambiar la skin"); System.err.println("[OGHaven HUD] Skin: " + e); }
        }, "OGHaven skin");
        // As a daemon thread, it does not keep the JVM alive if the game exits during an upload.
        t.setDaemon(true); t.start();
    }

    @Override
    public boolean method_25402(class_11909 click, boolean dbl) {
        double mx = click.comp_4798(), my = click.comp_4799();
        // The first matching rectangle wins. Because of the front-insertion order, buttons take
        // priority over screenshot cells.
        for (int k = 0; k < boxes.size(); k++) {
            int[] b = boxes.get(k);
            if (mx >= b[0] && mx < b[0] + b[2] && my >= b[1] && my < b[1] + b[3]) { acts.get(k).run(); return true; }
        }
        return super.method_25402(click, dbl);
    }

    @Override
    public boolean method_25401(double mx, double my, double hAmt, double vAmt) {
        // Scrolling down (negative vAmt) moves forward. In the viewer, open is clamped to the
        // list; on the grid, only the lower page bound is fixed here, and the upper bound is fixed
        // on the next draw.
        if (open >= 0) open = Math.max(0, Math.min(files.size() - 1, open + (vAmt < 0 ? 1 : -1)));
        else page += (vAmt < 0 ? 1 : -1);
        if (page < 0) page = 0;
        return true;
    }

    @Override
    public boolean method_25404(class_11908 input) {
        int key = input.comp_4795();
        // Key 256 first backs out of the viewer, and only closes the screen when the grid is
        // showing.
        if (key == 256) { if (open >= 0) { open = -1; return true; } method_25419(); return true; }
        // Keys 262 and 263 step one image in the viewer or one page on the grid; page overflow is
        // clamped by the next draw.
        if (key == 262) { if (open >= 0) open = Math.min(files.size() - 1, open + 1); else page++; return true; }
        if (key == 263) { if (open >= 0) open = Math.max(0, open - 1); else page = Math.max(0, page - 1); return true; }
        return super.method_25404(input);
    }
}
