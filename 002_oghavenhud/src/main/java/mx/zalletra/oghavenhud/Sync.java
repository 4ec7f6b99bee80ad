package mx.zalletra.oghavenhud;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;

/** Sincronía: interpola la posición de la música entre muestras (sin tirones
 *  y con offset ajustable) y localiza la línea de la letra por su tiempo.
 *
 *  Modelo de reloj: posición = f(nanoTime). Cada muestra ancla el reloj;
 *  entre muestras la interpolamos. Si una muestra se desvía del reloj vivo
 *  más de 0.9 s (o cambia la canción), se re-ancla (salto duro). Desvíos
 *  más chicos se absorben gradualmente.
 */
final class Sync {

    private Sync() {}

    // Ajuste manual del usuario (ms)
    static int offsetMs = 0;

    // Ancla del reloj
    static double basePos = 0;                       // posición con la que anclamos
    static long baseNano = 0, sampleNano = 0;        // cuándo anclamos / cuándo llegó la muestra
    static double err = 0, slewFor = 0.4;            // corrección gradual hacia la muestra
    static boolean playing = false;
    static String song = "";

    static final double SNAP = 0.9;                  // desvío (s) que re-ancla en vez de absorber
    static final double LEAD = 0.060;                // adelanto (s)

    /** Registra una muestra: re-ancla el reloj o corrige gradualmente hacia ella. */
    static void sample(double pluginPos, double pluginTs, boolean pluginPlay, String pluginSong) {
        // nanoTime anchors the clock; the wall clock is only used to age pluginTs, which is in
        // seconds.
        long now = System.nanoTime();
        // Posición objetivo ahora = pluginPos + tiempo transcurrido desde pluginTs (máx. 8 s)
        double target = pluginPos + (pluginPlay && pluginTs > 0
            ? Math.max(0, Math.min(8, (System.currentTimeMillis() / 1000.0) - pluginTs)) : 0);
        double mine = raw(now);
        boolean newSong = !pluginSong.equals(song);
        // A hard re-anchor happens on a song change, a pause, resuming from a pause, drift over
        // SNAP, or the first sample (baseNano 0).
        if (newSong || !pluginPlay || !playing || Math.abs(target - mine) > SNAP || baseNano == 0) {
            basePos = target; err = 0;                       // re-ancla duro
        } else {
            // Keeps the live position so nothing jumps; the gap is then blended in through err.
            basePos = mine;
            err = target - mine;                             // desvío pequeño: absorber gradual
            // Example: 0.6 s of drift blends over 1 s, and 0.12 s over the 0.4 s minimum. The
            // largest drift that reaches here (0.9 s) takes 1.5 s.
            slewFor = Math.max(0.4, Math.abs(err) / 0.6);    // ~0.6 s de desvío por segundo
        }
        // Resetting sampleNano restarts the blend from 0 for the new err.
        baseNano = now; sampleNano = now; playing = pluginPlay; song = pluginSong;
    }

    /** Posición cruda (s) sin offsets de usuario. Prevista hasta ~12 s. */
    static double raw(long now) {
        // Before the first sample the position is 0.
        if (baseNano == 0) return 0;
        double elapsed = playing ? (now - baseNano) / 1e9 : 0;
        // Ramps from 0 to 1 over slewFor seconds, then applies err in full.
        double slewT = Math.min(1.0, ((now - sampleNano) / 1e9) / slewFor);
        // Without new samples, the position stops advancing 12 s after the last anchor.
        return basePos + Math.min(elapsed, 12.0) + err * slewT;
    }

    /** Posición actual en segundos con el offset del usuario, limitada a la duración. */
    static double pos() {
        double p = raw(System.nanoTime()) + offsetMs / 1000.0;
        double dur = OGHavenHud.musicDur;
        // Negative results become 0. The upper limit applies only when the duration is known
        // (above 0).
        return Math.max(0, dur > 0 ? Math.min(p, dur) : p);
    }

    // ═══ Líneas de la letra ═══
    static String lyricsKey = "", loadedKey = "";
    static double[] starts = new double[0];
    static String[] lines = new String[0];
    static String[][] words = new String[0][];
    static float[][] ws = new float[0][], we = new float[0][];
    /**
     * -2 differs from -1 ("before the first line"), so the first update() after a load always
     * publishes.
     */
    static int idx = -2;
    static long fileStamp = -1;

