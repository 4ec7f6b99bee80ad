/*
 * Client-side extras for a Fabric HUD mod. init registers three key bindings and several event
 * hooks, and tick then runs each per-tick feature inside safe, so a feature that throws is
 * switched off by name and the others keep running. Chat lines pass through onChatLine for hiding,
 * spam dropping, highlighting and timestamps, and allowCommand intercepts its own commands and
 * alias expansions before they reach the server. Small JSON files next to the config file carry
 * friend messages in and out and a one-shot join command. Shared static state links the calls:
 * onHit sets lastHit for killSound, buildMap fills the texture that drawMap shows once mapReady is
 * set, and onChat fills bubbles, which the world render hook draws and reset clears on disconnect.
 */
package mx.zalletra.oghavenhud;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.reflect.Field;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.fabricmc.fabric.api.client.message.v1.ClientSendMessageEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.Screens;
import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_10799;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_2338;
import net.minecraft.class_2398;
import net.minecraft.class_2400;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2902;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_315;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_342;
import net.minecraft.class_3620;
import net.minecraft.class_3966;
import net.minecraft.class_408;
import net.minecraft.class_4184;
import net.minecraft.class_4185;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_5250;
import net.minecraft.class_5498;
import net.minecraft.class_634;
import net.minecraft.class_638;
import net.minecraft.class_640;
import net.minecraft.class_7172;
import net.minecraft.class_7285;
import net.minecraft.class_746;

import org.lwjgl.glfw.GLFW;

public final class Extras {
    private Extras() {}
    /**
     * Null until init registers them; peek checks peekKey for null, but tick reads menuKey and
     * shareKey directly, so init must run before the first tick.
     */
    static class_304 peekKey, menuKey, shareKey;
    /**
     * Names of features that have thrown; safe skips any name in this set, and nothing in this
     * class removes entries, so a disabled feature stays off for the rest of the session.
     */
    static final Set<String> broken = new HashSet<>();
    /**
     * The symbols grid walks this string by code point, so a character stored as two chars would
     * still become a single button.
     */
    static final String SYMBOLS = "★☆✦✧❤♥♡☺☻♪♫♬☀☁☂☃⚡✿❀✪✔✘➜➤⇒←→↑↓⚔☠⚑⚐♛♚♜✉☎⌛⏰∞≈≠±×÷°¹²³½¼¾€£¥©®™§¶•·…‽¿¡";

    /**
     * Catching Throwable also covers errors such as a missing method or field, which then disable
     * only the named feature instead of breaking the whole tick; callers that pass the same name
     * share one on/off state.
     */
    static void safe(String n, Feats.ThrowingRunnable work) {
        if (broken.contains(n)) return;
        try { work.run(); } catch (Throwable t) { broken.add(n); System.err.println("[OGHaven HUD] '" + n + "' desactivado: " + t); }
    }

    /**
     * Keys are registered first and unconditionally; each event hook then sits in its own try, so
     * if one event API is absent the remaining hooks are still registered and only a log line is
     * printed.
     */
    static void init(class_304.class_11900 cat) {
        peekKey = KeyBindingHelper.registerKeyBinding(new class_304("key.oghavenhud.chatpeek", GLFW.GLFW_KEY_Z, cat));
        menuKey = KeyBindingHelper.registerKeyBinding(new class_304("key.oghavenhud.playermenu", GLFW.GLFW_KEY_G, cat));
        shareKey = KeyBindingHelper.registerKeyBinding(new class_304("key.oghavenhud.songshare", GLFW.GLFW_KEY_UNKNOWN, cat));
        Extras2.freeKey = KeyBindingHelper.registerKeyBinding(new class_304("key.oghavenhud.freelook", GLFW.GLFW_KEY_LEFT_ALT, cat));
        // Only the message and the third callback argument (the sender profile) are forwarded;
        // onChat reads the sender's UUID from that object by reflection.
        try { ClientReceiveMessageEvents.CHAT.register((m, s, p, params, t) ->
                safe("bubbles", () -> onChat(m, p))); } catch (Throwable t) { System.err.println("[OGHaven HUD] Sin burbujas de chat: " + t); }
        try { ClientSendMessageEvents.ALLOW_COMMAND.register(Extras::allowCommand); } catch (Throwable t) { System.err.println("[OGHaven HUD] Sin comandos propios: " + t); }
        try {
            // The callback only records the time and raises pendingJoin; the join file is read
            // later by quickJoin from tick, once a player exists.
            ClientPlayConnectionEvents.JOIN.register((h, s, c) ->
                    { joinedAt = System.currentTimeMillis(); pendingJoin = true; });
            // On disconnect reset hides the stale minimap and drops every pending chat bubble.
            ClientPlayConnectionEvents.DISCONNECT.register((h, c) -> reset());
        } catch (Throwable t) { System.err.println("[OGHaven HUD] Sin entrada rápida: " + t); }
        try {
            // Bubbles are drawn in the world pass before translucent geometry, with the render
            // context supplying the matrix stack and buffers.
            WorldRenderEvents.BEFORE_TRANSLUCENT.register(ctx ->
                    safe("bubbles3d", () -> bubbles(ctx)));
        } catch (Throwable t) { System.err.println("[OGHaven HUD] Sin burbujas 3D: " + t); }
        try {
            // Only chat screens get the symbols button; sw and sh are the screen size used to
            // place it in the corner.
            ScreenEvents.AFTER_INIT.register((mc, screen, sw, sh) -> {
                if (screen instanceof class_408 chat) safe("symbols", () -> symbols(chat, sw, sh));
            });
        } catch (Throwable t) { System.err.println("[OGHaven HUD] Sin símbolos: " + t); }
    }

    static long joinedAt = 0;
    static boolean pendingJoin = false;

