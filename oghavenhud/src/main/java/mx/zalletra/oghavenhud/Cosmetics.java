/*
 * Fetches voxel cosmetic models over HTTP for the players in the loaded world, parses them into
 * compact per-part face lists, and draws them every frame as shaded quads attached to each player.
 * tick sends at most one batched request at a time. Its HTTP callback thread fills the shared
 * concurrent maps equipped, asked and OGH_USERS, and render reads equipped on the render thread.
 * parse packs each part's exposed faces into ints. draw moves each part through part, the item
 * anchor and Frame.world, then emits every face through quad. Any exception during render sets
 * broken, which stops both rendering and further requests.
 */
package mx.zalletra.oghavenhud;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderContext;
import net.minecraft.class_12249;
import net.minecraft.class_1657;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_4184;
import net.minecraft.class_4588;
import net.minecraft.class_638;
import net.minecraft.class_761;

import org.joml.Matrix4f;

/**
 * Cosméticos voxel: modelos JSON que el servidor sirve por UUID sin guiones.
 * Se piden por lotes (≤40 uuids por request) y se vuelven a pedir cada 5 min;
 * se dibujan como caras de vóxel en el mundo.
 */
final class Cosmetics {
    private Cosmetics() {}

    /**
     * The batch of dashless uuids is joined with commas and appended directly after this prefix.
     */
    static final String API = "https://api.cosmetics-hud.example/v1/cosmetics/equipped?u=";
    /**
     * 300,000 ms. A uuid is queued again only this long after its last ask, whether or not that
     * request succeeded.
     */
    static final long REFRESH_MS = 5 * 60_000L;
    /**
     * Counts only players that pass the distance check in render; players past the limit are
     * skipped for that frame.
     */
    static final int MAX_PLAYERS = 24;
    /**
     * All model, anchor and frame offsets are in voxel units until Frame.world multiplies them by
     * this.
     */
    static final float PX = 0.05859375F; // tamaño de un vóxel en bloques

    /**
     * One box of w×h×d voxels, each axis 1..24 after parse; vox holds palette indexes or -1 for
     * empty, stored at x + y*w + z*w*h.
     */
    static final class Part {
        int w, h, d;
        byte[] vox;
        float[] pivot = new float[3], off = new float[3], rot = new float[3];
        boolean mirror;
        String anim = "none";
        float speed = .5f, amount = 20f, phase = 0f;
        /**
         * Coordinates fit 5 bits because sizes stop at 24, dir 0..5 fits 3 bits, and the palette
         * index fits 5 bits because palettes hold at most 32 colours. For example, voxel (3,2,1)
         * with dir 2 and colour 5 packs to 3+64+1024+65536+1310720 = 1377347.
         */
        int[] faces; // packed: x|y<<5|z<<10|dir<<15|paletteIdx<<18
    }
    /**
     * palette holds opaque ARGB colours; glow is indexed like palette; ptype "none" or prate 0
     * turns particles off in draw.
     */
    static final class Model {
        int[] palette; boolean[] glow;
        Part[] parts;
        String ptype = "none"; int pcolor = 0xFFFFFFFF; float prate = 0;
    }
    /**
     * kind picks the anchor, the particle spread and the way Frame.world follows head, body and
     * sneaking.
     */
    static final class Item { String kind; Model m; }

    // uuid (sin guiones) -> ítems equipados
    static final Map<String, List<Item>> equipped = new ConcurrentHashMap<>();
    /**
     * uuid to the millisecond time of the last ask; the entry is written before the request is
     * sent.
     */
    static final Map<String, Long> asked = new ConcurrentHashMap<>();
    // usuarios con badge OGH según la respuesta (users[])
    static final Set<String> OGH_USERS = ConcurrentHashMap.newKeySet();
    /**
     * Volatile because the HTTP completion thread clears it while tick reads it on the caller's
     * thread.
     */
    static volatile boolean inFlight;
    /**
     * Set only when a non-empty batch is actually sent.
     */
    static long lastRequest;
    /**
     * Built lazily on the first request and reused afterwards.
     */
    static HttpClient http;
    /**
     * Set only by render's catch; once true, tick and render return at once for the rest of the
     * run.
     */
    static boolean broken;

