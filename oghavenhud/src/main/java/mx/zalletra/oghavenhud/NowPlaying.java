/*
 * Shows what other players of this HUD are listening to, and the local player's own track, above
 * their heads in the world. tick() runs a throttled background HTTP lookup for nearby players
 * whose ids are in Cosmetics.OGH_USERS and fills NP from the JSON reply. of() picks a track for a
 * player: the local one from OGHavenHud's music fields, others from NP. draw() renders it as a
 * single text line or as a card with cover art, title, artist and animated bars. Cover images are
 * downloaded off-thread into the ART cache and turned into textures lazily from texture() on the
 * rendering path.
 */
package mx.zalletra.oghavenhud;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

import net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderContext;
import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_12249;
import net.minecraft.class_1657;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;

import org.joml.Matrix4f;

/** "Escuchando ahora" de otros usuarios de OGH; consulta la API en segundo plano cada 20s. */
final class NowPlaying {
    private NowPlaying() {}

    /**
     * Base endpoint; tick() appends the selected ids joined by commas, so at most 40 ids of 32 hex
     * characters each go into one query string.
     */
    static final String API = "https://api.hud-service.example/v1/nowplaying?u=";
    static final long REFRESH_MS = 20_000L;
    record Track(String title, String artist, String cover) {}

    /**
     * Keyed by dashless UUID strings. Written from the HTTP completion callback and read by of()
     * during rendering, so it is a concurrent map.
     */
    static final Map<String, Track> NP = new ConcurrentHashMap<>();
    static long lastRequest = 0;
    /**
     * True while a lookup is outstanding, so tick() never starts a second one. The completion
     * callback clears it from another thread, which is why it is volatile.
     */
    static volatile boolean inFlight = false;
    static HttpClient http;
    static final int LIGHT = 15728880;

    static boolean on() { return Modules.on("nowplaying"); }
    /**
     * Style index 0 selects the card layout; any other value makes draw() fall back to the
     * one-line text label.
     */
    static boolean card() { return Modules.i("nowplaying", "style") == 0; }

    /**
     * Returns early when the module is off, a request is pending, or there is no world. Otherwise
     * it fires at most one request per REFRESH_MS.
     */
    static void tick(class_310 mc) {
        if (!on() || inFlight || mc.field_1687 == null) return;
        long now = System.currentTimeMillis();
        if (now - lastRequest < REFRESH_MS) return;
        List<String> ids = new ArrayList<>();
        try {
            for (class_1657 pl : mc.field_1687.method_18456()) {
                if (pl == mc.field_1724) continue;
                // Dashes are stripped so the id matches both the NP keys and the entries in
                // Cosmetics.OGH_USERS.
                String id = pl.method_5667().toString().replace("-", "");
                if (Cosmetics.OGH_USERS.contains(id)) ids.add(id);
                // Caps one request at 40 players; anyone beyond that is left out of this round.
                if (ids.size() >= 40) break;
            }
        } catch (Throwable ignored) { return; }
        // Stamped before the empty check, so an empty round also waits the full interval before
        // looking again.
        lastRequest = now;
        if (ids.isEmpty()) { NP.clear(); return; }

        inFlight = true;
        try {
            HttpRequest req = HttpRequest.newBuilder(URI.create(API + String.join(",", ids)))
                    .timeout(Duration.ofSeconds(8))
                    .header("User-Agent", "OGHaven-HUD")
                    .GET().build();
            client().sendAsync(req, HttpResponse.BodyHandlers.ofString()).whenComplete((resp, err) -> {
                try {
                    // A return here still reaches the finally block, so inFlight is reset on HTTP
                    // errors and non-200 replies too.
                    if (err != null || resp.statusCode() != 200) return;
                    JsonObject np = JsonParser.parseString(resp.body())
                            .getAsJsonObject().get("np").getAsJsonObject();
                    for (String id : ids) {
                        // Entries are updated or removed only for ids sent in this request. An id
                        // missing from the reply, or one with a blank "t", drops that player's
                        // track.
                        if (!np.has(id)) { NP.remove(id); continue; }
                        JsonObject e = np.get(id).getAsJsonObject();
                        String t = e.has("t") ? e.get("t").getAsString() : "";
                        if (t.isBlank()) { NP.remove(id); continue; }
                        NP.put(id, new Track(t.trim(),
                                e.has("a") ? e.get("a").getAsString().trim() : "",
                                e.has("c") ? e.get("c").getAsString() : ""));
                    }
                } catch (Throwable ignored) {} finally { inFlight = false; }
            });
        } catch (Throwable e) { inFlight = false; }
    }