    /** Cada tick: teclas propias y, con jugador, el resto de los módulos (cada uno aislado con safe). */
    static void tick(class_310 mc) {
        // The player is read once; key handling below runs even when it is null, but every later
        // feature needs it.
        class_746 p = mc.field_1724;
        // Each while loop keeps going as long as the binding reports a press, so several queued
        // presses are handled in one tick; an action runs only when its module is on and no screen
        // is open.
        safe("keys", () -> {
            while (menuKey.method_1436())
                if (Modules.on("playermenu") && mc.field_1755 == null) openPlayerMenu(mc);
            while (shareKey.method_1436())
                if (Modules.on("songshare") && mc.field_1755 == null) shareSong(mc);
        });
        // Without a player the world-dependent features below are skipped entirely.
        if (p == null) return;
        safe("quickjoin", () -> quickJoin(mc));
        // The counter is pre-incremented, so the inbox file is checked on ticks 20, 40, 60 and so
        // on, not on the first tick.
        safe("inbox", () -> { if (++inboxTick % 20 == 0) inbox(mc); });
        safe("afk", () -> afk(mc, p));
        safe("wingtip", () -> wingtips(mc, p));
        safe("kill", () -> killSound(mc));
        safe("combat", () -> combatFeel(mc));
        safe("weather", () -> realWeather());
        // mapTick only advances while the minimap is on, so the map is rebuilt on every tenth tick
        // counted from when it was switched on.
        safe("minimap", () -> {
            if (OGHavenHud.on.contains("minimap") && ++mapTick % 10 == 0) buildMap(mc, p);
        });
    }

    /* ═══════════════════ Filtro, anti-spam y hora del chat ═══════════════════ */

    static String lastMsg = "";
    /**
     * Time of the last kept (or last dropped repeat) message, shared with lastMsg for the
     * anti-spam window.
     */
    static long lastMsgAt = 0;
    static int repeats = 0;

    /** Cada línea del chat: null la oculta; si no, vuelve con resaltado y hora según los módulos. */
    public static class_2561 onChatLine(class_2561 line) {
        // Returning null hides the line, so a null input simply stays hidden.
        if (line == null) return null;
        // Any exception in the pipeline returns the original line unchanged, so a failing module
        // never removes chat.
        try {
            String plain = line.getString();
            // Matching is case-insensitive substring matching: with hide set to "cat", a line
            // containing "Concatenate" is also hidden.
            if (Modules.on("chatfilter"))
                for (String w : words(Modules.s("chatfilter", "hide")))
                    if (!w.isEmpty() && plain.toLowerCase().contains(w)) return null;
            // Example: the same text at 0 s, 2 s and 5 s; the 2 s copy is dropped and moves
            // lastMsgAt to 2 s, so the 5 s copy is only 3 s later and is dropped too; a repeat
            // keeps being dropped while the gaps stay under 4 s.
            if (Modules.on("antispam")) {
                long now = System.currentTimeMillis();
                /* el mismo texto dentro de 4 s se descarta */
                if (plain.equals(lastMsg) && now - lastMsgAt < 4000) { repeats++; lastMsgAt = now; return null; }
                // Any different text becomes the new reference and restarts the window.
                lastMsg = plain; lastMsgAt = now; repeats = 0;
            }
            // Each prefix wraps the line built so far, so with both modules on the result reads
            // "[12:05] » text", the time outermost.
            class_2561 out = line;
            if (Modules.on("chatfilter")) {
                List<String> hl = words(Modules.s("chatfilter", "highlight"));
                class_310 mc = class_310.method_1551();
                // words returns a mutable list, so the player's own name, lowercased like the
                // other entries, can be appended as one more highlight word.
                if (Modules.b("chatfilter", "myname") && mc.field_1724 != null)
                    hl.add(mc.field_1724.method_5477().getString().toLowerCase());
                // Only the first matching word adds the marker and plays the sound; break keeps a
                // line from getting several markers.
                for (String w : hl) {
                    if (w.isEmpty() || !plain.toLowerCase().contains(w)) continue;
                    out = class_2561.method_43470("» ").method_54663(0xFFC21F).method_10852(out);
                    if (Modules.b("chatfilter", "sound") && mc.field_1724 != null)
                        mc.field_1724.method_5783(class_3417.field_26980, 0.8f, 1.4f);
                    break;
                }
            }
            // Format 0 gives hours and minutes; any other value adds seconds.
            if (Modules.on("chattime")) {
                LocalTime time = LocalTime.now();
                String stamp = Modules.i("chattime", "format") == 0
                        ? String.format("%02d:%02d", time.getHour(), time.getMinute())
                        : String.format("%02d:%02d:%02d", time.getHour(), time.getMinute(), time.getSecond());
                out = class_2561.method_43470("[" + stamp + "] ").method_54663(0x8D93A1).method_10852(out);
            }
            return out;
        } catch (Throwable t) { return line; }
    }

    /** Lista separada por comas, recortada y en minúsculas, sin vacíos. */
    static List<String> words(String s) {
        // Example: " Foo, ,bar " gives ["foo", "bar"]; an empty string gives an empty list, which
        // callers treat as nothing to match.
        List<String> out = new ArrayList<>();
        for (String w : s.split(",")) {
            String t = w.trim().toLowerCase();
            if (!t.isEmpty()) out.add(t);
        }
        return out;
    }

    /** Chat Peek: true mientras se mantiene la tecla sin ninguna pantalla abierta. */
    public static boolean peek() {
        // Any failure, such as the client not being ready, reads as not peeking.
        try {
            class_310 mc = class_310.method_1551();
            return Modules.on("chatpeek") && mc.field_1755 == null && peekKey != null
                    && peekKey.method_1434();
        } catch (Throwable t) { return false; }
    }

    /* ═══════════════════ SÍMBOLOS para el chat ═══════════════════ */

    static final List<String> recent = new ArrayList<>();

