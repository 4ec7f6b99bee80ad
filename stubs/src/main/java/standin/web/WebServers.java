// Stand-ins for the outside servers the mod calls: the cosmetics API, the now-playing API, the
// cover image host, Open-Meteo's geocoding and forecast, ip-api's location, and the Minecraft
// services skin upload. They listen on this machine (HTTPS on 443, HTTP on 80; the names are mapped
// here by stubs/web/hosts) and answer from the files of a data folder, read on every request:
//   cosmetics/<uuid>.json    the items a player has equipped (no folder: the API is down, 503)
//   nowplaying/<uuid>.json   {"t": title, "a": artist, "c": cover URL} of what a player listens to
//   images/<path>            served as https://isN-ssl.mzstatic.com/image/thumb/<path>
//   cities.json              [{"name", "latitude", "longitude"}] for the geocoding search
//   weather.json             [{"latitude", "longitude", "weather_code"}]; the forecast is the nearest
//   ip.json                  {"lat", "lon"}: where this machine's address is
//   session-token.txt        the only access token the skin upload accepts; uploads land in skins/
package standin.web;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Both listeners answer through handle, which picks a responder from the Host header (with any
 * port removed) and the path. A RuntimeException while answering, such as a missing query
 * parameter, becomes a 400 reply carrying its message.
 */
public final class WebServers {
    private final Path data;

    private WebServers(Path data) {
        this.data = data;
    }