    /**
     * Created lazily on first use and shared by the track lookups and the cover downloads.
     */
    static HttpClient client() {
        if (http == null) http = HttpClient.newBuilder()
                .connectTimeout(Duration.ofSeconds(6))
                .followRedirects(HttpClient.Redirect.NORMAL).build();
        return http;
    }

    /**
     * Keeps max-1 characters and adds an ellipsis, so the result is never longer than max. For
     * example, cut("abcdef", 4) gives "abc…", while a 4-character input is returned unchanged.
     */
    static String cut(String s, int max) {
        if (s == null) return "";
        s = s.trim();
        return s.length() > max ? s.substring(0, max - 1) + "…" : s;
    }

    /**
     * Returns an empty string when there is no title; the artist part is added only when it is
     * non-blank, and the whole line is limited to 48 characters.
     */
    static String line(String title, String artist) {
        if (title == null || title.isBlank()) return "";
        String s = "♪ " + title.trim() + (artist == null || artist.isBlank() ? "" : " — " + artist.trim());
        return cut(s, 48);
    }

    /**
     * For the local player the cover is the marker "self", which texture() routes to Cover instead
     * of downloading. Returns null whenever nothing should be drawn.
     */
    static Track of(class_1657 pl, boolean self) {
        if (!on()) return null;
        if (self) {
            // propia: desde el módulo de música
            if (!Modules.b("nowplaying", "self") || !OGHavenHud.musicPlaying
                    || OGHavenHud.musicTitle.isBlank()) return null;
            return new Track(OGHavenHud.musicTitle, OGHavenHud.musicArtist, "self");
        }
        return NP.get(pl.method_5667().toString().replace("-", ""));
    }

    /** Pasada del mundo: la canción de cada jugador, sobre su cabeza (la tuya, fuera de 1.ª persona). */
    static void render(WorldRenderContext ctx) {
        class_310 mc = class_310.method_1551();
        if (!on() || mc.field_1687 == null || mc.field_1724 == null) return;
        class_4184 cam = mc.field_1773.method_19418();
        class_243 c = Feats.cameraPos(cam, mc);
        float td = mc.method_61966().method_60637(false);
        for (class_1657 pl : mc.field_1687.method_18456()) {
            boolean self = pl == mc.field_1724;
            if (self && mc.field_1690.method_31044().method_31034()) continue;
            Track t = of(pl, self);
            if (t == null) continue;
            draw(ctx.matrices(), ctx.consumers(), mc.field_1772, cam,
                    pl.field_6014 + (pl.method_23317() - pl.field_6014) * td - c.field_1352,
                    pl.field_6036 + (pl.method_23318() - pl.field_6036) * td - c.field_1351,
                    pl.field_5969 + (pl.method_23321() - pl.field_5969) * td - c.field_1350, t, self);
        }
    }