    /** Hay letra válida para la canción actual. */
    static boolean active() { return starts.length > 0 && lyricsKey.equals(loadedKey) && !lyricsKey.isEmpty(); }

    /** Carga la letra solo si cambió (por mtime). */
    static void load(Path f) {
        try {
            // A missing file clears the lines but keeps fileStamp.
            if (!Files.exists(f)) { starts = new double[0]; loadedKey = ""; return; }
            long stamp = Files.getLastModifiedTime(f).toMillis();
            // Reloads when the mtime changes, and also when lyricsKey no longer matches the loaded
            // key.
            if (stamp == fileStamp && lyricsKey.equals(loadedKey)) return;
            fileStamp = stamp;
            JsonObject j = JsonParser.parseString(Files.readString(f)).getAsJsonObject();
            String key = j.has("key") ? j.get("key").getAsString() : "";
            JsonArray la = j.has("lines") ? j.get("lines").getAsJsonArray() : new JsonArray();
            JsonArray wa = j.has("words") ? j.get("words").getAsJsonArray() : new JsonArray();
            int n = la.size();
            double[] st = new double[n]; String[] ln = new String[n];
            String[][] w = new String[n][]; float[][] a = new float[n][], e = new float[n][];
            // Each line is [start, text] and each word is [start, end, text]. A line with no words
            // entry gets empty arrays.
            for (int i = 0; i < n; i++) {
                JsonArray ln2 = la.get(i).getAsJsonArray();
                st[i] = ln2.get(0).getAsDouble();
                ln[i] = ln2.get(1).getAsString();
                JsonArray ws = i < wa.size() ? wa.get(i).getAsJsonArray() : new JsonArray();
                w[i] = new String[ws.size()]; a[i] = new float[ws.size()]; e[i] = new float[ws.size()];
                for (int k = 0; k < ws.size(); k++) {
                    JsonArray ww = ws.get(k).getAsJsonArray();
                    a[i][k] = ww.get(0).getAsFloat();
                    e[i][k] = ww.get(1).getAsFloat();
                    w[i][k] = ww.get(2).getAsString();
                }
            }
            // All arrays are swapped together only after a full parse. A failure clears starts and
            // loadedKey but leaves the old arrays in place.
            starts = st; lines = ln; words = w; ws = a; we = e; loadedKey = key; idx = -2;
        } catch (Throwable t) { starts = new double[0]; loadedKey = ""; }
    }

    /** Localiza la línea actual por su tiempo. */
    static void update() {
        if (!active()) return;
        double t = pos() + 0.06;      // apunta 60 ms adelante
        // búsqueda binaria de la última línea con start <= t
        int lo = 0, hi = starts.length - 1, found = -1;
        // Assumes starts are ascending. Example: with starts [0, 5, 10], t=7 gives 1 and t<0 gives
        // -1.
        while (lo <= hi) {
            int mid = (lo + hi) >>> 1;
            if (starts[mid] <= t) { found = mid; lo = mid + 1; } else hi = mid - 1;
        }
        // Shared fields and Karaoke are touched only when the line index changes.
        if (found == idx) return;                     // sin cambio: nada que hacer
        idx = found;
        // publica en OGHavenHud (campos compartidos)
        OGHavenHud.musicIdx = found;
        OGHavenHud.musicLine = found >= 0 ? lines[found] : "";
        OGHavenHud.musicPrev = found >= 1 ? lines[found - 1] : "";
        OGHavenHud.musicNext = found + 1 < lines.length ? lines[found + 1] : "";
        OGHavenHud.lineStart = found >= 0 ? starts[found] : 0;
        OGHavenHud.nextStart = found + 1 < starts.length ? starts[found + 1] : 0;
        String[] wds = found >= 0 ? words[found] : new String[0];
        float[] was = found >= 0 ? ws[found] : new float[0];
        float[] wes = found >= 0 ? we[found] : new float[0];
        // A line without word timings is split on spaces, and every word gets start and end 0.
        if (wds.length == 0 && found >= 0 && !lines[found].isEmpty()) {
            wds = lines[found].split(" ");            // sin tiempos por palabra
            was = new float[wds.length]; wes = new float[wds.length];
        }
        // The key joins title, index and text, so a repeated line text at another index still
        // counts as new.
        Karaoke.set(OGHavenHud.musicTitle + "|" + found + "|" + OGHavenHud.musicLine, wds, was, wes, OGHavenHud.musicPrev);
    }
}
