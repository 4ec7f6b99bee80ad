package mx.zalletra.oghavenhud;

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
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1657;
import net.minecraft.class_310;

/**
 * Lo que escuchan los demás usuarios del mod cercanos.
 *
 * Se consulta a la API como mucho cada REFRESH_MS, con hasta 40 jugadores por
 * petición; el resultado se guarda por UUID y se pinta sobre el jugador.
 */
final class NowPlaying {
    private NowPlaying() {}

    static final String API = "https://api.hud-service.example/v1/nowplaying?u=";
    static final long REFRESH_MS = 20_000;
    static final Map<String, String> NP = new ConcurrentHashMap<>();

    static long lastRequest = 0;
    static volatile boolean inFlight = false;
    static java.net.http.HttpClient http;

    static boolean on() { return Modules.on("nowplaying"); }

    /** Llamar en cada tick del cliente. */
    static void tick(class_310 mc) {
        if (!on() || inFlight || mc.field_1687 == null) return;
        long now = System.currentTimeMillis();
        if (now - lastRequest < REFRESH_MS) return;

        List<String> uuids = new ArrayList<>();
        try {
            for (class_1657 p : mc.field_1687.method_18456()) {
                if (p == mc.field_1724) continue;
                String id = p.method_5667().toString().replace("-", "");
                if (Cosmetics.OGH_USERS.contains(id)) uuids.add(id);
                if (uuids.size() >= 40) break;
            }
        } catch (Throwable t) { return; }

        lastRequest = now;
        if (uuids.isEmpty()) { NP.clear(); return; }
        inFlight = true;
        try {
            if (http == null) http = java.net.http.HttpClient.newBuilder()
                    .connectTimeout(Duration.ofSeconds(6)).build();
            var req = java.net.http.HttpRequest
                    .newBuilder(URI.create(API + String.join(",", uuids)))
                    .timeout(Duration.ofSeconds(8))
                    .header("User-Agent", "")
                    .GET().build();
            http.sendAsync(req, java.net.http.HttpResponse.BodyHandlers.ofString())
                .whenComplete((res, err) -> {
                    try {
                        if (err != null || res.statusCode() != 200) return;
                        JsonObject data = JsonParser.parseString(res.body())
                                .getAsJsonObject().get("").getAsJsonObject();
                        for (String uuid : uuids) {
                            if (!data.has(uuid)) { NP.remove(uuid); continue; }
                            JsonObject t = data.get(uuid).getAsJsonObject();
                            NP.put(uuid, line(
                                t.has("") ? t.get("").getAsString() : "",
                                t.has("") ? t.get("").getAsString() : ""));
                        }
                    } catch (Throwable ignored) {
                    } finally { inFlight = false; }
                });
        } catch (Throwable t) { inFlight = false; }
    }

    static String line(String title, String artist) {
        if (title == null || title.isBlank()) return "";
        String s = "" + title.trim() + (artist == null || artist.isBlank() ? "" : "" + artist.trim());
        return s.length() > 48 ? s.substring(0, 47) + "" : s;
    }

    /** Línea a mostrar sobre la cabeza del jugador (vacío = nada). */
    static String of(class_1657 p, boolean isMe) {
        if (!on()) return "";
        if (isMe) {
            /* lo nuestro lo sabemos instantáneo, sin esperar a la API */
            return Modules.b("nowplaying", "self") && OGHavenHud.musicPlaying
                    ? line(OGHavenHud.musicTitle, OGHavenHud.musicArtist) : "";
        }
        String uuid = p.method_5667().toString().replace("-", "");
        String s = NP.get(uuid);
        return s == null ? "" : s;
    }
}