    static void draw(class_4587 matrices, class_4597 vcp,
                     class_327 font, class_4184 camera,
                     double dx, double dy, double dz, Track t, boolean self) {
        int idx = Modules.i("nowplaying", "color");
        // Index 1 gives a fixed colour, 2 the current theme's highlight, and anything else the
        // default. The text mode below swaps in its own colour only for index 0.
        int color = idx == 1 ? 0xFFFFFFFF : (idx == 2 ? Theme.get(OGHavenHud.theme).highlight : 0xFF1ED760);
        if (!card()) { // modo texto (línea sobre el nombre)
            // The local player's label sits lower than other players' labels.
            double yOff = self ? 1.78 : 2.02;
            int labelColor = idx == 0 ? 0xFF5DFF9A : color;
            Extras2.label(matrices, vcp, font, camera, dx, dy + yOff, dz, line(t.title(), t.artist()), labelColor, 0.016F);
            return;
        }

        // tarjeta: mini-card con carátula, título/artista y espectro de barras
        float scale = 0.016F;
        String title = cut(t.title(), 30);
        String artist = cut(t.artist(), 34);
        int coverSize = 18, pad = 2;
        // The artist is drawn at 0.8 scale further down, so only 80% of its font width counts
        // toward the card width.
        float aw = artist.isEmpty() ? 0 : font.method_1727(artist) * 0.8f;
        // carátula y margen al texto, texto, hueco de las barras y márgenes
        int cardW = (int) Math.ceil(coverSize + pad * 2 + 3 + Math.max(font.method_1727(title), aw) + 12 + pad + pad);
        int cardH = coverSize + pad * 2;

        matrices.method_22903();
        // Lifts the card so its bottom edge stays a fixed height above the head: cardH * scale =
        // 22 * 0.016 = 0.352 world units is added on top of the 2.0 or 2.3 offset.
        matrices.method_46416((float) dx, (float) (dy + ((self ? 2.0 : 2.3) + 0.04 + cardH * scale)), (float) dz);
        matrices.method_22907(camera.method_23767());
        // The negative Y scale makes y grow downward in card units, so y = 0 is the card's top and
        // cardH its bottom.
        matrices.method_22905(scale, -scale, scale);
        Matrix4f m4 = matrices.method_23760().method_23761();

        // Centres the card horizontally on the player.
        float left = -cardW / 2f;

        // fondo de la tarjeta
        class_4588 va = vcp.method_73477(class_12249.method_75999());
        float z = -0.6f;
        // The background is one wide rect plus two side strips inset by one unit at the top and
        // bottom, which leaves each corner unit empty.
        rect(va, m4, left + 1, 0, left + cardW - 1, cardH, z, 0xE6121212);
        rect(va, m4, left, 1, left + 1, cardH - 1, z, 0xE6121212);
        rect(va, m4, left + cardW - 1, 1, left + cardW, cardH - 1, z, 0xE6121212);

        // carátula (textura dinámica; si no hay, ♪ sobre fondo gris)
        float cx = left + pad, cy = pad;
        // May return null for several frames while a cover downloads; the grey placeholder with a
        // note is drawn meanwhile.
        class_2960 tex = texture(t);
        if (tex != null) {
            class_4588 tv = vcp.method_73477(class_12249.method_76022(tex));
            // quad texturizado visible por ambas caras
            tv.method_22918(m4, cx, cy, 0).method_39415(0xFFFFFFFF).method_22913(0, 0).method_60803(15728880);
            tv.method_22918(m4, cx, cy + coverSize, 0).method_39415(0xFFFFFFFF).method_22913(0, 1).method_60803(15728880);
            tv.method_22918(m4, cx + coverSize, cy + coverSize, 0).method_39415(0xFFFFFFFF).method_22913(1, 1).method_60803(15728880);
            tv.method_22918(m4, cx + coverSize, cy, 0).method_39415(0xFFFFFFFF).method_22913(1, 0).method_60803(15728880);
            tv.method_22918(m4, cx + coverSize, cy, 0).method_39415(0xFFFFFFFF).method_22913(1, 0).method_60803(15728880);
            tv.method_22918(m4, cx + coverSize, cy + coverSize, 0).method_39415(0xFFFFFFFF).method_22913(1, 1).method_60803(15728880);
            tv.method_22918(m4, cx, cy + coverSize, 0).method_39415(0xFFFFFFFF).method_22913(0, 1).method_60803(15728880);
            tv.method_22918(m4, cx, cy, 0).method_39415(0xFFFFFFFF).method_22913(0, 0).method_60803(15728880);
        } else {
            // Drawn at z -0.3, in front of the background at -0.6, like the bars further down.
            rect(vcp.method_73477(class_12249.method_75999()), m4, cx, cy, cx + coverSize, cy + coverSize, -0.3f, 0xFF2A2A2A);
            String note = "♪";
            font.method_27521(note, cx + (coverSize - font.method_1727(note)) / 2f, cy + 5, 0xFFFFFFFF, false,
                    m4, vcp, class_327.class_6415.values()[0], 0, 15728880);
        }

        // título + artista
        float tx = left + pad + coverSize + 5;
        boolean lone = artist.isEmpty();
        // With no artist the title moves down to y 7, centring it on the 18-unit cover; otherwise
        // it sits at y 3 above the artist line.
        font.method_27521(title, tx, lone ? 7f : 3f, 0xFFFFFFFF, false, m4, vcp,
                class_327.class_6415.values()[0], 0, 15728880);
        if (!lone) {
            matrices.method_22903();
            // A nested transform places the smaller artist text at y 12.5 without affecting m4,
            // which the bars still use.
            matrices.method_46416(tx, 12.5f, 0);
            matrices.method_22905(0.8f, 0.8f, 1f);
            font.method_27521(artist, 0, 0, 0xFFB3B3B3, false, matrices.method_23760().method_23761(), vcp,
                    class_327.class_6415.values()[0], 0, 15728880);
            matrices.method_22909();
        }

        // espectro animado de barras (3)
        class_4588 va2 = vcp.method_73477(class_12249.method_75999());
        long tt = System.currentTimeMillis();
        int bars = 3;
        // The three bars plus gaps take 9 units, placed 4 units from the right edge: bx = left +
        // cardW - 13.
        float bw = 2, gap = 1, bx = left + cardW - pad - pad - (bars * bw + bars * gap);
        // Bars grow upward from y 16, which is 4 units above the bottom of the cover.
        float base = pad + coverSize - 4;
        for (int i = 0; i < bars; i++) {
            double phase = tt / 140.0 + i * 1.7;
            // Height stays between 2.5 and 9 units. The phase comes from the wall clock, with each
            // bar offset by 1.7 so they move out of step.
            float h = 2.5f + (float) (Math.abs(Math.sin(phase)) * 4.5 + Math.abs(Math.sin(phase * 0.53 + i)) * 2.0);
            rect(va2, m4, bx + i * (bw + gap), base - h, bx + i * (bw + gap) + bw, base, -0.3f, color);
        }

        matrices.method_22909();
    }