    /** Un botoncito en la esquina del chat que abre una rejilla de símbolos para insertar. */
    static void symbols(class_408 screen, int sw, int sh) throws Exception {
        // The module is checked only when the chat screen is built, so switching it on takes
        // effect the next time chat opens.
        if (!Modules.on("symbols")) return;
        // Tracks exactly the buttons this grid inserted, so closing it removes those and not the
        // screen's own widgets.
        List<class_4185> added = new ArrayList<>();
        // A one-element array lets the click lambda flip the open state it captures.
        final boolean[] open = {false};
        class_4185 gridToggle = class_4185.method_46430(class_2561.method_43470("☺"), b -> {
            open[0] = !open[0];
            var list = Screens.getButtons(screen);
            if (!open[0]) { list.removeAll(added); added.clear(); return; }
            // Recently used symbols come first, then the rest of SYMBOLS with duplicates skipped,
            // so each symbol appears once.
            List<String> show = new ArrayList<>(recent);
            for (int i = 0; i < SYMBOLS.length();) {
                int cp = SYMBOLS.codePointAt(i); i += Character.charCount(cp);
                String s = new String(Character.toChars(cp));
                if (!show.contains(s)) show.add(s);
            }
            int cell = 14, cols = 16;
            // The grid is 16 cells wide and anchored to the right edge, with its bottom 30 px
            // above the screen bottom; rows are rounded up, so 70 entries give 5 rows and startY =
            // sh - 30 - 70.
            int startX = sw - cols * cell - 4, startY = sh - 30 - ((show.size() + cols - 1) / cols) * cell;
            for (int i = 0; i < show.size(); i++) {
                String s = show.get(i);
                // Clicking reads the chat screen's private field_2382 by reflection and passes the
                // symbol to its method_1867, then moves the symbol to the front of recent, which
                // is trimmed to 16 entries.
                class_4185 sym = class_4185.method_46430(class_2561.method_43470(s), bb -> {
                    try {
                        Field f = class_408.class.getDeclaredField("field_2382");
                        f.setAccessible(true);
                        ((class_342) f.get(screen)).method_1867(s);
                        recent.remove(s); recent.add(0, s);
                        while (recent.size() > 16) recent.remove(recent.size() - 1);
                    } catch (Throwable t) { System.err.println("[OGHaven HUD] No pude escribir el símbolo: " + t); }
                }).method_46434(startX + (i % cols) * cell, startY + (i / cols) * cell, cell, cell).method_46431();
                added.add(sym);
            }
            // Grid buttons go in after the toggle, and the same list is removed on the next toggle
            // click.
            list.addAll(added);
        }).method_46434(sw - 16, sh - 28, 14, 14).method_46431();
        Screens.getButtons(screen).add(gridToggle);
    }

    /* ═══════════════════ Comandos propios ═══════════════════ */

    /** /amigo Nombre mensaje (o /ogh ...): lo anota en la bandeja de salida en vez de mandarlo.
     *  Los demás comandos pasan por los alias del commander, si está prendido. */
    static boolean allowCommand(String full) {
        // Returning false keeps the command from the server and true lets it through; the text
        // arrives without its leading slash, which is why the prefixes are checked as "amigo " and
        // "ogh ".
        try {
            /* limpiar el chat: comando propio */
            if (Extras2.clearChat(full)) return false;
            String low = full.toLowerCase();
            if (!low.startsWith("amigo ") && !low.startsWith("ogh ")) {
                /* nada propio: va al servidor. Si el commander tiene un alias para este comando,
                 * lo expande en sus pasos; si no, el comando sale intacto. */
                if (!Modules.on("commander")) return true;
                String[] p = full.trim().split("\\s+", 2);
                String todo = p.length > 1 ? p[1] : "";
                for (int i = 1; i <= 5; i++) {
                    String s = Modules.s("commander", "c" + i);
                    int eq = s.indexOf('=');
                    // A slot with no '=' or with nothing before it is skipped, and a leading slash
                    // on the alias name is ignored.
                    if (eq <= 0 || !s.substring(0, eq).trim().replaceFirst("^/", "")
                            .equalsIgnoreCase(p[0])) continue;
                    class_634 net = class_310.method_1551().method_1562();
                    // Without a connection the original command is let through instead of being
                    // expanded.
                    if (net == null) return true;
                    String[] w = todo.isEmpty() ? new String[0] : todo.split("\\s+");
                    for (String step : s.substring(eq + 1).split(";")) {
                        String c = step.trim().replace("{todo}", todo);
                        for (int k = 0; k < 9; k++)
                            c = c.replace("{" + (k + 1) + "}", k < w.length ? w[k] : "");
                        if (c.isEmpty()) continue;
                        // A step starting with a slash goes out through method_45730 without the
                        // slash; any other step goes through method_45729.
                        if (c.startsWith("/")) net.method_45730(c.substring(1));
                        else net.method_45729(c);
                    }
                    // After expansion the typed command itself is not sent.
                    return false;
                }
                return true;
            }
            // Splitting with a limit of 3 keeps the message's internal spaces; "amigo" and "ogh"
            // are handled the same way.
            String[] p = full.split("\\s+", 3);
            class_310 mc = class_310.method_1551();
            // With no message text the usage line is shown in chat and the command is still
            // blocked.
            if (p.length < 3) {
                mc.field_1705.method_1743().method_1812(class_2561.method_43470("Usa: /amigo Nombre mensaje")
                        .method_54663(0xFF8A1F));
                return false;
            }
            friendReply(p[1], p[2]);
            return false;   // que no lo mande al servidor
        } catch (Throwable t) {
            System.err.println("[OGHaven HUD] Comando propio falló: " + t);
            // On any failure the command goes to the server as typed rather than being lost.
            return true;   // por error, mejor que se mande como comando normal
        }
    }

    /* ═══════════════════ La bandeja de entrada ═══════════════════ */

    static int inboxTick = 0;

    /** Lee oghaven-inbox.json si existe, lo borra y muestra sus mensajes en el chat. */
    static void inbox(class_310 mc) throws Exception {
        // The file is deleted before it is parsed, so a malformed file is not read again; the
        // parse error then reaches safe and disables the inbox feature.
        Path inbox = OGHavenHud.configFile.resolveSibling("oghaven-inbox.json");
        if (!Files.exists(inbox)) return;
        String text = Files.readString(inbox);
        Files.deleteIfExists(inbox);
        JsonArray arr = JsonParser.parseString(text).getAsJsonArray();
        for (int i = 0; i < arr.size(); i++) {
            JsonObject o = arr.get(i).getAsJsonObject();
            // Missing keys fall back to "?" as the name and an empty message.
            String who = o.has("name") ? o.get("name").getAsString() : "?";
            String msg = o.has("text") ? o.get("text").getAsString() : "";
            class_5250 avisa = class_2561.method_43470("[Amigo] ").method_54663(0x7B6BFF)
                    .method_10852(class_2561.method_43470(who + ": ").method_54663(0xFFC21F))
                    .method_10852(class_2561.method_43470(msg).method_54663(0xFFFFFF));
            mc.field_1705.method_1743().method_1812(avisa);
            // No sound plays for entries whose name starts with "Tú", or when there is no player.
            if (!who.startsWith("Tú") && mc.field_1724 != null)
                mc.field_1724.method_5783(class_3417.field_14627, 0.5f, 1.6f);
        }
    }

