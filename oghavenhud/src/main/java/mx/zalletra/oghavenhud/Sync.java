/*
 * Keeps a smoothed playback position from periodic position samples and uses it to pick the
 * current lyric line. sample() rebases a local nanoTime clock on each report. It either snaps to
 * the new position or blends the difference in as err over slewFor seconds. raw() extrapolates
 * from that base, and pos() adds the global and per-song manual offsets and clamps to the track
 * length. load() parses a lyrics JSON into parallel arrays shifted by autoOffset. update()
 * searches them at pos()+LEAD and pushes the line, its neighbours and word timings to OGHavenHud
 * and Karaoke. All state is static and shared.
 */
package mx.zalletra.oghavenhud;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

final class Sync {
    private Sync() {}

    // Ajuste manual global en milisegundos, sumado a la posición.
    static int offsetMs = 0;

    // Ajuste manual por canción, separado del auto-offset del autosync.
    static final Map<String, Integer> songOffsets = new LinkedHashMap<>();
    static double autoOffset; // offset automático leído del archivo de letras

    /**
     * Key for songOffsets, lowercased so title/artist case differences share one offset.
     */
    static String songId() { return (OGHavenHud.musicTitle + "|" + OGHavenHud.musicArtist).toLowerCase(); }
    /**
     * Manual per-song offset in ms, 0 when nothing is stored for the current song.
     */
    static int songMs() {
        Integer v = songOffsets.get(songId());
        return v == null ? 0 : v;
    }
    /**
     * Clamped to ±5000 ms, and zero removes the entry rather than storing it. Past 400 entries the
     * first key in insertion order is dropped; re-putting an existing song does not move it in
     * that order.
     */
    static void setSongMs(int v) {
        v = Math.max(-5000, Math.min(5000, v));
        if (v == 0) songOffsets.remove(songId()); else songOffsets.put(songId(), v);
        while (songOffsets.size() > 400) songOffsets.remove(songOffsets.keySet().iterator().next());
    }
    /**
     * SNAP is the largest jump, in seconds, that is blended instead of applied at once; LEAD is
     * added to pos() before the line lookup.
     */
    static final double SNAP = 0.9, LEAD = 0.06;

    /**
     * basePos is the position at baseNano; err is the correction blended in from sampleNano over
     * slewFor seconds.
     */
    static double basePos, err, slewFor = 0.4;
    static long baseNano, sampleNano;
    static boolean playing;
    static String song = "";

    static void sample(double bridgePos, double playedAtEpoch, boolean isPlaying, String now) {
        long n = System.nanoTime();
        // Compensa el tiempo transcurrido desde que se midió la posición (máximo 8 s).
        double drift = isPlaying && playedAtEpoch > 0 ? Math.max(0.0, Math.min(8.0, System.currentTimeMillis() / 1000.0 - playedAtEpoch)) : 0.0;
        double pos = bridgePos + drift;
        double before = raw(n);
        // Resync on a song change, on pause or resume, on the first sample, or when the jump
        // exceeds SNAP, e.g. shown 10.0 s and reported 11.0 s.
        boolean resync = !now.equals(song) || !isPlaying || !playing
                || Math.abs(pos - before) > SNAP || baseNano == 0;

        if (resync) { basePos = pos; err = 0; }
        else {
            // Keeping the shown position as base avoids a visible jump; the gap goes into err
            // instead.
            basePos = before;
            err = pos - before;
            // The blend rate is limited to 0.6 s per second with a 0.4 s floor, e.g. err 0.5 gives
            // 0.83 s.
            slewFor = Math.max(0.4, Math.abs(err) / 0.6);
        }
        // Both clocks restart at n, so raw(n) right after a sample equals basePos.
        baseNano = n; sampleNano = n; playing = isPlaying; song = now;
    }

    /**
     * Returns 0 before any sample and caps extrapolation at 12 s past the last sample. Example:
     * basePos 10, 2 s later, err 0.5, slewFor 0.83 gives 12.5.
     */
    static double raw(long n) {
        if (baseNano == 0) return 0;
        double adv = playing ? (n - baseNano) / 1e9 : 0;       // reloj suave
        double prog = Math.min(1.0, ((n - sampleNano) / 1e9) / slewFor);
        return basePos + Math.min(adv, 12) + err * prog;
    }

    /**
     * The ms offsets are added after smoothing; the result is clamped to [0, musicDur] when a
     * duration is known, otherwise only to ≥ 0.
     */
    static double pos() {
        double p = raw(System.nanoTime()) + (offsetMs + songMs()) / 1000.0;
        double musicDur = OGHavenHud.musicDur;
        return Math.max(0, musicDur > 0 ? Math.min(p, musicDur) : p);
    }


    // --- Letra sincronizable ---