    /**
     * Emits the quad twice with opposite vertex order, so it is visible from both sides like the
     * cover quad.
     */
    static void rect(class_4588 vc, Matrix4f m, float x1, float y1, float x2, float y2, float z, int c) {
        vc.method_22918(m, x1, y1, z).method_39415(c).method_60803(15728880);
        vc.method_22918(m, x1, y2, z).method_39415(c).method_60803(15728880);
        vc.method_22918(m, x2, y2, z).method_39415(c).method_60803(15728880);
        vc.method_22918(m, x2, y1, z).method_39415(c).method_60803(15728880);
        vc.method_22918(m, x2, y1, z).method_39415(c).method_60803(15728880);
        vc.method_22918(m, x2, y2, z).method_39415(c).method_60803(15728880);
        vc.method_22918(m, x1, y2, z).method_39415(c).method_60803(15728880);
        vc.method_22918(m, x1, y1, z).method_39415(c).method_60803(15728880);
    }

    // carátulas: mzstatic → NativeImage cacheada como textura dinámica; tu cover → la Identifier de Cover
    static final class Art {
        /**
         * pending is filled by the download callback and consumed by texture() when drawing.
         * failed stops any further attempt for that URL while it stays cached.
         */
        final class_2960 id;
        volatile class_1011 pending;
        volatile boolean ready, failed;
        Art(class_2960 id) { this.id = id; }
    }
    /**
     * Access order makes get() move an entry to the end, so trim() evicts the least recently used
     * cover first.
     */
    static final Map<String, Art> ART = new LinkedHashMap<>(16, 0.75f, true);
    /**
     * Gives every cached cover its own texture id, np/0, np/1 and so on; the numbers are never
     * reused.
     */
    static int artSeq = 0;

