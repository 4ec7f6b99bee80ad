/*
 * Every 40th tick, sets a window title and writes a small JSON status file from the client state
 * and the music fields of OGHavenHud. Each output goes out only when it differs from what was last
 * sent. lastTitle and lastStatus carry that memory between calls. Any exception from these calls
 * is swallowed, so a failure never stops the tick.
 */
package mx.zalletra.oghavenhud;

import java.nio.file.Files;

import net.minecraft.class_310;
import net.minecraft.class_642;

/** Título de ventana dinámico + estado local en oghaven-status.json. */
final class Presence {
    private Presence() {}

    /**
     * Title last applied without error. It is updated only after method_24286 returns, so a failed
     * set is tried again on the next run.
     */
    static String lastTitle = "";
    /**
     * Status last written, minus its trailing "t" field.
     */
    static String lastStatus = "";

    static void tick(class_310 client, int tick) {
        if (tick % 40 != 0) return;

        String where = client.field_1687 == null ? "menu"
            : (client.method_1542() ? "un jugador" : "multijugador");
        String server = "";
        // A server name is looked up only in the "multijugador" case. An error or a null entry
        // leaves it empty, and then the title omits it.
        if (client.field_1687 != null && !client.method_1542()) {
            try {
                class_642 entry = client.method_1558();
                if (entry != null && entry.field_3761 != null) server = entry.field_3761;
            } catch (Throwable ignored) {}
        }

        // Título de la ventana
        if (Modules.on("presence") && Modules.b("presence", "title")) {
            String label = Modules.s("presence", "text").trim();
            if (label.isEmpty()) label = "OGHaven Client";
            String tituloVentana = label + " · 1.21.11";
            if (Modules.b("presence", "server") && !server.isEmpty()) {
                tituloVentana += " · " + server;
            }
            if (!tituloVentana.equals(lastTitle)) {
                try { client.method_22683().method_24286(tituloVentana); lastTitle = tituloVentana; }
                catch (Throwable ignored) {}
            }
        }

        // Estado local; se reescribe si cambia o cada 600 ticks
        String status = "{\"client\":\"OGHaven Client\",\"version\":\"1.21.11\""
            + ",\"where\":\"" + esc(where) + "\""
            + ",\"server\":\"" + esc(Modules.b("presence", "server") ? server : "") + "\""
            + ",\"song\":\"" + esc(OGHavenHud.musicPlaying ? OGHavenHud.musicTitle : "") + "\""
            + ",\"t\":" + (System.currentTimeMillis() / 1000) + "}";
        // The comparison ignores the timestamp, which changes every second and would otherwise
        // force a write on every run. lastIndexOf finds the real ",\"t\"" because esc turns any
        // quote inside a value into \", so ,"t" cannot appear later in the string.
        if (!status.substring(0, status.lastIndexOf(",\"t\"")).equals(lastStatus)
            || tick % 600 == 0) {
            // lastStatus is stored before the write, so a failed write is not retried until the
            // status changes or tick reaches a multiple of 600.
            lastStatus = status.substring(0, status.lastIndexOf(",\"t\""));
            try { Files.writeString(OGHavenHud.configFile.resolveSibling("oghaven-status.json"), status); }
            catch (Throwable ignored) {}
        }
    }

    static String esc(String s) {
        // Backslashes are doubled before quotes are escaped; the other order would double the
        // backslash just added, for example a"b must become a\"b.
        return s == null ? "" : s.replace("\\", "\\\\").replace("\"", "\\\"");
    }
}