    // Formato interno del JSON: [[segundos, "línea"], ...]
    static String lyricsKey = "";
    /**
     * Key stored inside the last parsed file; active() needs it to equal lyricsKey, so lyrics for
     * another song stay hidden.
     */
    static String loadedKey = "";
    static double[] starts = new double[0];
    static String[] lines = new String[0];
    // Sílabas por línea: [inicio, fin, texto]
    static String[][] words = new String[0][];
    static float[][] ws = new float[0][], we = new float[0][];
    /**
     * -2 differs from every index update() can find, including -1 before the first line, so the
     * first update after a load always publishes.
     */
    static int idx = -2;
    static long fileStamp = -1; // para releer el json cuando cambia

    static boolean active() { return starts.length > 0 && lyricsKey.equals(loadedKey) && !lyricsKey.isEmpty(); }

    static void load(Path path) {
        try {
            if (!Files.exists(path)) { starts = new double[0]; loadedKey = ""; return; }
            long stamp = Files.getLastModifiedTime(path).toMillis();
            // A changed lyricsKey with the same file still forces a reparse.
            if (stamp == fileStamp && lyricsKey.equals(loadedKey)) return; // ya cargado
            fileStamp = stamp;
            JsonObject o = JsonParser
                    .parseString(Files.readString(path)).getAsJsonObject();
            String key = o.has("key") ? o.get("key").getAsString() : "";
            JsonArray arr = o.has("lines") ? o.get("lines").getAsJsonArray() : new JsonArray();
            JsonArray warr = o.has("words") ? o.get("words").getAsJsonArray() : new JsonArray();
            // autoOffset se incorpora acá mismo al leer el archivo.
            double auto = o.has("autoOffset") ? o.get("autoOffset").getAsDouble() : 0.0;
            // A un autoOffset fuera de rango no le creemos.
            if (Math.abs(auto) > 30) auto = 0;
            double[] ns = new double[arr.size()]; String[] nl = new String[arr.size()];
            String[][] nw = new String[arr.size()][]; float[][] nwS = new float[arr.size()][], nwE = new float[arr.size()][];
            // Each line is [seconds, text]. words is parallel by index, each word being [start,
            // end, text]; lines beyond words get empty arrays. All times are shifted by auto.
            for (int i = 0; i < arr.size(); i++) {
                JsonArray e = arr.get(i).getAsJsonArray();
                ns[i] = e.get(0).getAsDouble() + auto; nl[i] = e.get(1).getAsString();
                JsonArray wj = i < warr.size() ? warr.get(i).getAsJsonArray() : new JsonArray();
                nw[i] = new String[wj.size()]; nwS[i] = new float[wj.size()]; nwE[i] = new float[wj.size()];
                for (int k = 0; k < wj.size(); k++) {
                    JsonArray w = wj.get(k).getAsJsonArray();
                    nwS[i][k] = w.get(0).getAsFloat() + (float) auto;
                    nwE[i][k] = w.get(1).getAsFloat() + (float) auto;
                    nw[i][k] = w.get(2).getAsString();
                }
            }
            // Arrays are replaced only after the whole file parsed; resetting idx makes the next
            // update republish.
            starts = ns; lines = nl; words = nw; ws = nwS; we = nwE; loadedKey = key; idx = -2;
            autoOffset = auto;
        } catch (Throwable t) { starts = new double[0]; loadedKey = ""; }
    }

    static void update() {
        if (!active()) return;
        double t = pos() + LEAD;                 // anticipo para mostrar la línea a tiempo
        // Binary search for the last start ≤ t, assuming ascending starts; e.g. starts {0,5,9} and
        // t 6 give 1, and t before 0 gives -1.
        int lo = 0, hi = starts.length - 1, found = -1;
        while (lo <= hi) {
            int mid = (lo + hi) >>> 1;
            if (starts[mid] <= t) { found = mid; lo = mid + 1; } else hi = mid - 1;
        }
        // Publishes only on an index change, so Karaoke is not reset every frame.
        if (found == idx) return;
        idx = found;
        OGHavenHud.musicIdx = found;
        OGHavenHud.musicLine = found >= 0 ? lines[found] : "";
        OGHavenHud.musicPrev = found >= 1 ? lines[found - 1] : "";
        OGHavenHud.musicNext = found + 1 < lines.length ? lines[found + 1] : "";
        OGHavenHud.lineStart = found >= 0 ? starts[found] : 0;
        OGHavenHud.nextStart = found + 1 < starts.length ? starts[found + 1] : 0;
        String[] w = found >= 0 ? words[found] : new String[0];
        float[] s = found >= 0 ? ws[found] : new float[0];
        float[] e = found >= 0 ? we[found] : new float[0];
        // Without word timings, a non-empty line is split on spaces, with all-zero start and end
        // times.
        if (w.length == 0 && found >= 0 && !lines[found].isEmpty()) {
            w = lines[found].split(" ");
            s = new float[w.length];
            e = new float[w.length];
        }
        // The key joins title, index and text, so a repeated line at a new index still counts as
        // new.
        Karaoke.set(OGHavenHud.musicTitle + "|" + found + "|" + OGHavenHud.musicLine, w, s, e, OGHavenHud.musicPrev);
    }

}