    /**
     * Only URLs of this exact image-host shape, shorter than 400 characters, are ever downloaded;
     * any other cover is shown with the placeholder.
     */
    static boolean allowed(String url) {
        return url != null && url.length() < 400
                && url.matches("https://is\\d+-ssl\\.mzstatic\\.com/image/thumb/[^\\s\"']+");
    }

    /**
     * The first call for a URL only starts the download and returns null. A later call registers
     * the decoded image as a texture on the calling thread, and later calls just return the id.
     */
    static class_2960 texture(Track t) {
        if ("self".equals(t.cover())) {
            Cover.update();
            return Cover.ready ? Cover.ID : null;
        }
        String url = t.cover();
        if (!allowed(url)) return null;
        Art a = ART.get(url);
        if (a == null) {
            a = new Art(class_2960.method_60655("oghavenhud", "np/" + (artSeq++)));
            ART.put(url, a);
            fetch(url, a);
            trim();
            return null;
        }
        if (a.ready) return a.id;
        // The image is released from pending whether registration worked or not, so a failure is
        // never retried.
        if (a.pending != null && !a.failed) { // register en el hilo del cliente
            try {
                class_310.method_1551().method_1531()
                        .method_4616(a.id, new class_1043(() -> "oghavenhud np", a.pending));
                a.ready = true;
            } catch (Throwable e) { a.failed = true; }
            a.pending = null;
            return a.ready ? a.id : null;
        }
        return null;
    }

    /**
     * Decoding happens on the HTTP callback thread; only the texture registration is left for
     * texture().
     */
    static void fetch(String url, Art a) {
        try {
            HttpRequest req = HttpRequest.newBuilder(URI.create(url)).timeout(Duration.ofSeconds(10))
                    .header("User-Agent", "OGHaven-HUD").GET().build();
            client().sendAsync(req, HttpResponse.BodyHandlers.ofByteArray()).whenComplete((resp, err) -> {
                // Replies over 2,000,000 bytes are rejected before decoding.
                if (err != null || resp.statusCode() != 200 || resp.body().length > 2_000_000) {
                    a.failed = true; return;
                }
                a.pending = decode(resp.body());
                if (a.pending == null) a.failed = true;
            });
        } catch (Throwable e) { a.failed = true; }
    }

    /**
     * Tries class_1011's own stream reader first; if that throws, ImageIO is used instead.
     */
    static class_1011 decode(byte[] data) {
        try { return class_1011.method_4309(new ByteArrayInputStream(data)); }
        catch (Throwable ignored) {}
        try { // JPEG y demás: javax.imageio, recorte cuadrado centrado a 128x128
            BufferedImage src = ImageIO.read(new ByteArrayInputStream(data));
            if (src == null) return null;
            int size = 128;
            class_1011 out = new class_1011(size, size, false);
            // A 300x200 source gives crop = 200, ox = 50 and oy = 0, and output pixel x reads
            // source column 50 + x * 200 / 128. The colour is forced fully opaque.
            int crop = Math.min(src.getWidth(), src.getHeight());
            int ox = (src.getWidth() - crop) / 2, oy = (src.getHeight() - crop) / 2;
            for (int y = 0; y < size; y++)
                for (int x = 0; x < size; x++)
                    out.method_61941(x, y, 0xFF000000 | src.getRGB(ox + x * crop / size, oy + y * crop / size));
            return out;
        } catch (Throwable e) { return null; }
    }

    /**
     * Keeps at most 48 covers. Evicted entries that were registered have their texture removed,
     * a decoded image not yet registered is closed, and ones still loading are simply dropped.
     */
    static void trim() {
        while (ART.size() > 48) {
            Iterator<Map.Entry<String, Art>> it = ART.entrySet().iterator();
            Art old = it.next().getValue();
            it.remove();
            if (old.ready) try { class_310.method_1551().method_1531().method_4615(old.id); } catch (Throwable ignored) {}
            if (!old.ready && old.pending != null) old.pending.close();
        }
    }
}