    /**
     * Returns def when the key is absent or its value cannot be read as a float.
     */
    static float f(JsonObject o, String k, float def) {
        try { return o.has(k) ? o.get(k).getAsFloat() : def; } catch (Throwable t) { return def; }
    }
    /**
     * Missing keys give zeros, a short array leaves the rest at zero, and extra entries are
     * ignored, so [2,5] gives {2,5,0}.
     */
    static float[] vec(JsonObject o, String k) {
        float[] r = new float[3];
        try {
            if (!o.has(k)) return r;
            JsonArray a = o.get(k).getAsJsonArray();
            for (int i = 0; i < 3 && i < a.size(); i++) r[i] = a.get(i).getAsFloat();
        } catch (Throwable ignored) {}
        return r;
    }
    /**
     * Drops the first character, parses the rest as hex and forces alpha to 255, so "#ff8800"
     * gives 0xFFFF8800; any parse failure returns def.
     */
    static int hex(String s, int def) {
        try { return 0xFF000000 | Integer.parseInt(s.substring(1), 16); }
        catch (Throwable t) { return def; }
    }

    /** Parsea el modelo JSON al formato compacto de render. */
    static Model parse(JsonObject m) {
        // Missing palette, parts, size or voxels throw to the caller. tick catches that per item,
        // so one bad model drops only that item.
        Model out = new Model();
        JsonArray pal = m.get("palette").getAsJsonArray();
        // Capped at 32 so every index fits the 5 bits packed into faces; unreadable colours become
        // opaque magenta.
        out.palette = new int[Math.min(32, pal.size())];
        for (int i = 0; i < out.palette.length; i++) out.palette[i] = hex(pal.get(i).getAsString(), 0xFFFF00FF);
        out.glow = new boolean[out.palette.length];
        // Glow indexes outside the kept palette are ignored.
        if (m.has("glow")) {
            JsonArray g = m.get("glow").getAsJsonArray();
            for (int i = 0; i < g.size(); i++) {
                int gi = g.get(i).getAsInt();
                if (gi >= 0 && gi < out.glow.length) out.glow[gi] = true;
            }
        }
        JsonArray parts = m.get("parts").getAsJsonArray();
        int voxTotal = 0;
        // Only the first 8 parts are kept; the rest are ignored.
        out.parts = new Part[Math.min(8, parts.size())];
        for (int p = 0; p < out.parts.length; p++) {
            JsonObject jp = parts.get(p).getAsJsonObject();
            Part pt = new Part();
            JsonArray sz = jp.get("size").getAsJsonArray();
            pt.w = sz.get(0).getAsInt(); pt.h = sz.get(1).getAsInt(); pt.d = sz.get(2).getAsInt();
            // The 24 limit keeps every coordinate below 32 for the 5-bit packing.
            if (pt.w < 1 || pt.h < 1 || pt.d < 1 || pt.w > 24 || pt.h > 24 || pt.d > 24)
                throw new IllegalArgumentException("tamaño");
            String v = jp.get("voxels").getAsString();
            if (v.length() != pt.w * pt.h * pt.d) throw new IllegalArgumentException("vóxeles");
            pt.vox = new byte[v.length()];
            for (int i = 0; i < v.length(); i++) {
                char c = v.charAt(i);
                // '.' is empty; other characters are base-32 digits, 0-9 then a-v (so 'a' is 10).
                // Non-digits, and indexes past the palette, also become -1.
                int idx = c == '.' ? -1 : Character.digit(c, 32);
                pt.vox[i] = (byte) ((idx >= 0 && idx < out.palette.length) ? idx : -1);
            }
            pt.pivot = vec(jp, "pivot"); pt.off = vec(jp, "offset"); pt.rot = vec(jp, "rot");
            // A non-boolean mirror value leaves the part unmirrored.
            try { pt.mirror = jp.has("mirror") && jp.get("mirror").getAsBoolean(); } catch (Throwable ignored) {}
            // A non-object anim is ignored and the defaults none/0.5/20/0 stay.
            if (jp.has("anim") && jp.get("anim").isJsonObject()) {
                JsonObject an = jp.get("anim").getAsJsonObject();
                try { pt.anim = an.get("type").getAsString(); } catch (Throwable ignored) {}
                pt.speed = f(an, "speed", .5f); pt.amount = f(an, "amount", 20f);
                pt.phase = f(an, "phase", 0f);
            }
            // pre-calculado: solo las caras que dan al aire (vóxel lleno con
            // vecino vacío), packed para no guardar Face-objetos.
            List<Integer> faces = new ArrayList<>();
            // Neighbours outside the box count as empty, so boundary voxels always expose their
            // outer faces; a solid 2×2×2 part yields 8×3 = 24 faces.
            for (int z = 0; z < pt.d; z++)
                for (int y = 0; y < pt.h; y++)
                    for (int x = 0; x < pt.w; x++) {
                        int c = get(pt, x, y, z); if (c < 0) continue;
                        for (int f = 0; f < 6; f++) {
                            int[] n = NORMALS[f];
                            if (get(pt, x + n[0], y + n[1], z + n[2]) < 0)
                                faces.add(x | y << 5 | z << 10 | f << 15 | c << 18);
                        }
                    }
            // Despite the name, this counts exposed faces, not voxels.
            voxTotal += faces.size();
            pt.faces = faces.stream().mapToInt(Integer::intValue).toArray();
            out.parts[p] = pt;
        }
        // Tope global de caras visibles: cada cara se dibuja en cada frame.
        if (voxTotal > 12_000) throw new IllegalArgumentException("muy grande");
        // On a read failure, each particle field keeps its default; if type reads but color fails,
        // ptype is set and pcolor stays white. rate is clamped, so 15 becomes 10 and -2 becomes 0.
        if (m.has("particles") && m.get("particles").isJsonObject()) {
            JsonObject pa = m.get("particles").getAsJsonObject();
            try { out.ptype = pa.get("type").getAsString(); out.pcolor = hex(pa.get("color").getAsString(), 0xFFFFFFFF); } catch (Throwable ignored) {}
            out.prate = Math.max(0, Math.min(10, f(pa, "rate", 0)));
        }
        return out;
    }