    /** Starts both listeners over the data folder; keystore is stubs/web/server.p12. */
    public static void start(Path data, Path keystore) throws Exception {
        WebServers web = new WebServers(data);
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(keystore)) {
            ks.load(in, "standin".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "standin".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        InetAddress here = InetAddress.getByAddress(new byte[]{127, 0, 0, 1});
        HttpsServer https = HttpsServer.create(new InetSocketAddress(here, 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        https.createContext("/", web::handle);
        https.start();
        HttpServer http = HttpServer.create(new InetSocketAddress(here, 80), 0);
        http.createContext("/", web::handle);
        http.start();
    }

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String host = ex.getRequestHeaders().getFirst("Host").replaceAll(":\\d+$", "");
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            // Any ip-api path starting with /json gets the same ip.json, whatever address or
            // fields the request asks for.
            if (host.equals("api.cosmetics-hud.example") && path.equals("/v1/cosmetics/equipped")) cosmetics(ex, q.get("u"));
            else if (host.equals("api.hud-service.example") && path.equals("/v1/nowplaying")) nowPlaying(ex, q.get("u"));
            else if (host.matches("is\\d+-ssl\\.mzstatic\\.com") && path.startsWith("/image/thumb/")) file(ex, data.resolve("images").resolve(path.substring(13)));
            else if (host.equals("geocoding-api.open-meteo.com") && path.equals("/v1/search")) geocode(ex, q.getOrDefault("name", ""));
            else if (host.equals("api.open-meteo.com") && path.equals("/v1/forecast")) forecast(ex, Double.parseDouble(q.get("latitude")), Double.parseDouble(q.get("longitude")));
            else if (host.equals("ip-api.com") && path.startsWith("/json")) file(ex, data.resolve("ip.json"));
            else if (host.equals("api.minecraftservices.com") && path.equals("/minecraft/profile/skins") && ex.getRequestMethod().equals("POST")) skin(ex);
            else reply(ex, 404, "{\"error\": \"not found\"}");
        } catch (RuntimeException e) {
            reply(ex, 400, "{\"error\": \"" + e.getMessage() + "\"}");
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String kv : raw.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) q.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    private static void reply(HttpExchange ex, int code, String body) throws IOException {
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(code, b.length);
        ex.getResponseBody().write(b);
    }

    private static void file(HttpExchange ex, Path f) throws IOException {
        if (!Files.isRegularFile(f)) {
            reply(ex, 404, "{\"error\": \"not found\"}");
            return;
        }
        byte[] b = Files.readAllBytes(f);
        ex.sendResponseHeaders(200, b.length);
        ex.getResponseBody().write(b);
    }

    private JsonElement json(Path f) throws IOException {
        return JsonParser.parseString(Files.readString(f));
    }

    /** The requested players that have cosmetics, and which of them use OGHaven. */
    private void cosmetics(HttpExchange ex, String ids) throws IOException {
        Path dir = data.resolve("cosmetics");
        if (!Files.isDirectory(dir)) {
            reply(ex, 503, "{\"error\": \"unavailable\"}");
            return;
        }
        JsonObject players = new JsonObject();
        JsonArray users = new JsonArray();
        for (String id : ids.split(",")) {
            Path f = dir.resolve(id + ".json");
            if (!Files.isRegularFile(f)) continue;
            players.add(id, json(f));
            users.add(id);
        }
        JsonObject out = new JsonObject();
        out.add("players", players);
        out.add("users", users);
        reply(ex, 200, out.toString());
    }

    private void nowPlaying(HttpExchange ex, String ids) throws IOException {
        JsonObject np = new JsonObject();
        for (String id : ids.split(",")) {
            Path f = data.resolve("nowplaying").resolve(id + ".json");
            if (Files.isRegularFile(f)) np.add(id, json(f));
        }
        JsonObject out = new JsonObject();
        out.add("np", np);
        reply(ex, 200, out.toString());
    }

    private void geocode(HttpExchange ex, String name) throws IOException {
        JsonArray results = new JsonArray();
        Path f = data.resolve("cities.json");
        if (Files.isRegularFile(f)) {
            for (JsonElement c : json(f).getAsJsonArray())
                if (c.getAsJsonObject().get("name").getAsString().equalsIgnoreCase(name.trim())) results.add(c);
        }
        JsonObject out = new JsonObject();
        if (!results.isEmpty()) out.add("results", results);
        reply(ex, 200, out.toString());
    }

    private void forecast(HttpExchange ex, double lat, double lon) throws IOException {
        JsonObject best = null;
        double bestD = Double.MAX_VALUE;
        for (JsonElement e : json(data.resolve("weather.json")).getAsJsonArray()) {
            JsonObject w = e.getAsJsonObject();
            // Unlike the real forecast service, which computes weather for any point, this returns
            // the entry nearest in plain latitude/longitude distance. Only its weather_code is
            // sent, under "current".
            double d = Math.hypot(w.get("latitude").getAsDouble() - lat, w.get("longitude").getAsDouble() - lon);
            if (d < bestD) {
                bestD = d;
                best = w;
            }
        }
        if (best == null) {
            reply(ex, 400, "{\"error\": true, \"reason\": \"no data\"}");
            return;
        }
        JsonObject current = new JsonObject();
        current.add("weather_code", best.get("weather_code"));
        JsonObject out = new JsonObject();
        out.add("current", current);
        reply(ex, 200, out.toString());
    }

    /** A multipart upload with "variant" and a PNG "file", allowed only with the session's token. */
    private void skin(HttpExchange ex) throws IOException {
        Path tokenFile = data.resolve("session-token.txt");
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (!Files.isRegularFile(tokenFile) || !("Bearer " + Files.readString(tokenFile).trim()).equals(auth)) {
            reply(ex, 401, "{\"error\": \"UNAUTHORIZED\"}");
            return;
        }
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        byte[] body = ex.getRequestBody().readAllBytes();
        if (type == null || !type.startsWith("multipart/form-data; boundary=")) {
            reply(ex, 400, "{\"error\": \"not multipart\"}");
            return;
        }
        String boundary = "--" + type.substring(type.indexOf('=') + 1);
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String variant = null;
        byte[] png = null;
        for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            String head = part.substring(0, split), value = part.substring(split + 4, Math.max(split + 4, part.length() - 2));
            if (head.contains("name=\"variant\"")) variant = value;
            if (head.contains("name=\"file\"")) png = value.getBytes(StandardCharsets.ISO_8859_1);
        }
        // The upload is checked only for the bytes P, N, G at offsets 1 to 3 and for a slim or
        // classic variant. The reply lists just this one skin, not the full profile the real
        // service returns.
        if (png == null || png.length < 8 || png[1] != 'P' || png[2] != 'N' || png[3] != 'G'
                || !("slim".equals(variant) || "classic".equals(variant))) {
            reply(ex, 400, "{\"error\": \"bad skin\"}");
            return;
        }
        Path skins = Files.createDirectories(data.resolve("skins"));
        Files.write(skins.resolve("uploaded-" + variant + ".png"), png);
        reply(ex, 200, "{\"skins\": [{\"state\": \"ACTIVE\", \"variant\": \"" + variant.toUpperCase() + "\"}]}");
    }
}