    /** Agrega el mensaje para el jugador a oghaven-outbox.json. */
    static void friendReply(String name, String msg) {
        // Read, append, rewrite: existing entries are kept, and if the existing file cannot be
        // parsed the new message is not written and only a log line remains.
        try {
            Path outbox = OGHavenHud.configFile.resolveSibling("oghaven-outbox.json");
            JsonArray arr = Files.exists(outbox)
                    ? JsonParser.parseString(Files.readString(outbox)).getAsJsonArray()
                    : new JsonArray();
            JsonObject o = new JsonObject();
            o.addProperty("to", name); o.addProperty("text", msg);
            arr.add(o);
            Files.writeString(outbox, arr.toString());
        } catch (Throwable t) { System.err.println("[OGHaven HUD] No pude mandar el mensaje: " + t); }
    }

    /* ═══════════════════ Compartir la canción ═══════════════════ */

    /** Manda por el chat la canción que muestra el globito de música del HUD. */
    static void shareSong(class_310 mc) {
        // Nothing is sent without a current title or without a connection.
        if (OGHavenHud.musicTitle.isEmpty() || mc.method_1562() == null) return;
        String fmt = Modules.s("songshare", "format");
        // A blank format falls back to the built-in template with the {cancion} and {artista}
        // placeholders.
        if (fmt.isBlank()) fmt = "♪ Escuchando: {cancion} — {artista}";
        String msg = fmt.replace("{cancion}", OGHavenHud.musicTitle)
                .replace("{artista}", OGHavenHud.musicArtist);
        // Example: a 300-character result is cut to its first 250 characters before sending.
        if (msg.length() > 250) msg = msg.substring(0, 250);   // el límite de chat
        mc.method_1562().method_45729(msg);
    }

    /* ═══════════════════ Entrada rápida ═══════════════════ */

    static long joinCmdAt = 0; static String joinCmd = null;

    /** Al conectar lee oghaven-join.json y, 2.5 s después, manda su comando. */
    static void quickJoin(class_310 mc) throws Exception {
        // pendingJoin is consumed once per connection. The file is deleted whatever its age; "at"
        // is in seconds, so a missing value of 0 always counts as stale. Example: at = now - 120 s
        // is accepted and the command is scheduled 2.5 s later; now - 400 s is dropped.
        if (pendingJoin) {
            pendingJoin = false;
            // Apagado: la entrada de esta conexión se descarta.
            if (!Modules.on("quickjoin")) return;
            Path gp = OGHavenHud.configFile.resolveSibling("oghaven-join.json");
            if (Files.exists(gp)) {
                JsonObject go = JsonParser.parseString(Files.readString(gp)).getAsJsonObject();
                double at = go.has("at") ? go.get("at").getAsDouble() : 0;
                String cmd = go.has("command") ? go.get("command").getAsString() : "";
                Files.deleteIfExists(gp);
                /* solo si es reciente (≤5 min) */
                if (!cmd.isBlank() && System.currentTimeMillis() / 1000.0 - at < 300)
                    { joinCmd = cmd.trim(); joinCmdAt = System.currentTimeMillis() + 2500; }
            }
        }
        // The command waits for both its deadline and a connection; joinCmd is cleared before
        // sending, so it goes out exactly once.
        if (joinCmd != null && System.currentTimeMillis() >= joinCmdAt
                && mc.method_1562() != null) {
            String cmd = joinCmd; joinCmd = null;
            if (cmd.startsWith("/")) mc.method_1562().method_45730(cmd.substring(1));
            else mc.method_1562().method_45729(cmd);
        }
    }

    /* ═══════════════════ Menú de jugador ═══════════════════ */

    /** Abre el menú rápido sobre el jugador mirado. */
    static void openPlayerMenu(class_310 mc) {
        // The menu opens with the name and UUID of the player under the crosshair, or with both
        // null when no player is targeted.
        if (mc.field_1765 instanceof class_3966 ehr
                && ehr.method_17782() instanceof class_1657 p) {
            mc.method_1507(new PlayerMenuScreen(p.method_5477().getString(), p.method_5667()));
        } else {
            /* nadie mirado: el mismo menú, sin blanco */
            mc.method_1507(new PlayerMenuScreen(null, null));
        }
    }

    /* ═══════════════════ Modo AFK cámara ═══════════════════ */

    static long lastInput = System.currentTimeMillis();
    /**
     * Position, rotation and cursor values from the previous tick, compared against this tick to
     * detect input.
     */
    static float lastYaw, lastPitch; static double lastX, lastZ;
    static boolean afk = false; static class_5498 savedPersp = null;
    static double lastCx = -1, lastCy = -1;

    /** A los N min quieto pasas a tercera persona y la cámara gira sola; si te mueves vuelves. */
    static void afk(class_310 mc, class_746 p) {
        boolean enabled = Modules.on("afkcam");
        double[] mx = new double[1], my = new double[1];
        // If the cursor query fails, mx and my stay 0 and cursor movement simply does not
        // register.
        try { GLFW.glfwGetCursorPos(mc.method_22683().method_4490(), mx, my); } catch (Throwable ignored) {}
        /* en AFK la cámara gira sola: entonces el giro no cuenta como movimiento */
        boolean move = Math.abs(p.method_23317() - lastX) > 0.01 || Math.abs(p.method_23321() - lastZ) > 0.01
                || (!afk && (p.method_36454() != lastYaw || p.method_36455() != lastPitch))
                || Math.abs(mx[0] - lastCx) > 0.5 || Math.abs(my[0] - lastCy) > 0.5
                || mc.field_1755 != null || anyKey(mc);
        // The test above counts as input a horizontal shift over 0.01 blocks, a cursor move over
        // 0.5 px, any open screen or a held key, and a rotation change only outside AFK, since AFK
        // spins the yaw itself; this tick's values are now stored for the next comparison.
        lastX = p.method_23317(); lastZ = p.method_23321(); lastYaw = p.method_36454(); lastPitch = p.method_36455();
        lastCx = mx[0]; lastCy = my[0];
        // Switching the module off also leaves AFK and restores the saved perspective, just like
        // moving would.
        if (move || !enabled) {
            lastInput = System.currentTimeMillis();
            if (afk) { afk = false; if (savedPersp != null) { mc.field_1690.method_31043(savedPersp); savedPersp = null; } }
            return;
        }
        // The minutes setting is a float: 2.5 means 150000 ms without input before AFK starts.
        if (!afk && System.currentTimeMillis() - lastInput > Modules.f("afkcam", "minutes") * 60_000) {
            // The current perspective is saved once on entry and written back when AFK ends.
            afk = true; savedPersp = mc.field_1690.method_31044();
            mc.field_1690.method_31043(class_5498.values()[1]);  // tercera atrás
        }
        if (afk) {
            // The yaw grows by the speed setting every tick; storing it keeps lastYaw in step with
            // the forced spin.
            p.method_36456(p.method_36454() + Modules.f("afkcam", "speed"));
            lastYaw = p.method_36454();
        }
    }