    /**
     * The index into this table is the dir packed into faces: 0 +y, 1 -y, 2 +x, 3 -x, 4 +z, 5 -z.
     */
    static final int[][] NORMALS = {{0,1,0},{0,-1,0},{1,0,0},{-1,0,0},{0,0,1},{0,0,-1}};
    /**
     * Out-of-box coordinates read as empty. With w=4, h=3, voxel (1,2,1) sits at 1+8+12 = 21.
     */
    static int get(Part p, int x, int y, int z) {
        if (x < 0 || y < 0 || z < 0 || x >= p.w || y >= p.h || z >= p.d) return -1;
        return p.vox[x + y * p.w + z * p.w * p.h];
    }

    /**
     * Meant to be called repeatedly. It only runs if one of the three modules is on, a world
     * exists and no request is pending, and it collects up to 40 uuids that were never asked or
     * are past REFRESH_MS.
     */
    static void tick(class_310 mc) {
        if (broken || !(Modules.on("cosmetics") || Modules.on("nameplate") || Modules.on("nowplaying")) || mc.field_1687 == null || inFlight) return;
        long now = System.currentTimeMillis();
        // Sends at most one request every 4 seconds, even when more players are waiting.
        if (now - lastRequest < 4000) return; // cada ~4s si hay trabajo pendiente
        List<String> batch = new ArrayList<>();
        try {
            for (class_1657 p : mc.field_1687.method_18456()) {
                String u = p.method_5667().toString().replace("-", "");
                Long when = asked.get(u);
                if (when == null || now - when > REFRESH_MS) batch.add(u);
                // Players past the 40th stay unasked and are picked up by later ticks.
                if (batch.size() >= 40) break;
            }
        } catch (Throwable t) { return; }
        if (batch.isEmpty()) return;
        lastRequest = now; inFlight = true;
        // Marking before sending keeps these uuids out of the next batches while the request is
        // pending. After a failure they wait the full REFRESH_MS.
        for (String u : batch) asked.put(u, now);
        try {
            // A failure while building the client or the request clears inFlight in the outer
            // catch.
            if (http == null) http = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(6)).build();
            HttpRequest req = HttpRequest.newBuilder(URI.create(API + String.join(",", batch)))
                    .timeout(Duration.ofSeconds(8)).header("User-Agent", "OGHaven-HUD").GET().build();
            // Runs on the HttpClient's thread; the finally clears inFlight on every path,
            // including errors, non-200 status and bad JSON.
            http.sendAsync(req, HttpResponse.BodyHandlers.ofString()).whenComplete((res, err) -> {
                try {
                    // A failed or non-200 response leaves equipped and OGH_USERS unchanged.
                    if (err != null || res.statusCode() != 200) return;
                    JsonObject j = JsonParser.parseString(res.body()).getAsJsonObject();
                    // A body without a players object throws here, which leaves the whole batch
                    // unchanged.
                    JsonObject players = j.get("players").getAsJsonObject();
                    // users[] reemplaza el estado de los uuids del lote
                    // (los que ya no aparecen caen).
                    if (j.has("users")) {
                        JsonArray users = j.get("users").getAsJsonArray();
                        // Only batch uuids are cleared; uuids listed in users are added even if
                        // they were not in this batch.
                        for (String u : batch) OGH_USERS.remove(u);
                        for (int i = 0; i < users.size(); i++) OGH_USERS.add(users.get(i).getAsString());
                    }
                    for (String u : batch) {
                        // A batch uuid missing from players loses its cosmetics, so render stops
                        // drawing it.
                        if (!players.has(u)) { equipped.remove(u); continue; }
                        JsonArray arr = players.get(u).getAsJsonArray();
                        List<Item> items = new ArrayList<>();
                        // Each item is parsed separately; if every item fails, the uuid gets an
                        // empty list, which render skips.
                        for (int i = 0; i < arr.size(); i++) {
                            try {
                                JsonObject ji = arr.get(i).getAsJsonObject();
                                Item it = new Item();
                                it.kind = ji.get("kind").getAsString();
                                it.m = parse(ji.get("model").getAsJsonObject());
                                items.add(it);
                            } catch (Throwable ignored) {}
                        }
                        // The list is replaced whole, so render sees either the old list or the
                        // new one.
                        equipped.put(u, items);
                    }
                } catch (Throwable ignored) {
                } finally { inFlight = false; }
            });
        } catch (Throwable t) { inFlight = false; }
    }

    /** Olvida el caché propio para que se vuelva a pedir. */
    static void forgetSelf(class_310 mc) {
        // With no asked entry, the next eligible tick treats the own uuid as never asked; a
        // NullPointerException from an absent field is swallowed.
        try { asked.remove(mc.field_1724.method_5667().toString().replace("-", "")); } catch (Throwable ignored) {}
    }

    // ---------- render ----------
    static float[] ry(float[] v, double a) { double c = Math.cos(a), s = Math.sin(a); return new float[]{(float)(v[0]*c+v[2]*s), v[1], (float)(-v[0]*s+v[2]*c)}; }
    /**
     * Like ry, these rotate about a single axis by a radians and return a new array; rx turns y
     * toward z, rz turns x toward y.
     */
    static float[] rx(float[] v, double a) { double c = Math.cos(a), s = Math.sin(a); return new float[]{v[0], (float)(v[1]*c-v[2]*s), (float)(v[1]*s+v[2]*c)}; }
    static float[] rz(float[] v, double a) { double c = Math.cos(a), s = Math.sin(a); return new float[]{(float)(v[0]*c-v[1]*s), (float)(v[0]*s+v[1]*c), v[2]}; }

    /** Transformación local del vóxel (animación, rotación, offset y espejo). */
    static float[] part(Part p, double t, boolean mirrored, float vx, float vy, float vz) {
        // Fixed order: pulse scale about the pivot, the anim rotation, static rot, offset plus
        // bob, orbit, then mirroring. The result stays relative to the anchor.
        final double RAD = Math.PI / 180;
        // en counts cycles, so speed is cycles per second; the default 0.5 gives a 2-second sine
        // period.
        double en = t * p.speed + p.phase, ph = 2 * Math.PI * en;
        // With the default amount 20, pulse scales by 1 ± 0.05.
        float scale = "pulse".equals(p.anim) ? (float)(1 + (p.amount / 400.0) * Math.sin(ph)) : 1;
        float[] l = {(vx - p.pivot[0]) * scale, (vy - p.pivot[1]) * scale, (vz - p.pivot[2]) * scale};
        // amount is in degrees for flap, swing and wag; unknown anim names fall through with no
        // rotation.
        switch (p.anim) {
            case "bob":   break;
            case "flap":  l = ry(l, p.amount * Math.sin(ph) * RAD); break;
            case "swing": l = rx(l, p.amount * Math.sin(ph) * RAD); break;
            case "wag":   l = rz(l, p.amount * Math.sin(ph) * RAD); break;
            // speed 0.5 turns 45 degrees per second, and phase 0.25 starts 90 degrees in.
            case "spin":  l = ry(l, (90 * t * p.speed + p.phase * 360) * RAD); break;
            case "pulse": break;
        }
        // Static rotation applies z, then x, then y, always after the animated rotation.
        l = rz(l, p.rot[2] * RAD); l = rx(l, p.rot[0] * RAD); l = ry(l, p.rot[1] * RAD);
        // bob moves by amount/20 voxels, so the default 20 gives ±1 voxel.
        float dy = "bob".equals(p.anim) ? (float)((p.amount / 20.0) * Math.sin(ph)) : 0f;
        l = new float[]{l[0] + p.off[0], l[1] + p.off[1] + dy, l[2] + p.off[2]};
        // Because this runs after the offset, off (10,0,0) traces a circle of radius 10 around the
        // anchor.
        if ("orbit".equals(p.anim)) l = ry(l, (90 * t * p.speed + p.phase * 360) * RAD); // tras off: giro en órbita
        // Negating x last reflects the whole posed part, offset and rotations included, across the
        // anchor's x=0 plane.
        if (mirrored) l[0] = -l[0];
        return l;
    }

    /**
     * Offsets are voxel units above the player's feet before Frame.world; kinds not listed,
     * including "aura", sit at the feet.
     */
    static float[] anchor(String kind) { // punto de anclaje según el tipo de ítem
        switch (kind) {
            case "hat":   return new float[]{0, 32, 0};               // encima de la cabeza
            case "wings":
            case "back":  return new float[]{0, 24, -2};
            case "pet":   return new float[]{14, 28, -4};
            case "body":  return new float[]{0, 12, 0};
            default:      return new float[]{0, 0, 0};
        }
    }

    /**
     * x, y, z is the player's position relative to the camera, in blocks; body, head and pitch are
     * in degrees.
     */
    record Frame(float x, float y, float z, float body, float head, float pitch, boolean sneak) {
        /**
         * For a non-sneaking "body" item, voxel point (0,12,0) is only turned by body yaw, then
         * ends at y + 12*PX above the player.
         */
        float[] world(String kind, float[] p) {
            final double RAD = Math.PI / 180;
            if ("hat".equals(kind)) {
                // origen en la cabeza: sigue pitch y giro de la cabeza
                float[] r = ry(rx(new float[]{p[0], p[1] - 24, p[2]}, pitch * RAD), -head * RAD);
                p = new float[]{r[0], r[1] + 24 - (sneak ? 3 : 0), r[2]};
            } else {
                // Auras and pets stay upright while sneaking; other non-hat items lean with the
                // torso.
                if (sneak && !"aura".equals(kind) && !"pet".equals(kind)) {
                    // solo el cuerpo se encorva
                    float[] r = rx(new float[]{p[0], p[1] - 12, p[2]}, -0.5);
                    p = new float[]{r[0], r[1] + 12 - 3, r[2]};
                }
                p = ry(p, -body * RAD);            // gira con el cuerpo
            }
            // Scaling by PX turns voxels into blocks, so the result is camera-relative, ready for
            // the view matrix.
            return new float[]{x + p[0] * PX, y + p[1] * PX, z + p[2] * PX};
        }
    }

    /**
     * Source alpha is dropped and alpha is given explicitly. 0xFF804020 at k=0.55 gives channels
     * 70, 35, 17, and boosts above 1 clamp at 255.
     */
    static int shade(int argb, float k, int alpha) {
        return (alpha << 24)
                | (Math.min(255, (int)(((argb >> 16) & 0xFF) * k)) << 16)
                | (Math.min(255, (int)(((argb >> 8) & 0xFF) * k)) << 8)
                | Math.min(255, (int)((argb & 0xFF) * k));
    }

    static void render(WorldRenderContext ctx) {
        // Skips all work when the module is off or nothing has been fetched yet.
        if (broken || !Modules.on("cosmetics") || equipped.isEmpty()) return;
        try {
            class_310 mc = class_310.method_1551();
            class_638 world = mc.field_1687;
            if (world == null || mc.field_1724 == null) return;
            class_4184 cam = mc.field_1773.method_19418();
            class_243 camPos = Feats.cameraPos(cam, mc); // cámara real
            float tickDelta = mc.method_61966().method_60637(false);
            // Seconds, wrapped at 100000 to keep the double small enough for smooth sine values.
            double t = (System.nanoTime() / 1e9) % 100000.0;
            float maxDist = Modules.f("cosmetics", "distance");
            boolean showSelf = Modules.b("cosmetics", "self");
            boolean particles = Modules.b("cosmetics", "particles");
            // One vertex consumer receives the quads of every player and item this frame.
            class_4588 vc = ctx.consumers().method_73477(class_12249.method_75999());
            Matrix4f mat = ctx.matrices().method_23760().method_23761();
            int done = 0;
            for (class_1657 p : world.method_18456()) {
                if (done >= MAX_PLAYERS) break;
                List<Item> items = equipped.get(p.method_5667().toString().replace("-", ""));
                if (items == null || items.isEmpty() || p.method_5767()) continue;
                boolean self = p == mc.field_1724;
                // The own player is drawn only when the self setting is on and cam.method_19333()
                // is true.
                if (self && !(showSelf && cam.method_19333())) continue;
                // Interpolates between the previous and current position by tickDelta so motion is
                // smooth between ticks.
                double px = p.field_6014 + (p.method_23317() - p.field_6014) * tickDelta;
                double py = p.field_6036 + (p.method_23318() - p.field_6036) * tickDelta;
                double pz = p.field_5969 + (p.method_23321() - p.field_5969) * tickDelta;
                double dx = px - camPos.field_1352, dy = py - camPos.field_1351, dz = pz - camPos.field_1350;
                // Comparing squared distances avoids a square root; maxDist comes from the
                // module's distance setting.
                if (dx * dx + dy * dy + dz * dz > maxDist * maxDist) continue;
                // Counted only after the distance check, so far players do not use up MAX_PLAYERS.
                done++;
                float body = lerpAngle(tickDelta, p.field_6220, p.field_6283);
                float head = lerpAngle(tickDelta, p.field_6259, p.field_6241);
                float pitch = p.field_6004 + (p.method_36455() - p.field_6004) * tickDelta;
                boolean sneak = p.method_18276();
                // Sampled 1.6 blocks above the feet; if the lookup throws, the full-light value
                // stays.
                int light = 0xF000F0;
                try { light = class_761.method_23794(world, class_2338.method_49637(px, py + 1.6, pz)); }
                catch (Throwable ignored) {}
                Frame fr = new Frame((float) dx, (float) dy, (float) dz, body, head, pitch, sneak);
                // The per-player time offset, (hash & 0xFF) × 0.37, spans 0..94.35 seconds and
                // desynchronises animations between players.
                for (Item it : items) draw(vc, mat, it, fr, t + (p.method_5667().hashCode() & 0xFF) * 0.37, light, particles);
            }
        } catch (Throwable t) {
            // One failure anywhere disables cosmetics for the rest of the run, and tick stops too.
            broken = true;
            System.err.println("[OGHaven HUD] Cosméticos desactivados: " + t);
        }
    }

    /**
     * Takes the shortest way around: a=350, b=10 gives dif 20, so d=0.5 yields 360 instead of
     * sweeping back through 180.
     */
    static float lerpAngle(float d, float a, float b) { float dif = ((b - a) % 360 + 540) % 360 - 180; return a + d * dif; }

    /**
     * Draws each part once, or twice when mirrored, as per-face quads, then the model's particles
     * as small cubes.
     */
    static void draw(class_4588 vc, Matrix4f mat, Item it, Frame fr, double t, int light, boolean particles) {
        Model m = it.m;
        float[] anchor = anchor(it.kind);
        for (Part p : m.parts) {
            // base afín por parte (origen + 3 aristas locales): cada vértice
            // se calcula sumando aristas, sin transformar vóxel por vóxel.
            for (int m2 = 0; m2 < (p.mirror ? 2 : 1); m2++) {
                // The second pass is the mirrored copy.
                boolean mir = m2 == 1;
                // Every step in part and world is a rotation, uniform scale or translation for a
                // fixed t and frame, so four full calls per part give an exact affine basis.
                float[] o = full(p, t, mir, anchor, fr, it.kind, 0, 0, 0);
                float[] ex = sub(full(p, t, mir, anchor, fr, it.kind, 1, 0, 0), o);
                float[] ey = sub(full(p, t, mir, anchor, fr, it.kind, 0, 1, 0), o);
                float[] ez = sub(full(p, t, mir, anchor, fr, it.kind, 0, 0, 1), o);
                for (int f : p.faces) {
                    // These masks undo the packing done in parse.
                    int x = f & 31, y = (f >> 5) & 31, z = (f >> 10) & 31, dir = (f >> 15) & 7, pi = (f >> 18) & 31;
                    float[][] c = new float[4][];
                    for (int i = 0; i < 4; i++) {
                        int[] cr = CORNERS[dir][i];
                        // Corner offsets of 0 or 1 give the voxel the span [x, x+1] along each
                        // axis.
                        float ux = x + cr[0], uy = y + cr[1], uz = z + cr[2];
                        c[i] = new float[]{o[0] + ux * ex[0] + uy * ey[0] + uz * ez[0],
                                o[1] + ux * ex[1] + uy * ey[1] + uz * ez[1],
                                o[2] + ux * ex[2] + uy * ey[2] + uz * ez[2]};
                    }
                    // LUZ: los vóxeles de "glow" usan luz máxima sin importar
                    // la luz del bloque.
                    boolean g = m.glow[pi];
                    // Fixed directional shading: top full, bottom 0.55, ±x 0.8, ±z 0.7.
                    float base = switch (dir) { case 0 -> 1f; case 1 -> .55f; case 2,3 -> .8f; default -> .7f; };
                    // Glow faces use factor 1.1 (clamped in shade) and the same full-light value
                    // used as the fallback.
                    quad(vc, mat, c, shade(m.palette[pi], g ? 1.1f : base, 255), g ? 0xF000F0 : light);
                }
            }
        }
        // partículas del modelo (type + color + rate 0..10)
        if (!particles || "none".equals(m.ptype) || m.prate <= 0) return; // 0 = desactivadas
        // A rate of 2.5 gives round(7.5) = 8 particles.
        int n = Math.min(30, Math.round(m.prate * 3)); // 0..10 => 0..30
        // Radius in voxels around the anchor; rise is how far particles travel in one life.
        float spread = "aura".equals(it.kind) ? 10 : "hat".equals(it.kind) ? 6 : 9;
        float rise = "aura".equals(it.kind) ? 30 : 12;
        for (int i = 0; i < n; i++) {
            // The fractional part of a scaled sine gives a fixed pseudo-random value in [0,1) per
            // index, so each particle keeps its track from frame to frame.
            double r1 = Math.sin(i * 12.9898) * 43758.5453; r1 -= Math.floor(r1);
            double r2 = Math.sin(i * 78.233) * 12345.678; r2 -= Math.floor(r2);
            // ph runs 0..1 over a 2.2-second life, offset per particle by r1.
            double life = 2.2, ph = ((t + r1 * life) % life) / life;
            double ang = r2 * Math.PI * 2 + ("rune".equals(m.ptype) ? t * .8 : 0);
            double rad = spread * (.5 + .5 * r1);
            // Snow falls from rise to 0; runes instead stay at 0.4 and circle as ang grows with t.
            double y = "snow".equals(m.ptype) ? rise * (1 - ph) : rise * ph;
            if ("rune".equals(m.ptype)) y = 0.4;
            float sx = (float)(Math.cos(ang) * rad + ("soul".equals(m.ptype) ? Math.sin(t * 2 + i) * 1.5 : 0)) + anchor[0];
            float sy = (float)y + anchor[1], sz = (float)(Math.sin(ang) * rad) + anchor[2];
            // Alpha rises and falls as a sine over the life; nearly transparent cubes are skipped.
            int a = (int)(230 * Math.sin(ph * Math.PI));
            if (a < 8) continue;
            float s = "rune".equals(m.ptype) ? .9f : .6f;
            int col = shade(m.pcolor, 1.15f, a);
            for (int f = 0; f < 6; f++) {
                float[][] c = new float[4][];
                for (int k = 0; k < 4; k++) {
                    int[] cr = CORNERS[f][k];
                    // Particles skip part(), so they follow the anchor, body and head but not the
                    // part animations.
                    c[k] = fr.world(it.kind, new float[]{sx + (cr[0] - .5f) * s, sy + (cr[1] - .5f) * s, sz + (cr[2] - .5f) * s});
                }
                // Particles always use full light.
                quad(vc, mat, c, col, 0xF000F0);
            }
        }
    }
    // esquinas de cada cara del vóxel, en el mismo orden de direcciones que NORMALS.
    static final int[][][] CORNERS = {
        {{0,1,0},{1,1,0},{1,1,1},{0,1,1}}, {{0,0,0},{0,0,1},{1,0,1},{1,0,0}},
        {{1,0,0},{1,1,0},{1,1,1},{1,0,1}}, {{0,0,0},{0,0,1},{0,1,1},{0,1,0}},
        {{0,0,1},{1,0,1},{1,1,1},{0,1,1}}, {{0,0,0},{0,1,0},{1,1,0},{1,0,0}}};
    /**
     * Maps one part-local point to camera-relative world space; draw calls it only for the basis
     * points.
     */
    static float[] full(Part p, double t, boolean mir, float[] anchor, Frame fr, String kind, float vx, float vy, float vz) {
        float[] lp = part(p, t, mir, vx, vy, vz);
        return fr.world(kind, new float[]{lp[0] + anchor[0], lp[1] + anchor[1], lp[2] + anchor[2]});
    }
    static float[] sub(float[] a, float[] b) { return new float[]{a[0]-b[0], a[1]-b[1], a[2]-b[2]}; }
    /**
     * Emits eight vertices per face. Emitting both orders also covers the mirrored pass, whose x
     * flip reverses the corner order.
     */
    static void quad(class_4588 vc, Matrix4f mat, float[][] c, int col, int light) {
        // la cara se emite en un sentido y luego en el inverso,
        // para que se vea desde ambos lados.
        for (int i = 0; i < 4; i++) {
            vc.method_22918(mat, c[i][0], c[i][1], c[i][2])
                    .method_39415(col).method_60803(light);
        }
        for (int i = 3; i >= 0; i--) {
            vc.method_22918(mat, c[i][0], c[i][1], c[i][2])
                    .method_39415(col).method_60803(light);
        }
    }
}