    /**
     * True when any of the eight listed option bindings is held; null bindings are skipped.
     */
    static boolean anyKey(class_310 mc) {
        class_315 o = mc.field_1690;
        for (class_304 k : new class_304[]{o.field_1894, o.field_1881, o.field_1913, o.field_1849,
                o.field_1903, o.field_1832, o.field_1886, o.field_1904})
            if (k != null && k.method_1434()) return true;
        return false;
    }

    /* ═══════════════════ Wing-Tip trail ═══════════════════ */

    /** Mientras volás, partículas en las puntas de las alas. */
    static void wingtips(class_310 mc, class_746 p) {
        // Runs only while the module is on and the player's method_6128 reports true.
        if (!Modules.on("wingtip") || !p.method_6128()) return;
        // Displacement from the previous tick position; squared length under 0.25 means less than
        // 0.5 blocks per tick, and no particles are spawned.
        double dx = p.method_23317() - p.field_6014, dz = p.method_23321() - p.field_5969,
                dy = p.method_23318() - p.field_6036;
        if (dx * dx + dy * dy + dz * dz < 0.25) return;
        // Both tips sit 1.1 blocks out along (cos, sin) of the field_6283 angle, one on each side,
        // 0.4 blocks above the player.
        double rad = Math.toRadians(p.field_6283), s = Math.sin(rad), c = Math.cos(rad);
        double span = 1.1;   // distancia a las puntas de las alas
        // Style 1 and 2 pick their own particle; any other value uses the default.
        class_2400 ef = Modules.i("wingtip", "style") == 1
                ? class_2398.field_11207
                : Modules.i("wingtip", "style") == 2 ? class_2398.field_11248
                : class_2398.field_11204;
        for (int side = -1; side <= 1; side += 2)
            mc.field_1687.method_8466(ef, true, true,
                    p.method_23317() + c * span * side, p.method_23318() + 0.4, p.method_23321() + s * span * side, 0, 0, 0);
    }

    /* ═══════════════════ Sonidos de combate ═══════════════════ */

    static final class_3414[] HIT_SOUNDS = new class_3414[5];
    static class_1309 lastHit;

    /**
     * Maps a setting index 1 to 5 to a sound; any other index returns null, which callers treat as
     * silence.
     */
    static class_3414 sound(int i) {
        return switch (i) {
            case 1 -> class_3417.field_15224;
            case 2 -> class_3417.field_14627;
            case 3 -> class_3417.field_26980;
            case 4 -> class_3417.field_14833;
            case 5 -> class_3417.field_14709;
            default -> null;
        };
    }

    /** Cada golpe: tu sonido + ráfaga de partículas. */
    static void onHit(class_310 mc, class_1297 target) {
        // This is not wrapped in safe; a failure adds "hit" to broken and is otherwise swallowed.
        try {
            if (Modules.on("hitsound")) {
                class_3414 se = sound(Modules.i("hitsound", "hit"));
                if (se != null && mc.field_1724 != null)
                    mc.field_1724.method_5783(se, Modules.f("hitsound", "volume"),
                            1f + (float)(Math.random() * 0.1));   // pequeña variación, viva
            }
            if (Modules.on("combat")) {
                // The particle setting is rounded, and the two particle types alternate, even
                // indices getting the first.
                int n = Math.round(Modules.f("combat", "particles"));
                for (int i = 0; i < n; i++)
                    mc.field_1713.method_3061(target, i % 2 == 0
                            ? class_2398.field_11205
                            : class_2398.field_11208);
            }
            // Only living targets are remembered, since killSound needs their alive and health
            // checks.
            if (target instanceof class_1309 le) {
                lastHit = le; lastHitAt = System.currentTimeMillis();
            }
        } catch (Throwable t) { broken.add("hit"); }
    }

    static long lastHitAt = 0;

    /* ═══════════════════ Sonido de KILL ═══════════════════ */

    /** Si lo último que golpeaste muere dentro de 4 s, suena el sonido de kill. */
    static void killSound(class_310 mc) {
        // Example: hit at t and the target dies at t + 3 s, so the kill sound plays once and
        // lastHit clears; with no death by t + 4 s it clears silently.
        if (lastHit == null) return;
        if (System.currentTimeMillis() - lastHitAt > 4000) { lastHit = null; return; }
        if (!lastHit.method_5805() || lastHit.method_6032() <= 0) {
            lastHit = null;
            if (Modules.on("hitsound")) {
                class_3414 se = sound(Modules.i("hitsound", "kill"));
                if (se != null && mc.field_1724 != null)
                    mc.field_1724.method_5783(se, Modules.f("hitsound", "volume"), 1f);
            }
        }
    }

    /* ═══════════════════ Combat Feel: anular el tilt rojo ═══════════════════ */

    static Double tiltSaved = null;

    /** damageTiltStrength a 0 cuando el módulo manda — y devuelve el tuyo al apagarlo. */
    static void combatFeel(class_310 mc) throws Exception {
        // tiltSaved holds the user's value while the override is active; null means no override.
        class_7172<Double> opt = mc.field_1690.method_48974();
        boolean want = Modules.on("combat") && Modules.b("combat", "notilt");
        if (!want) {
            if (tiltSaved != null) {   // el tuyo vuelve intacto al apagar el módulo
                Feats.setRaw(opt, tiltSaved);
                tiltSaved = null;
            }
            return;
        }
        // On the first active tick the current value is saved (1.0 if it is not a Double); later
        // ticks write 0 only when the value has drifted from 0.
        Object cur = opt.method_41753();
        if (tiltSaved == null) tiltSaved = cur instanceof Double d ? d : 1.0;
        if (!(cur instanceof Double d) || d != 0.0) Feats.setRaw(opt, 0.0);
    }

    /* ═══════════════════ Hora y clima reales ═══════════════════ */

    /** La hora local convertida a ticks del día (las 6:00 son el tick 0). */
    public static long realTime() {
        // Example: 12:00 gives 6000 ticks, and 05:30 gives -500, which floorMod wraps to 23500, so
        // the result always stays in 0..23999.
        LocalTime time = LocalTime.now();
        return Math.floorMod(Math.round((time.getHour() + time.getMinute() / 60.0 + time.getSecond() / 3600.0 - 6.0)
                * 1000.0), 24000L);
    }

    /**
     * Written by the background thread and read elsewhere, hence volatile; -1 until the first
     * successful lookup.
     */
    static volatile int weatherNow = -1;
    static long weatherAt = 0;
    static volatile boolean weatherBusy = false;

    /** Modo 3: cada 15 min consulta el clima de la ciudad (o de la IP) en segundo plano.
     *  0 despejado, 1 lluvia o nieve, 2 tormenta. */
    static void realWeather() {
        if (!Modules.on("weather") || Modules.i("weather", "mode") != 3) return;
        // 900000 ms is 15 minutes; weatherBusy prevents a second request while one is running.
        if (weatherBusy || System.currentTimeMillis() - weatherAt < 900_000) return;
        weatherBusy = true;
        // The timestamp is set when the request starts, so a slow request does not trigger
        // another.
        weatherAt = System.currentTimeMillis();
        // A daemon thread keeps network waits off the game thread and does not hold the JVM open
        // on exit.
        Thread th = new Thread(() -> {
            try {
                HttpClient http = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(6)).build();
                String city = Modules.s("weather", "city").trim();
                double lat, lon;
                // With a city the first geocoding result gives the coordinates; without one they
                // come from an IP location lookup. An empty or missing result throws and lands in
                // the catch.
                if (!city.isEmpty()) {
                    JsonObject r = JsonParser.parseString(http.send(HttpRequest.newBuilder(URI.create(
                                    "https://geocoding-api.open-meteo.com/v1/search?count=1&language=es&name="
                                    + URLEncoder.encode(city, "UTF-8"))).timeout(Duration.ofSeconds(8)).build(),
                                    HttpResponse.BodyHandlers.ofString()).body()).getAsJsonObject().get("results")
                            .getAsJsonArray().get(0).getAsJsonObject();
                    lat = r.get("latitude").getAsDouble();
                    lon = r.get("longitude").getAsDouble();
                } else {
                    JsonObject r = JsonParser.parseString(http.send(HttpRequest.newBuilder(
                                    URI.create("http://ip-api.com/json/?fields=lat,lon"))
                                    .timeout(Duration.ofSeconds(8)).build(), HttpResponse.BodyHandlers.ofString())
                            .body()).getAsJsonObject();
                    lat = r.get("lat").getAsDouble();
                    lon = r.get("lon").getAsDouble();
                }
                // Locale.ROOT keeps a '.' decimal separator in the coordinates whatever the system
                // locale.
                int code = JsonParser.parseString(http.send(HttpRequest.newBuilder(URI.create(String.format(Locale.ROOT,
                                "https://api.open-meteo.com/v1/forecast?latitude=%.3f&longitude=%.3f&current=weather_code",
                                lat, lon))).timeout(Duration.ofSeconds(8)).build(),
                                HttpResponse.BodyHandlers.ofString()).body()).getAsJsonObject().get("current")
                        .getAsJsonObject().get("weather_code").getAsInt();
                // Examples: code 96 gives 2, codes 63 or 73 give 1, and code 3 gives 0.
                weatherNow = code >= 95 ? 2
                        : (code >= 51 && code <= 67) || (code >= 80 && code <= 86) || (code >= 71 && code <= 77)
                        ? 1 : 0;
            } catch (Throwable t) {
                // Backdating weatherAt by 600000 ms makes the 900000 ms check pass again 300000 ms
                // later.
                weatherAt = System.currentTimeMillis() - 600_000;   // reintenta en 5 min
                System.err.println("[OGHaven HUD] Clima real sin datos: " + t);
            } finally {
                // Cleared in finally so both success and failure allow the next request.
                weatherBusy = false;
            }
        }, "OGHaven clima");
        th.setDaemon(true);
        th.start();
    }

    /** El borroso del agua arranca más lejos. */
    public static void clearWater(class_7285 d) {
        try {
            if (!Modules.on("clearwater")) return;
            float far = Modules.f("clearwater", "distance");
            d.field_60582 = Math.max(d.field_60582, -8);
            d.field_60584 = Math.max(d.field_60584, far);
        } catch (Throwable ignored) {}
    }

    /* ═══════════════════ Minimapa del terreno ═══════════════════ */

    static int mapTick = 0;
    /**
     * Created once on the first build and reused; the texture wraps this image and is registered
     * under MAP_ID.
     */
    static class_1011 mapImg;
    static class_1043 mapTex;
    static final class_2960 MAP_ID = class_2960.method_60655("oghavenhud", "minimap");
    static boolean mapReady = false;
    /**
     * The image is MAP × MAP pixels, one pixel per sampled column.
     */
    static final int MAP = 64;            // 64×64 columnas

    /**
     * Column i runs along x and k along z, centred on the player and zoom blocks apart; with zoom
     * 2, i = 0 samples x = cx - 64 and i = 63 samples cx + 62.
     */
    static void buildMap(class_310 mc, class_746 p) {
        class_638 w = mc.field_1687;
        if (w == null) return;
        int zoom = Math.max(1, Math.round(Modules.f("minimap", "zoom")));
        int cx = (int) Math.floor(p.method_23317()), cz = (int) Math.floor(p.method_23321());
        if (mapImg == null) {
            mapImg = new class_1011(MAP, MAP, false);
            mapTex = new class_1043(() -> "oghavenhud minimap", mapImg);
            mc.method_1531().method_4616(MAP_ID, mapTex);
        }
        int[] heights = new int[MAP];
        for (int i = 0; i < MAP; i++) {
            int wx = cx + (i - MAP / 2) * zoom;
            int hAbove = Integer.MIN_VALUE;
            for (int k = 0; k < MAP; k++) {
                int wz = cz + (k - MAP / 2) * zoom;
                // One below the heightmap value gives the y of the topmost block that is then
                // coloured.
                int h = w.method_8624(class_2902.class_2903.field_13202, wx, wz) - 1;
                // Dark fallback used when the block or its colour cannot be read.
                int rgb = 0x101014;
                try {
                    class_2338 bp = class_2338.method_49637(wx, h, wz);
                    class_3620 col = w.method_8320(bp).method_26205(w, bp);
                    if (col != null) rgb = col.field_16011;
                } catch (Throwable ignored) {}
                // Shading compares each sample with the previous one in the same column: higher
                // gets ×1.12, lower ×0.84, and the first sample stays 1.
                float shade = hAbove == Integer.MIN_VALUE ? 1f
                        : (h > hAbove ? 1.12f : h < hAbove ? 0.84f : 1f);   // relieve que se nota
                hAbove = h;
                // Each channel is clamped at 255, so a channel of 240 shaded by 1.12 (268.8)
                // becomes 255.
                int rr = Math.min(255, Math.round(((rgb >> 16) & 0xFF) * shade));
                int gg = Math.min(255, Math.round(((rgb >> 8) & 0xFF) * shade));
                int bb = Math.min(255, Math.round((rgb & 0xFF) * shade));
                // The alpha byte is forced to fully opaque.
                mapImg.method_61941(i, k, 0xFF000000 | (rr << 16) | (gg << 8) | bb);
            }
        }
        // The edited pixels are uploaded through the texture, and mapReady lets drawMap use it
        // from then on.
        mapTex.method_4524();
        mapReady = true;
    }

    /** Dibuja el minimapa con la flecha del jugador, los waypoints y las coordenadas. */
    static void drawMap(String id) {
        // Uses the shared context and text renderer from OGHavenHud, so it must run inside the HUD
        // draw that sets them.
        class_332 ctx = OGHavenHud.ctx; class_327 tr = OGHavenHud.tr;
        int size = Math.round(Modules.f("minimap", "size"));
        int mx = OGHavenHud.px(id, size), my = OGHavenHud.py(id, size + 10);
        // The stored rectangle is 10 px taller than the map to include the coordinates line below
        // it.
        OGHavenHud.rects.put(id, new int[]{mx, my, size, size + 10});
        ctx.method_25294(mx - 1, my - 1, mx + size + 1, my + size + 1, 0xC0000000);
        if (mapReady) {
            // The whole 64×64 texture is scaled to the chosen size; before the first build a plain
            // fill is drawn instead.
            ctx.method_25293(class_10799.field_56883, MAP_ID,
                    mx, my, 0, 0, size, size, MAP, MAP, MAP, MAP, 0xFFFFFFFF);
        } else {
            ctx.method_25294(mx, my, mx + size, my + size, 0xFF1E2028);
        }
        class_746 p = class_310.method_1551().field_1724;
        if (p != null) {
            /* marcador de jugador al centro, orientado, + coordenadas en vivo */
            // Yaw 0 faces south (+z, down on the map): the arrow runs along (-sin, cos) of the yaw.
            double rad = Math.toRadians(p.method_36454());
            int cxm = mx + size / 2, cym = my + size / 2;
            for (int k = 0; k <= 5; k++) {
                int ex = (int) Math.round(-Math.sin(rad) * k), ez = (int) Math.round(Math.cos(rad) * k);
                ctx.method_25294(cxm + ex - 1, cym + ez - 1, cxm + ex + 1, cym + ez + 1,
                        k == 5 ? 0xFFFFFFFF : 0xFFFF3D3D);
            }
            ctx.method_25294(cxm - 1, cym - 1, cxm + 2, cym + 2, 0xFFFFFFFF);
            /* waypoints en su lugar del mapa; los lejanos quedan en el borde */
            try {
                int zoomM = Math.max(1, Math.round(Modules.f("minimap", "zoom")));
                for (Feats.Waypoint wpt : Feats.current(class_310.method_1551())) {
                    // World offsets divided by zoom give texture pixels; the larger axis is capped
                    // at 30, and the result is scaled by size/64. Example: zoom 1, a waypoint 120
                    // blocks east, size 128: 120 is scaled down to 30 and drawn 60 px right of
                    // centre.
                    double ddx = (wpt.x() - p.method_23317()) / zoomM, ddz = (wpt.z() - p.method_23321()) / zoomM;
                    double dist = Math.max(Math.abs(ddx), Math.abs(ddz)) / 30.0;
                    if (dist > 1.0) { ddx /= dist; ddz /= dist; }
                    int ex = cxm + (int) Math.round(ddx * size / 64.0), ey = cym + (int) Math.round(ddz * size / 64.0);
                    ctx.method_25294(ex - 2, ey - 2, ex + 2, ey + 2, 0xFF000000);
                    ctx.method_25294(ex - 1, ey - 1, ex + 1, ey + 1, wpt.color() | 0xFF000000);
                }
            } catch (Throwable ignored) {}
            // An empty string here also skips drawing the coordinates below.
            String coords = hideForStreamer("coords") ? ""
                    : ((int) Math.floor(p.method_23317()) + ", " + (int) Math.floor(p.method_23318()) + ", "
                    + (int) Math.floor(p.method_23321()));
            Gfx.text(ctx, tr, "N", mx + size / 2f - 2f, my + 1, 0.7f, 0xFFFFFFFF, true);
            if (!coords.isEmpty())
                Gfx.text(ctx, tr, coords, mx + size / 2f - tr.method_1727(coords) * 0.35f,
                        my + size + 2, 0.7f, 0xFFE8EAF0, true);
        }
    }

    /** Al salir del mundo: el mapa se vuelve a armar y se borran las burbujas. */
    static void reset() {
        // The image and texture are kept, but nothing is drawn from them until the next build sets
        // mapReady again.
        mapReady = false;     // la imagen vieja no se muestra: vuelve cuando el mapa se rearme
        bubbles.clear();
    }

    /* ═══════════════════ Ping en el TAB ═══════════════════ */

    /** La latencia numérica, coloreada, a la derecha de cada fila del TAB. */
    public static boolean tabPing(class_332 ctx, int w, int x, int y, class_640 e) {
        // Returns true only when it drew the ping, so the caller can tell whether the number was
        // shown.
        try {
            if (!Modules.on("tabping")) return false;
            int p = e.method_2959();
            String txt = p <= 0 ? "?" : String.valueOf(p);
            // Example: 120 ms falls in the 80–149 band; zero or negative pings show "?" in grey.
            int col = p <= 0 ? 0xFF8D93A1
                    : p < 80 ? 0xFF3FD07F : p < 150 ? 0xFFB7E34B
                    : p < 250 ? 0xFFFFC21F : p < 400 ? 0xFFFF8A1F : 0xFFFF4F5E;
            class_327 tr = class_310.method_1551().field_1772;
            float ps = 0.75f;
            // Right-aligned: the text width is scaled by 0.75 to match the smaller drawing scale.
            Gfx.text(ctx, tr, txt,
                    x + w - tr.method_1727(txt) * ps - 1, y + 1.5f, ps, col, true);
            return true;
        } catch (Throwable t) { return false; }
    }

    /* ═══════════════════ Soy streamer ═══════════════════ */

    /** ¿Este dato se oculta en vivo? */
    public static boolean hideForStreamer(String which) {
        // With the module on, server and coords are always hidden, direction follows its own
        // setting, and anything else stays visible.
        if (!Modules.on("streamer")) return false;
        return switch (which) {
            case "server" -> true;
            case "coords" -> true;
            case "direction" -> Modules.b("streamer", "direction");
            default -> false;
        };
    }

    /* ═══════════════════ Burbujas de chat 3D ═══════════════════ */

    record Bubble(String text, long at) {}
    /**
     * Keyed by sender UUID, so each player keeps only the latest bubble; a new message replaces
     * the old one.
     */
    static final Map<UUID, Bubble> bubbles = new HashMap<>();

    /** Al mensaje: si fue de alguien, su última frase se queda flotando sobre él un rato. */
    static void onChat(class_2561 msg, Object sender) throws Exception {
        // Messages without a sender object are ignored.
        if (!Modules.on("bubbles") || sender == null) return;
        // The UUID is read reflectively from the sender, and no bubble is made if that fails.
        UUID uid = profileId(sender);
        if (uid == null) return;
        String s = msg.getString();
        /* recorta el "<Nombre> " o "Nombre: " del principio */
        int gt = s.indexOf("> ");
        if (s.startsWith("<") && gt > 0) s = s.substring(gt + 2);
        else { int co = s.indexOf(": "); if (co > 0 && co < 40) s = s.substring(co + 2); }
        // Longer than 60 characters becomes the first 57 plus an ellipsis.
        if (s.length() > 60) s = s.substring(0, 57) + "…";
        bubbles.put(uid, new Bubble(s, System.currentTimeMillis()));
    }

    /**
     * Tries a record-style "id" accessor first, then "getId"; the first one that returns is used,
     * and null means neither worked.
     */
    static UUID profileId(Object gp) {
        for (String m : new String[]{"id", "getId"})
            try { return (UUID) gp.getClass().getMethod(m).invoke(gp); } catch (Throwable ignored) {}
        return null;
    }

    /** Dibuja las burbujas vivas sobre las cabezas, antes de lo translúcido del mundo. */
    static void bubbles(WorldRenderContext ctx) {
        if (!Modules.on("bubbles") || bubbles.isEmpty()) return;
        class_310 mc = class_310.method_1551();
        class_638 w = mc.field_1687;
        if (w == null) return;
        long now = System.currentTimeMillis();
        // The time setting in seconds becomes the lifetime in milliseconds.
        long life = Math.round(Modules.f("bubbles", "time") * 1000);
        class_4184 cam = mc.field_1773.method_19418();
        class_243 camPos = Feats.cameraPos(cam, mc);
        // Partial tick progress used to interpolate each player between the previous and current
        // position.
        float td = mc.method_61966().method_60637(false);
        class_327 tr = mc.field_1772;
        class_4587 stack = ctx.matrices(); class_4597 buf = ctx.consumers();
        Iterator<Map.Entry<UUID, Bubble>> it = bubbles.entrySet().iterator();
        while (it.hasNext()) {
            var en = it.next(); Bubble b = en.getValue();
            long age = now - b.at();
            // Expired bubbles are removed through the iterator, which is allowed while iterating.
            if (age > life) { it.remove(); continue; }
            class_1657 pl = null;
            for (var pe : w.method_18456()) if (en.getKey().equals(pe.method_5667())) { pl = pe; break; }
            // Bubbles for players not in the world are kept but not drawn; the local player's own
            // bubble is skipped when the perspective's method_31034 is true.
            if (pl == null || (pl == mc.field_1724 && mc.field_1690.method_31044().method_31034())) continue;
            // Positions are made relative to the camera, and y is raised 2.55 blocks above the
            // feet.
            double x = pl.field_6014 + (pl.method_23317() - pl.field_6014) * td - camPos.field_1352;
            double y = pl.field_6036 + (pl.method_23318() - pl.field_6036) * td - camPos.field_1351 + 2.55;
            double z = pl.field_5969 + (pl.method_23321() - pl.field_5969) * td - camPos.field_1350;
            // Bubbles more than 48 blocks from the camera are skipped.
            if (x * x + y * y + z * z > 48 * 48) continue;   // muy lejos: sin spam visual
            // Fades over the last 400 ms: with a lifetime of 5000 and an age of 4800, fade is 0.5,
            // giving text alpha 128 and background alpha 72; alpha never drops below 8.
            float fade = Math.min(1f, (life - age) / 400f);
            int a = Math.max(8, Math.round(255 * fade));
            Extras2.label(stack, buf, tr, cam, x, y, z, b.text(), (a << 24) | 0xFFFFFF, 0.025f, Math.round(144 * fade) << 24);
        }
    }
}
