/*
 * Adds the client-side extras of the HUD. init registers eight key bindings, wraps the vanilla
 * crosshair, scoreboard, boss bar and status effects, and hooks a world-render pass for waypoint
 * labels. Callers elsewhere drive the rest: tick() runs once per tick for keys, toggle sneak,
 * forced time and weather, panorama and combo; frame() runs once per frame for frame timing, zoom
 * and fullbright; onAttackClick() runs on attacks; hud() runs per HUD module. All state lives in
 * static fields shared between these paths, such as lastHitAt, written on attack and read by the
 * combo timeout and the target panel, and the FOV and gamma that are saved on first change and
 * restored when their module turns off. tick(), frame(), the crosshair and the 3D labels wrap
 * their feature steps so that a throwing step records its key in broken and is skipped afterward,
 * and waypoints are kept per server and dimension in a JSON file next to the config file.
 */
package mx.zalletra.oghavenhud;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElement;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderEvents;
import net.minecraft.class_11890;
import net.minecraft.class_1268;
import net.minecraft.class_1291;
import net.minecraft.class_1293;
import net.minecraft.class_1297;
import net.minecraft.class_1304;
import net.minecraft.class_1309;
import net.minecraft.class_1661;
import net.minecraft.class_1702;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_315;
import net.minecraft.class_327;
import net.minecraft.class_3288;
import net.minecraft.class_332;
import net.minecraft.class_3966;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_5498;
import net.minecraft.class_634;
import net.minecraft.class_638;
import net.minecraft.class_642;
import net.minecraft.class_7172;
import net.minecraft.class_746;
import net.minecraft.class_7923;
import net.minecraft.class_9779;

import org.joml.Matrix3x2fStack;
import org.lwjgl.glfw.GLFW;

/**
 * Implementación de las funcionalidades extra. Todo aquí es tolerante a
 * fallos: si una función lanza una excepción se desactiva para el resto de la
 * sesión (en {@link #broken}) y el resto del HUD sigue funcionando.
 */
public final class Feats {

    /**
     * No instances are made; every member is static and shared by all callers.
     */
    private Feats() {}

    // ─── INPUT ───────────────────────────────────────────────────────────────

    static class_304 zoomKey, wpAddKey, wpDelKey, stopKey, t1Key, t2Key, t3Key, panoramaKey;
    /** Ticks que faltan para la captura panorámica (0 = ninguna pendiente). */
    public static int panoramaIn = 0;
    /**
     * Keys of features that threw. safe(), the crosshair replacement and waypoints3d check this
     * set before running, and nothing in this class removes a key, so a feature that fails once
     * stays off here.
     */
    static final Set<String> broken = new HashSet<>();

    /**
     * Registers the key bindings in the given category, passing GLFW's -1 (unknown key) for the
     * four that have no default. It then wraps vanilla elements and hooks world rendering. keys()
     * and zoom() dereference the binding fields set here, so calling them first throws and safe()
     * disables that feature.
     */
    static void init(class_304.class_11900 cat) {
        zoomKey = KeyBindingHelper.registerKeyBinding(
                new class_304("key.oghavenhud.zoom", GLFW.GLFW_KEY_C, cat));
        wpAddKey = KeyBindingHelper.registerKeyBinding(
                new class_304("key.oghavenhud.waypoint_add", GLFW.GLFW_KEY_B, cat));
        wpDelKey = KeyBindingHelper.registerKeyBinding(
                new class_304("key.oghavenhud.waypoint_del", GLFW.GLFW_KEY_N, cat));
        stopKey = KeyBindingHelper.registerKeyBinding(
                new class_304("key.oghavenhud.stopwatch", -1, cat));
        t1Key = KeyBindingHelper.registerKeyBinding(
                new class_304("key.oghavenhud.text1", -1, cat));
        t2Key = KeyBindingHelper.registerKeyBinding(
                new class_304("key.oghavenhud.text2", -1, cat));
        t3Key = KeyBindingHelper.registerKeyBinding(
                new class_304("key.oghavenhud.text3", -1, cat));
        panoramaKey = KeyBindingHelper.registerKeyBinding(
                new class_304("key.oghavenhud.panorama", -1, cat));

        // Sustitución de elementos vainilla (las opciones se leen en el momento)
        replace("crosshair", vanilla -> (ctx, tc) -> {
            // Options are read on every render, so switching the module off, or a failure recorded
            // in broken, falls back to the vanilla crosshair on the next frame without registering
            // anything again.
            if (Modules.on("crosshair") && !broken.contains("crosshair"))
                crosshair(ctx, vanilla, tc);
            else vanilla.render(ctx, tc);
        });
        // The last argument picks the pivot: true anchors the scoreboard at the right edge at
        // middle height, and false anchors the boss bar at the top centre.
        replace("scoreboard", vanilla -> (ctx, tc) ->
                scaled(ctx, vanilla, tc, "scoreboard", true));
        replace("boss_bar", vanilla -> (ctx, tc) ->
                scaled(ctx, vanilla, tc, "bossbar", false));
        // Efectos de pociones vainilla: se ocultan si el módulo de pociones lo pide.
        replace("status_effects", vanilla -> (ctx, tc) -> {
            // Vanilla effects are skipped only when both the potions module and its hideVanilla
            // option are on; any other combination draws them normally.
            if (!(Modules.on("potions") && Modules.b("potions", "hideVanilla")))
                vanilla.render(ctx, tc);
        });

        // This registration is guarded on its own, so a failure here loses only the 3D waypoint
        // labels; the bindings and HUD replacements above are already in place.
        try {
            WorldRenderEvents.BEFORE_TRANSLUCENT.register(Feats::waypoints3d);
        } catch (Throwable e) {
            System.err.println("[OGHaven HUD] Sin puntos de ruta 3D: " + e);
        }
    }

    /**
     * Builds the minecraft:<id> identifier and hands the registry a function that receives the
     * current element, so each replacement can delegate to it. Any throwable is logged and init
     * goes on with the next element.
     */
    static void replace(String id, Function<HudElement, HudElement> fn) {
        try {
            HudElementRegistry.replaceElement(
                    class_2960.method_60655("minecraft", id), fn);
        } catch (Throwable e) {
            System.err.println("[OGHaven HUD] No pude cambiar '" + id + "': " + e);
        }
    }

    /** Se llama al apagar un módulo para deshacer sus ajustes de juego. */
    static void changed(String key, boolean value) {
        // Only switching a module off does anything here; switching one on needs no work, because
        // tick and frame apply the module state on their next run.
        if (value) return;
        class_310 mc = class_310.method_1551();
        try {
            switch (key) {
                case "fullbright" -> restoreGamma(mc);
                case "zoom" -> stopZoom(mc);
                // Clears the toggle and writes false to the sneak binding, undoing the true that
                // tick writes every tick while the toggle is on.
                case "togglesneak" -> { sneakToggled = false; mc.field_1690.field_1832.method_23481(false); }
                // Same reset for the sprint toggle, whose flag lives in OGHavenHud.
                case "togglesprint" -> { OGHavenHud.sprintToggled = false; mc.field_1690.field_1867.method_23481(false); }
            }
        } catch (Throwable ignored) { }
    }

    // ─── TICK ────────────────────────────────────────────────────────────────

    // Estado por tick
    static boolean sneakToggled = false;
    /**
     * Wall-clock millis of the first tick with a player, where 0 means not in a world. It is reset
     * whenever the player is gone, so playtime counts from each join.
     */
    static long joinedAt = 0;
    /**
     * Time of the last attack click. It drives the combo timeout in tick and onAttackClick, and
     * the display window of the target panel.
     */
    static long lastHitAt = 0;
    /**
     * Stopwatch state: stopAcc holds the finished time in ms and stopStart the start of the
     * running segment. The HUD adds now - stopStart while stopRunning is true.
     */
    static long stopStart = 0, stopAcc = 0;
    /**
     * lastHurt keeps the previous tick's hurt counter, so tick reacts only to its rise from 0: one
     * reset per hit taken, not one per tick.
     */
    static int combo = 0, lastHurt = 0;
    /**
     * -1 means no hit has been measured yet; the reach label then shows a dash.
     */
    static float lastReach = -1;
    static boolean stopRunning = false;

    /**
     * Runs once per client tick. Each step has its own safe() key, so one failing step leaves the
     * others running. The "world" key is shared with frame(), so a failure in either call stops
     * forced time and weather in both.
     */
    static void tick(class_310 mc) {
        class_746 player = mc.field_1724;
        // With no player, the join time is cleared and nothing else runs, not even key draining.
        if (player == null) { joinedAt = 0; return; }
        if (joinedAt == 0) joinedAt = System.currentTimeMillis();

        safe("keys", () -> keys(mc));
        safe("sneak", () -> {
            class_315 o = mc.field_1690;
            // Presses made while the module is off are dropped, so switching it on does not flip it.
            if (!Modules.on("togglesneak")) while (o.field_1832.method_1436()) { }
            if (!Modules.on("togglesneak")) return;
            while (o.field_1832.method_1436()) sneakToggled = !sneakToggled;
            // The binding is rewritten every tick while the toggle is on and no screen is open;
            // with a screen open nothing is written.
            if (sneakToggled && mc.field_1755 == null) o.field_1832.method_23481(true);
        });
        safe("world", () -> world(mc));
        // The screen closes first, so the capture waits a few ticks before it is taken.
        // The game writes panorama_0..5.png into <game folder>/screenshots and returns the chat line.
        if (panoramaIn > 0 && --panoramaIn == 0) safe("panorama", () ->
            mc.field_1705.method_1743().method_1812(mc.method_35698(mc.field_1697)));
        safe("combo", () -> {
            int hurt = player.field_6235;
            if (hurt > 0 && lastHurt == 0) combo = 0; // recibió un golpe
            lastHurt = hurt;
            // The combo expires when no hit lands within the reset window; for example, reset 2.5
            // gives 2500 ms. onAttackClick uses the same window to extend it.
            if (combo > 0 && System.currentTimeMillis() - lastHitAt
                    > Modules.f("combo", "reset") * 1000) combo = 0;
        });
    }

    /**
     * Each while loop drains every queued press of its binding. Presses that arrive while the
     * module is off or a screen is open are consumed and thrown away, not kept for later. The
     * stopwatch binding ignores both conditions.
     */
    static void keys(class_310 mc) {
        // Puntos de ruta: solo sin pantallas abiertas.
        while (wpAddKey.method_1436())
            if (Modules.on("waypoints") && mc.field_1755 == null) addWaypoint(mc);
        while (wpDelKey.method_1436())
            if (Modules.on("waypoints") && mc.field_1755 == null) delWaypoint(mc);
        // Setting 3 delays the capture. In this same tick, tick() lowers it to 2, the next tick
        // lowers it to 1, and the one after reaches 0 and captures, two ticks after the press. A
        // second press before then restarts the count.
        while (panoramaKey.method_1436())
            if (Modules.on("panorama") && mc.field_1755 == null) panoramaIn = 3;
        // Start/stop toggle. Example: started at 1000 ms and stopped at 4500 ms leaves stopAcc at
        // 3500. The next press clears it and starts from zero, so a stopped time is not resumed.
        while (stopKey.method_1436()) {
            long now = System.currentTimeMillis();
            if (stopRunning) { stopAcc += now - stopStart; stopRunning = false; }
            else { if (stopAcc > 0) stopAcc = 0; stopStart = now; stopRunning = true; }
        }
        // Binding i sends option "t(i+1)", so t1Key sends option t1.
        class_304[] texts = {t1Key, t2Key, t3Key};
        for (int i = 0; i < 3; i++)
            while (texts[i].method_1436())
                if (Modules.on("autotext") && mc.field_1755 == null) {
                    String text = Modules.s("autotext", "t" + (i + 1)).trim();
                    class_634 net = mc.method_1562();
                    // continue moves to the next queued press; a blank text or a missing
                    // connection sends nothing.
                    if (text.isEmpty() || net == null) continue;
                    // A leading slash marks a command: the slash is removed and the rest goes to
                    // the command send method. Any other text is sent as a chat message.
                    if (text.startsWith("/")) net.method_45730(text.substring(1));
                    else net.method_45729(text);
                }
    }

    /**
     * Called from both tick and frame, so forced values are rewritten continuously while their
     * modules are on. It does nothing when there is no world.
     */
    static void world(class_310 mc) {
        class_638 world = mc.field_1687;
        if (world == null) return;
        if (Modules.on("timechanger")) {
            // Time is forced only when the world's properties are of this nested type; otherwise
            // the time is left alone.
            if (world.method_8401() instanceof class_638.class_5271 sp)
                sp.method_165(forcedTime());
        }
        // -1 means weather is not forced. Otherwise rain and thunder strengths are both written,
        // each 0 or 1.
        float rain = forcedRain(false);
        if (rain >= 0) {
            world.method_8519(rain);
            world.method_8496(forcedRain(true));
        }
    }

    /** Hora forzada por "timechanger", o -1 si está apagado. */
    public static long forcedTime() {
        // Returns a time of day in ticks. Option 5 uses the real clock. Any other value is clamped
        // to 0..4 and picks from the table, so 1 gives 6000 and 9 gives 18000. Callers must treat
        // -1 as not forced.
        if (!Modules.on("timechanger")) return -1;
        // La opción 5 es la hora real de tu reloj.
        if (Modules.i("timechanger", "time") == 5) return Extras.realTime();
        long[] times = {23500, 6000, 12500, 15000, 18000}; // amanecer, mediodía, ocaso, noche, medianoche
        return times[Math.max(0, Math.min(4, Modules.i("timechanger", "time")))];
    }

    /** Lluvia (false) o truenos (true) forzados por "weather", o -1 si no se fuerzan. */
    public static float forcedRain(boolean thunder) {
        if (!Modules.on("weather")) return -1;
        int w = Modules.i("weather", "mode");
        // Mode 3 takes the real weather, and leaves the server's while it is still unknown.
        if (w >= 3) w = Extras.weatherNow;
        if (w < 0) return -1;
        // Mode 0 gives rain 0 and thunder 0, mode 1 gives rain 1 and thunder 0, and mode 2 gives
        // both 1. A real-weather value from Extras goes through the same mapping.
        return thunder ? (w >= 2 ? 1 : 0) : (w >= 1 ? 1 : 0);
    }

    /** La rueda cambia el acercamiento mientras se mantiene la tecla de zoom. */
    public static boolean zoomScroll(double amount) {
        // Returns true only when it uses the scroll; false leaves the scroll to the caller. Only
        // the sign of amount counts: one notch moves the level by the option's step, clamped to
        // its min and max. For example, level 4 with step 0.5 and max 10 becomes 4.5.
        class_310 mc = class_310.method_1551();
        if (!Modules.on("zoom") || !Modules.b("zoom", "scroll") || zoomKey == null
                || !zoomKey.method_1434() || mc.field_1755 != null) return false;
        Modules.Opt o = Modules.opt("zoom", "level");
        float level = Modules.f("zoom", "level") + (float) Math.signum(amount) * o.step;
        Modules.set("zoom", "level", Math.max(o.min, Math.min(o.max, level)));
        return true;
    }

    public static boolean confirmQuit() {
        return Modules.on("confirmquit");
    }

    /** Tu nombre en 2.ª (de frente) y 3.ª persona (de espaldas), según "which". */
    public static boolean showOwnName(class_11890 player) {
        // Only the local player is considered, and nothing is shown while the view mode reports
        // method_31034 true.
        class_310 mc = class_310.method_1551();
        if (!Modules.on("ownname") || player != mc.field_1724) return false;
        class_5498 view = mc.field_1690.method_31044();
        if (view.method_31034()) return false;
        int which = Modules.i("ownname", "which");
        // which 0 shows the name in both other modes, and which 1 only when the mode is
        // values()[1]. Any other value shows it only in modes other than values()[1]; for example,
        // which 2 with values()[2] gives false == false, so true.
        return which == 0 || (which == 1) == (view == class_5498.values()[1]);
    }

    /** Tótem en la mano izquierda: no se dibuja. */
    public static boolean hideOffhandTotem(class_1268 hand, class_1799 stack) {
        // The item is matched by comparing its toString with the totem id, and only in the hand
        // given by field_5810.
        return Modules.on("totem") && hand == class_1268.field_5810
                && "minecraft:totem_of_undying".equals(stack.method_7909().toString());
    }

    // ─── ALCANCE + COMBO ─────────────────────────────────────────────────────

    /** Se dispara al atacar. */
    static void onAttackClick(class_310 mc) {
        // Acts only when the crosshair hit is an entity hit; nothing happens when the entity or
        // the player is null.
        try {
            if (!(mc.field_1765 instanceof class_3966 hit)) return;
            class_1297 e = hit.method_17782();
            class_746 p = mc.field_1724;
            if (e == null || p == null) return;
            Extras.onHit(mc, e);
            // Distancia del ojo al borde de la caja del objetivo
            // (medio ancho 0.3, alto 1.8).
            class_243 eye = p.method_33571();
            double ex = e.method_23317(), ey = e.method_23318(), ez = e.method_23321();
            // Reach treats every target as a fixed box 0.6 wide and 1.8 tall, whatever its real
            // size. Example: eye at (0, 65.62, 0) and target feet at (3, 64, 0) give horizontal 3
            // - 0.3 = 2.7. The eye height lies inside 64..65.8, so vertical is 0 and reach is 2.7.
            double horiz = Math.max(0, Math.hypot(ex - eye.field_1352, ez - eye.field_1350) - 0.3);
            double vert = eye.field_1351 < ey ? ey - eye.field_1351
                    : eye.field_1351 > ey + 1.8 ? eye.field_1351 - (ey + 1.8) : 0;
            lastReach = (float) Math.hypot(horiz, vert);
            long now = System.currentTimeMillis();
            // A hit within the reset window extends the combo, and a later hit starts over at 1.
            // With reset 1.5, a hit 1200 ms after the last gives combo + 1, and one after 1600 ms
            // gives 1.
            combo = now - lastHitAt <= Modules.f("combo", "reset") * 1000 ? combo + 1 : 1;
            lastHitAt = now;
            // Only living entities become the target. Other hits keep the previous target but
            // still update lastHitAt above.
            if (e instanceof class_1309 le) target = le;
        } catch (Throwable e) {
            broken.add("attack");
        }
    }

    // ─── FRAME: zoom y brillo ────────────────────────────────────────────────

    static float zoomCur = 1f;
    /**
     * Original FOV saved when zoom starts; null means not zoomed, and zoom() uses a non-null value
     * to know a restore is owed.
     */
    static Integer fovSaved = null;
    /**
     * Cinematic camera flag, saved only when zoom started with the cinematic option; null means
     * there is nothing to restore.
     */
    static Boolean cineSaved = null;
    /**
     * Gamma from before fullbright took over; null means nothing was saved.
     */
    static Double gammaSaved = null;
    /**
     * Looked up once by setRaw and then reused.
     */
    static Field optValue; // class_7172.field_37868 (valor interno, sin disparar callbacks)

    /**
     * Per-frame work: frame timing first, then zoom, fullbright and forced world state, each under
     * its own safe() key.
     */
    static void frame(class_310 mc) {
        frameTime();
        safe("zoom", () -> zoom(mc));
        safe("fullbright", () -> {
            // Switched off by a reload or a profile, not by the panel: the gamma comes back here.
            if (!Modules.on("fullbright")) restoreGamma(mc);
            // restoreGamma above does nothing once gammaSaved is null, so calling it every frame
            // while the module is off costs little.
            if (!Modules.on("fullbright")) return;
            class_7172<Double> opt = mc.field_1690.method_42473();
            // Only a value at or below 1.0 is saved as the original, and only once. If gamma is
            // already above 1.0, nothing is saved and switching off leaves the raised value.
            if (gammaSaved == null && opt.method_41753() instanceof Double g && g <= 1.0)
                gammaSaved = g;
            // Written every frame, so any other change to this option is overwritten while the
            // module is on.
            setRaw(opt, (double) Modules.f("fullbright", "gamma"));
        });
        safe("world", () -> world(mc));
    }

    /** Asigna el valor interno de una opción sin disparar su callback. */
    static void setRaw(class_7172<?> option, Object value) throws Exception {
        // The field is looked up once and reused. Gamma gets a boxed Double and FOV an Integer,
        // since Math.round of a float yields an int. Reflection failures propagate, so safe()
        // disables the calling feature.
        if (optValue == null) {
            optValue = class_7172.class.getDeclaredField("field_37868");
            optValue.setAccessible(true);
        }
        optValue.set(option, value);
    }

    static void restoreGamma(class_310 mc) throws Exception {
        if (gammaSaved != null) {
            setRaw(mc.field_1690.method_42473(), gammaSaved);
            gammaSaved = null;
        }
    }

    static void zoom(class_310 mc) throws Exception {
        boolean down = Modules.on("zoom") && zoomKey.method_1434() && mc.field_1755 == null;
        // zoomCur moves toward level while the key is held with no screen open, and back toward 1
        // otherwise. With smoothing, going from 1 toward level 4 gives 1.75, 2.31 and 2.73 over
        // three frames, then snaps once within 0.01, so the speed depends on frame rate.
        float target = down ? Modules.f("zoom", "level") : 1f;
        // 25% por frame hacia el objetivo.
        if (Modules.b("zoom", "smooth")) zoomCur += (target - zoomCur) * 0.25f;
        else zoomCur = target;
        if (Math.abs(zoomCur - target) < 0.01f) zoomCur = target;

        class_7172<Integer> fov = mc.field_1690.method_41808();
        if (zoomCur > 1.001f) {
            if (fovSaved == null) {
                // The FOV is saved only on the first zoomed frame; a non-Integer value falls back
                // to 70.
                fovSaved = fov.method_41753() instanceof Integer i ? i : 70;
                // The cinematic flag is forced on only if the option is set when zoom starts;
                // changing the option mid-zoom takes effect at the next zoom.
                if (Modules.b("zoom", "cinematic")) {
                    cineSaved = mc.field_1690.field_1914;
                    mc.field_1690.field_1914 = true; // movimiento suavizado
                }
            }
            // FOV is the saved value divided by zoomCur, never below 1: 70 / 4 = 17.5, which
            // rounds to 18.
            setRaw(fov, Math.max(1, Math.round(fovSaved / zoomCur)));
        } else if (fovSaved != null) {
            stopZoom(mc);
        }
    }

    /**
     * Also called from changed() when zoom is switched off. Resetting zoomCur makes the next zoom
     * start from 1, not from where this one stopped.
     */
    static void stopZoom(class_310 mc) throws Exception {
        if (fovSaved != null) {
            setRaw(mc.field_1690.method_41808(), fovSaved);
            fovSaved = null;
        }
        if (cineSaved != null) { mc.field_1690.field_1914 = cineSaved; cineSaved = null; }
        zoomCur = 1f;
    }

    // ─── HUD ─────────────────────────────────────────────────────────────────

    interface ThrowingRunnable { void run() throws Exception; }

    /** Ejecuta una función desactivándola para siempre si lanza una excepción. */
    static void safe(String key, ThrowingRunnable r) {
        // A disabled feature returns before doing any work. Any Throwable, including errors,
        // disables the key and is logged once.
        if (broken.contains(key)) return;
        try { r.run(); }
        catch (Throwable e) {
            broken.add(key);
            System.err.println("[OGHaven HUD] '" + key + "' desactivado: " + e);
        }
    }

    /**
     * Index 1 holds 0, which crosshair() replaces with the theme highlight; the option is clamped
     * to 0..6.
     */
    static final int[] CROSS_COLORS = {
            0xFFFFFFFF, 0, 0xFFFF4545, 0xFF4DFF6A, 0xFF33E1FF, 0xFFFFE14D, 0xFFFF6FD0};

    /** Mira personalizada en lugar de la vainilla (la vainilla queda de respaldo si falla). */
    static void crosshair(class_332 ctx, HudElement vanilla, class_9779 tc) {
        class_310 mc = class_310.method_1551();
        try {
            // Draws only when field_1842 is false and either method_31034 holds or the "third"
            // option is set. Otherwise neither this crosshair nor the vanilla one is drawn.
            if (!mc.field_1690.field_1842
                    && (mc.field_1690.method_31044().method_31034()
                    || Modules.b("crosshair", "third"))) {
                int w = mc.method_22683().method_4486(), h = mc.method_22683().method_4502();
                int cx = w / 2, cy = h / 2;
                int c = CROSS_COLORS[Math.max(0, Math.min(6, Modules.i("crosshair", "color")))];
                if (c == 0) c = Theme.get(OGHavenHud.theme).highlight; // 0 = usar el color del tema
                int size = Math.round(Modules.f("crosshair", "size"));
                int gap = Math.round(Modules.f("crosshair", "gap"));
                int thick = Math.round(Modules.f("crosshair", "thick"));
                boolean outline = Modules.b("crosshair", "outline");
                int style = Modules.i("crosshair", "style");
                // Cada trazo es {x1, y1, x2, y2} (el contorno dibuja estos mismos).
                List<int[]> bars = new ArrayList<>();
                // Thickness is split around the centre: thick 3 gives t0 1 and t1 2, a span from
                // cx - 1 to cx + 2, which is three pixels.
                int t0 = thick / 2, t1 = thick - t0; // grosor repartido a ambos lados del centro
                switch (style) {
                    // The dot grows by one pixel on each side when size is above 2.
                    case 1 -> bars.add(new int[]{cx - t0 - (size > 2 ? 1 : 0), cy - t0 - (size > 2 ? 1 : 0),
                            cx + t1 + (size > 2 ? 1 : 0), cy + t1 + (size > 2 ? 1 : 0)}); // punto
                    case 2 -> {
                        // The circle has 60 points at radius size + gap; for example, size 4 and
                        // gap 2 give radius 6.
                        int r = size + gap;    // círculo (puntos cada 6°)
                        for (int deg = 0; deg < 360; deg += 6) {
                            int x = cx + (int) Math.round(Math.cos(Math.toRadians(deg)) * r);
                            int y = cy + (int) Math.round(Math.sin(Math.toRadians(deg)) * r);
                            bars.add(new int[]{x - t0, y - t0, x + t1, y + t1});
                        }
                    }
                    case 5 -> {
                        // Four bars whose outer edges sit at cx - r and cx + r + 1, with thickness
                        // measured inward.
                        int r = size + gap;    // cuadrado
                        bars.add(new int[]{cx - r, cy - r, cx + r + 1, cy - r + thick});
                        bars.add(new int[]{cx - r, cy + r + 1 - thick, cx + r + 1, cy + r + 1});
                        bars.add(new int[]{cx - r, cy - r, cx - r + thick, cy + r + 1});
                        bars.add(new int[]{cx + r + 1 - thick, cy - r, cx + r + 1, cy + r + 1});
                    }
                    default -> { // 0 cruz · 3 cruz+punto · 4 sin brazo superior
                        // Any other style number, such as 6, also lands here and draws the plain
                        // cross. The lower and right arms start at +gap+1, so gap pixels stay
                        // clear on every side of the centre pixel.
                        if (style != 4) bars.add(new int[]{cx - t0, cy - gap - size, cx + t1, cy - gap}); // arriba
                        bars.add(new int[]{cx - t0, cy + gap + 1, cx + t1, cy + gap + 1 + size});         // abajo
                        bars.add(new int[]{cx - gap - size, cy - t0, cx - gap, cy + t1});                 // izquierda
                        bars.add(new int[]{cx + gap + 1, cy - t0, cx + gap + 1 + size, cy + t1});         // derecha
                        if (style == 3)
                            bars.add(new int[]{cx - t0, cy - t0, cx + t1, cy + t1}); // punto central
                    }
                }
                // All outlines are drawn before any colour, so one bar's outline never covers
                // another bar's colour.
                if (outline) for (int[] b : bars)
                    ctx.method_25294(b[0] - 1, b[1] - 1, b[2] + 1, b[3] + 1, 0xC0000000);
                for (int[] b : bars) ctx.method_25294(b[0], b[1], b[2], b[3], c);
            }
        } catch (Throwable e) {
            // The failure is recorded and vanilla is drawn for this frame; later frames take the
            // vanilla path through the check in init.
            broken.add("crosshair");
            vanilla.render(ctx, tc);
        }
    }

    /** Escala de un elemento del HUD alrededor de un punto (marcador, barra de jefe). */
    static void scaled(class_332 ctx, HudElement vanilla, class_9779 tc,
                       String mod, boolean rightAnchor) {
        // Order of checks: module off draws vanilla unchanged, hide draws nothing, and a scale
        // within 0.01 of 1 draws vanilla unscaled. Anything else draws vanilla scaled about the
        // pivot.
        if (!Modules.on(mod)) { vanilla.render(ctx, tc); return; }
        if (Modules.b(mod, "hide")) return;
        float s = Modules.f(mod, "scale");
        if (Math.abs(s - 1f) < 0.01f) { vanilla.render(ctx, tc); return; }
        class_310 mc = class_310.method_1551();
        int w = mc.method_22683().method_4486(), h = mc.method_22683().method_4502();
        float px = rightAnchor ? w : w / 2f;   // marcador: borde derecho · jefe: horizontal central
        float py = rightAnchor ? h / 2f : 0;   // marcador: vertical central · jefe: junto al borde superior
        Matrix3x2fStack mx = ctx.method_51448();
        mx.pushMatrix();
        // Translate, scale, then translate back keeps the pivot fixed. Scale 0.5 with the
        // scoreboard pivot at x 400 moves a point at x 300 to 400 + (300 - 400) * 0.5 = 350.
        mx.translate(px, py);
        mx.scale(s, s);
        mx.translate(-px, -py);
        // finally pops the matrix even when vanilla throws, so the stack stays balanced for later
        // drawing.
        try { vanilla.render(ctx, tc); } finally { mx.popMatrix(); }
    }

    /** Borde rojo cuando queda poca vida. */
    static void lowHp(class_332 ctx, int w, int h) {
        class_746 p = class_310.method_1551().field_1724;
        if (p == null) return;
        // Health counts two per heart, so the option is doubled: hearts 4 gives crit 8. Nothing is
        // drawn at 0 health or above crit.
        float hp = p.method_6032(), crit = Modules.f("lowhp", "hearts") * 2f;
        if (hp <= 0 || hp > crit) return;
        // depth rises from 0.4 at crit to 1.0 near zero: hp 2 with crit 8 gives 0.4 + 0.6 * 0.75 =
        // 0.85. pulse then swings between 0.7 and 1.0, about every 1.13 seconds.
        float depth = 0.4f + 0.6f * (1f - hp / crit);
        float pulse = 0.85f + 0.15f * (float) Math.sin(System.currentTimeMillis() / 180.0);
        int aStr = Math.round(255f * Modules.f("lowhp", "strength") * depth * pulse);
        int red = 0xD01010;
        // A strength above 1 can push aStr past 255, so it is capped before being shifted into the
        // alpha byte.
        int a = Math.min(255, aStr) << 24;
        // The top and bottom bands fade from full alpha at the screen edge to zero alpha inward;
        // at h 240 they are 48 px deep.
        int thick = Math.max(20, h / 5); // bandas superior e inferior (a color)
        ctx.method_25296(0, 0, w, thick, a | red, (a | red) & 0xFFFFFF);
        ctx.method_25296(0, h - thick, w, h, (a | red) & 0xFFFFFF, a | red);
        // Each side is eight strips, each sg wide, with alpha falling from 0.6 * aStr at the edge
        // to 0.075 * aStr on the innermost strip. thick 48 gives sg 6, so 48 px per side.
        int sg = Math.max(2, thick / 8); // viñeta lateral (aproximación por cortes)
        for (int i = 0; i < 8; i++) {
            int c = Math.max(0, Math.min(255, Math.round(aStr * 0.6f * (1f - i / 8f)))) << 24 | red;
            ctx.method_25294(i * sg, 0, (i + 1) * sg, h, c);
            ctx.method_25294(w - (i + 1) * sg, 0, w - i * sg, h, c);
        }
    }

    // ─── Iconos + conteo de ítems ────────────────────────────────────────────

    static final Map<String, class_1799> ICONS = new HashMap<>();

    /**
     * Results are cached per id. A null result is stored but reads back as a miss, so a failed
     * lookup is tried again on each call.
     */
    static class_1799 icon(String id) {
        class_1799 cached = ICONS.get(id);
        if (cached != null) return cached;
        class_1799 res = null;
        try {
            class_1792 item = class_7923.field_41178.method_63535(class_2960.method_60655("minecraft", id));
            res = new class_1799(item);
        } catch (Throwable ignored) { }
        ICONS.put(id, res);
        return res;
    }

    /**
     * Each id is also an on/off option under "items", and the order here is the row order.
     */
    static final String[] COUNTED = {"totem_of_undying", "end_crystal", "obsidian",
            "respawn_anchor", "glowstone", "golden_apple", "enchanted_golden_apple",
            "experience_bottle", "ender_pearl", "arrow"};

    /** Devuelve true si el módulo se dibujó. */
    static boolean hud(String key, class_746 p) {
        // Returns false only for keys not handled here, which leaves those to the caller.
        switch (key) {
            case "potions" -> potions(key, p);
            case "items" -> items(key, p);
            case "combo" -> OGHavenHud.label(key, "Combo", combo + "");
            case "reach" -> {
                int d = Modules.i("reach", "decimals");
                // decimals sets the precision: 2 shows 2.70 bl.
                OGHavenHud.label(key, "Alcance", lastReach < 0 ? "—"
                        : String.format("%." + d + "f bl", lastReach));
            }
            case "saturation" -> {
                class_1702 hunger = p.method_7344();
                String s = String.format("%.1f", hunger.method_7589());
                OGHavenHud.label(key, "Sat", Modules.b("saturation", "food")
                        ? hunger.method_7586() + " · " + s : s);
            }
            case "server" -> {
                class_642 si = class_310.method_1551().method_1558();
                OGHavenHud.label(key, "IP", si == null ? "Un jugador" : si.field_3761);
            }
            case "packs" -> packs(key);
            case "playtime" -> {
                // Seconds since join, shown as hh:mm:ss: 3725 s shows 01:02:05.
                long s = joinedAt == 0 ? 0 : (System.currentTimeMillis() - joinedAt) / 1000;
                OGHavenHud.label(key, "Jugado", String.format("%02d:%02d:%02d",
                        s / 3600, s / 60 % 60, s % 60));
            }
            case "stopwatch" -> {
                // The running time includes the live segment; 83450 ms shows 01:23.4, the last
                // digit being tenths.
                long ms = stopAcc + (stopRunning ? System.currentTimeMillis() - stopStart : 0);
                OGHavenHud.label(key, "⏱", String.format("%02d:%02d.%d",
                        ms / 60000, ms / 1000 % 60, ms / 100 % 10));
            }
            case "daycount" -> {
                class_638 w = class_310.method_1551().field_1687;
                // The day number is world time / 24000 + 1, so time 30000 is day 2.
                OGHavenHud.label(key, "Día", w == null ? "—" : (w.method_8532() / 24000 + 1) + "");
            }
            case "fpsgraph" -> fpsGraph(key);
            case "durability" -> durability(key, p);
            case "target" -> target(key);
            case "mouse" -> mouse(key, p);
            default -> { return false; }
        }
        return true;
    }

    // ─── Grafo de FPS ────────────────────────────────────────────────────────

    static final float[] FT = new float[200];
    static int ftIdx = 0;
    static long ftLast = 0;

    /** Se llama desde frame(): mide el tiempo real entre cuadros. */
    static void frameTime() {
        long now = System.nanoTime();
        // The first call only stores a timestamp, so no sample is measured from zero.
        if (ftLast != 0) {
            FT[ftIdx] = Math.min(250f, (now - ftLast) / 1_000_000f);
            ftIdx = (ftIdx + 1) % FT.length;
        }
        ftLast = now;
    }

    static void fpsGraph(String key) {
        class_332 ctx = OGHavenHud.ctx;
        class_327 tr = OGHavenHud.tr;
        int w = Math.round(Modules.f(key, "width"));
        int gh = 26, lbl = Modules.b(key, "label") ? 11 : 0;
        int bw = w, bh = gh + lbl + 4;
        int x = OGHavenHud.px(key, bw), y = OGHavenHud.py(key, bh);
        OGHavenHud.rects.put(key, new int[]{x, y, bw, bh});
        if (OGHavenHud.bgFor()) OGHavenHud.bgBox(x, y, bw, bh);
        // Shows the newest n samples, with n limited by the box width minus 4 and the oldest
        // sample at the left.
        int n = Math.min(FT.length, bw - 4);
        float sum = 0, maxMs = 0;
        Theme th = Theme.get(OGHavenHud.theme);
        int color = Modules.i(key, "color"); // 0 estado · 1 tema · 2 blanco
        for (int i = 0; i < n; i++) {
            // Adding twice the length keeps the index non-negative: ftIdx 5, n 10 and i 0 read
            // slot (5 - 10 + 400) % 200 = 195.
            float ms = FT[(ftIdx - n + i + FT.length * 2) % FT.length];
            sum += ms; maxMs = Math.max(maxMs, ms);
            // 50 ms fills the 26 px graph, so 16.7 ms gives round(8.68) = 9 px. Every bar is at
            // least 1 px.
            int bh2 = Math.max(1, Math.min(gh, Math.round(ms / 50f * gh)));
            // Status mode switches colour at 17 and 34 ms, roughly 60 and 30 FPS.
            int col = color == 2 ? 0xD0FFFFFF
                    : color == 1 ? Gfx.alpha(th.highlight, 0.9f)
                    : ms < 17f ? 0xD055FF7A : ms < 34f ? 0xD0FFD24A : 0xD0FF5470;
            ctx.method_25294(x + 2 + i, y + 2 + gh - bh2, x + 3 + i, y + 2 + gh, col);
        }
        // línea guía de 60 FPS (16.7 ms)
        int guide = y + 2 + gh - Math.round(16.7f / 50f * gh);
        ctx.method_25294(x + 2, guide, x + 2 + n, guide + 1, 0x40FFFFFF);
        // Average FPS is 1000 * n / sum, and the minimum comes from the slowest frame: 40 ms gives
        // 25.
        if (lbl > 0 && sum > 0)
            Gfx.text(ctx, tr, "prom " + Math.round(1000f * n / sum)
                            + " · mín " + Math.round(1000f / Math.max(1f, maxMs)),
                    x + 3, y + gh + 4, 0.75f, OGHavenHud.textFor(), false);
    }

    // ─── Durabilidad baja ────────────────────────────────────────────────────

    static void durability(String key, class_746 p) {
        String[] slots = {"head", "chest", "legs", "feet", "mainhand"};
        String[] hand = {"Casco", "Pechera", "Pantalones", "Botas", "Mano"};
        List<String> L = new ArrayList<>();
        List<Integer> C = new ArrayList<>();
        List<class_1799> I = new ArrayList<>();
        // pct is the option as a fraction. When pulse is enabled, alpha swings between 0.6 and
        // 1.0.
        float pct = Modules.f(key, "pct") / 100f;
        float pulse = Modules.b(key, "pulse")
                ? 0.6f + 0.4f * (float) Math.abs(Math.sin(System.currentTimeMillis() / 220.0)) : 1f;
        for (int i = 0; i < slots.length; i++) {
            if (i == 4 && !Modules.b(key, "sound")) continue; // sound = incluir mano
            class_1799 st = p.method_6118(class_1304.method_5924(slots[i]));
            // Empty, undamageable and zero-max stacks are skipped, which also rules out dividing
            // by zero below.
            if (st == null || st.method_7960() || !st.method_7963() || st.method_7936() <= 0) continue;
            // Remaining fraction: max 500 with 460 damage gives 0.08, listed as 8% when pct is 8
            // or more.
            float rem = (float) (st.method_7936() - st.method_7919()) / st.method_7936();
            if (rem > pct) continue;
            L.add("⚠ " + hand[i] + " " + Math.round(rem * 100) + "%");
            C.add(Gfx.alpha(0xFFFF5470, pulse));
            I.add(st);
        }
        if (L.isEmpty()) {
            // When nothing is worn down, edit mode gets a sample row so the box can still be
            // placed; otherwise nothing is drawn.
            if (!OGHavenHud.editing) return;
            L.add("⚠ Botas 9%");
            C.add(0xFFFF5470);
            I.add(icon("diamond_boots"));
        }
        block(key, L, C, I);
    }

    // ─── Objetivo (último golpeado) ──────────────────────────────────────────

    static class_1309 target;
    /**
     * Smoothed health for the bar; -1 makes the next shown frame start at the real value instead
     * of animating.
     */
    static float targetShownHp = -1;

    static void target(String key) {
        class_332 ctx = OGHavenHud.ctx;
        class_327 tr = OGHavenHud.tr;
        // Shown while the last target is alive and within the "time" option, in seconds, of the
        // last attack click.
        boolean show = target != null && target.method_5805()
                && System.currentTimeMillis() - lastHitAt < Modules.f(key, "time") * 1000;
        if (!show && !OGHavenHud.editing) { targetShownHp = -1; return; }
        String name = show ? target.method_5477().getString() : "Jugador";
        // Edit mode without a target uses a sample of 14 out of 20. max is at least 1, so hp / max
        // stays finite.
        float hp = show ? target.method_6032() : 14, max = show ? Math.max(1, target.method_6063()) : 20;
        // The bar closes 15% of the gap each frame, so a drop from 20 to 10 shows 18.5 on the next
        // frame.
        targetShownHp = targetShownHp < 0 ? hp : targetShownHp + (hp - targetShownHp) * 0.15f;
        boolean compact = Modules.i(key, "style") == 1;
        Theme th = Theme.get(OGHavenHud.theme);
        // The text shows hearts, which is half the health: 14 gives "7.0 ♥".
        String hpTxt = String.format("%.1f ♥", hp / 2f);
        int w = Math.max(90, tr.method_1727(name) + tr.method_1727(hpTxt) + 16);
        int h = compact ? 14 : 28;
        int x = OGHavenHud.px(key, w), y = OGHavenHud.py(key, h);
        OGHavenHud.rects.put(key, new int[]{x, y, w, h});
        Gfx.round(ctx, x, y, w, h, 5, 0xC0101016);
        ctx.method_51433(tr, name, x + 5, y + 3, 0xFFFFFFFF, false);
        // The colour steps at 50% and 25% of max health.
        int hc = hp / max > 0.5f ? 0xFF55FF7A : hp / max > 0.25f ? 0xFFFFD24A : 0xFFFF5470;
        ctx.method_51433(tr, hpTxt, x + w - 5 - tr.method_1727(hpTxt), y + 3, hc, false);
        if (!compact && Modules.b(key, "bar")) {
            int bx = x + 5, by = y + 17, bw = w - 10, bh = 6;
            Gfx.round(ctx, bx, by, bw, bh, 3, 0x50FFFFFF);
            Gfx.round(ctx, bx, by, Math.max(2, Math.round(bw * Math.min(1f, targetShownHp / max))), bh, 3,
                    Gfx.alpha(th.highlight, 1f));
        }
    }

    // ─── Minimouse ───────────────────────────────────────────────────────────

    static float lastYaw = Float.NaN, lastPitch = Float.NaN;
    /**
     * mdx and mdy are smoothed look deltas in degrees. TRX and TRY hold the last 20 clamped
     * positions, and trIdx is the next slot.
     */
    static float mdx = 0, mdy = 0;
    static final float[] TRX = new float[20], TRY = new float[20];
    static int trIdx = 0;

    static void mouse(String key, class_746 p) {
        class_332 ctx = OGHavenHud.ctx;
        int size = Math.round(Modules.f(key, "size"));
        int x = OGHavenHud.px(key, size), y = OGHavenHud.py(key, size);
        OGHavenHud.rects.put(key, new int[]{x, y, size, size});
        float yaw = p.method_36454(), pitch = p.method_36455();
        // NaN on the first call means there is no previous angle, so no delta is added.
        if (!Float.isNaN(lastYaw)) {
            // Each frame keeps 75% of the old value and adds 60% of this frame's rotation change.
            // A 10-degree turn gives 6, then 4.5 if the next frame is still.
            mdx = mdx * 0.75f + (yaw - lastYaw) * 0.6f;
            mdy = mdy * 0.75f + (pitch - lastPitch) * 0.6f;
        }
        lastYaw = yaw; lastPitch = pitch;
        float r = size / 2f - 3;
        // Clamped to the pad radius, size / 2 - 3.
        float dx = Math.max(-r, Math.min(r, mdx)), dy = Math.max(-r, Math.min(r, mdy));
        TRX[trIdx] = dx; TRY[trIdx] = dy;
        trIdx = (trIdx + 1) % TRX.length;
        Gfx.round(ctx, x, y, size, size, size / 4f, 0x90101016);
        ctx.method_25294(x + size / 2, y + 3, x + size / 2 + 1, y + size - 3, 0x30FFFFFF);
        ctx.method_25294(x + 3, y + size / 2, x + size - 3, y + size / 2 + 1, 0x30FFFFFF);
        // Estela + punto: color según el modo (0 blanco · 1 tema · 2 arcoíris).
        Theme th = Theme.get(OGHavenHud.theme);
        int color = switch (Modules.i(key, "color")) {
            case 0 -> 0xFFFFFFFF;
            case 1 -> th.highlight;
            // Rainbow mode cycles the hue once every 3000 ms.
            default -> Theme.hsv((System.currentTimeMillis() % 3000) / 3000f, 0.7f, 1f);
        };
        int trail = Math.round(Modules.f(key, "trail"));
        for (int i = trail; i >= 1; i--) {
            // trIdx - 1 is the newest sample, so i 1 is the one before it. The loop runs from
            // oldest to newest, so newer dots draw over older ones.
            int idx = (trIdx - 1 - i + TRX.length * 2) % TRX.length;
            // Older dots fade more: trail 4 gives alpha factors 0.1, 0.2, 0.3 and 0.4 from oldest
            // to newest.
            float fade = 0.5f * (1f - (float) i / (trail + 1));
            int px2 = Math.round(x + size / 2f + TRX[idx]), py2 = Math.round(y + size / 2f + TRY[idx]);
            ctx.method_25294(px2 - 1, py2 - 1, px2 + 1, py2 + 1, Gfx.alpha(color, fade));
        }
        Gfx.round(ctx, Math.round(x + size / 2f + dx) - 2, Math.round(y + size / 2f + dy) - 2,
                4, 4, 2, color);
    }

    /** Lista de efectos activos con su duración. */
    static void potions(String key, class_746 p) {
        List<String> L = new ArrayList<>();
        List<Integer> C = new ArrayList<>();
        for (class_1293 e : p.method_6026()) {
            class_1291 eff = e.method_5579().comp_349();
            int amp = e.method_5578();
            // Amplifier 0 shows no numeral, and 1 shows II.
            String lvl = amp <= 0 ? "" : " " + roman(amp + 1);
            // Infinite effects show ∞; others show the effect's duration string.
            String dur = e.method_48559() ? "∞" : e.method_48563();
            L.add((Modules.b("potions", "names") ? eff.method_5560().getString() + lvl + "  " : "") + dur);
            // The effect colour, with alpha forced to full.
            C.add(0xFF000000 | eff.method_5556());
        }
        if (L.isEmpty()) {
            if (!OGHavenHud.editing) return;
            L.add("Fuerza II  1:30"); C.add(0xFFFFC542);
            L.add("Velocidad  3:00"); C.add(0xFF33E1FF);
        }
        block(key, L, C, null);
    }

    static void items(String key, class_746 p) {
        List<String> L = new ArrayList<>();
        List<Integer> C = new ArrayList<>();
        List<class_1799> I = new ArrayList<>();
        class_1661 inv = p.method_31548();
        for (String id : COUNTED) {
            if (!Modules.b("items", id)) continue;
            class_1799 st = icon(id);
            if (st == null) continue;
            // The cached icon stack supplies the item whose stacks are counted across the
            // inventory.
            int n = inv.method_18861(st.method_7909());
            // Zero counts are hidden only when hideZero is set and edit mode is off; zeros that
            // are shown are drawn in red.
            if (n == 0 && Modules.b("items", "hideZero") && !OGHavenHud.editing) continue;
            L.add(String.valueOf(n));
            C.add(n == 0 ? 0xFFFF5470 : OGHavenHud.textColor);
            I.add(st);
        }
        // With no rows there is no box, and the box's rect is not refreshed.
        if (L.isEmpty()) return;
        block(key, L, C, I);
    }

    /** Lista de paquetes de recursos activos. */
    static void packs(String key) {
        List<String> L = new ArrayList<>();
        List<Integer> C = new ArrayList<>();
        for (class_3288 rp : class_310.method_1551().method_1520().method_14444()) {
            String n = rp.method_14457().getString();
            // Names are compared as display text, so the default pack is left out under either of
            // these titles.
            if (n.equalsIgnoreCase("Default") || n.equalsIgnoreCase("Predeterminado")) continue;
            if (n.toLowerCase().contains("fabric")) continue; // paquetes internos de Fabric
            L.add(n); C.add(OGHavenHud.textColor);
        }
        // An empty list gets a grey placeholder row.
        if (L.isEmpty()) { L.add("Sin paquetes"); C.add(0xFF8D93A1); }
        block(key, L, C, null);
    }

    /** Bloque de filas con icono opcional a la izquierda y texto a la derecha. */
    static void block(String key, List<String> lines, List<Integer> colors, List<class_1799> icons) {
        class_327 tr = OGHavenHud.tr;
        class_332 ctx = OGHavenHud.ctx;
        // Rows are 17 px high with icons and 11 without. The box is the widest text plus 8, plus
        // 18 for the icon column. When icons is given, it must be at least as long as lines.
        int lh = icons != null ? 17 : 11, w = 0;
        for (String l : lines) w = Math.max(w, tr.method_1727(l));
        int bw = w + 8 + (icons != null ? 18 : 0), bh = lines.size() * lh + 4;
        int x = OGHavenHud.px(key, bw), y = OGHavenHud.py(key, bh);
        OGHavenHud.rects.put(key, new int[]{x, y, bw, bh});
        if (OGHavenHud.bgFor()) OGHavenHud.bgBox(x, y, bw, bh);
        // -1 means no style colour override.
        int sc = Modules.styleColor(key, "color", 0);
        for (int i = 0; i < lines.size(); i++) {
            int ly = y + 2 + i * lh;
            int tx2 = x + 4;
            if (icons != null) { ctx.method_51427(icons.get(i), x + 2, ly); tx2 = x + 21; }
            // Colores PROPIOS por línea; el global solo tiñe lo que eran el color base.
            int col = sc != -1 && colors.get(i) == OGHavenHud.textColor ? sc : colors.get(i);
            // (lh - 8) / 2 centres the text vertically: 4 px with icons, 1 px without.
            ctx.method_51433(tr, lines.get(i), tx2, ly + (lh - 8) / 2, col, OGHavenHud.shadow);
        }
    }

    static String roman(int n) {
        String[] r = {"", "I", "II", "III", "IV", "V", "VI", "VII", "VIII", "IX", "X"};
        // 0 maps to the empty string and 1 to 10 to numerals; anything else prints in decimal,
        // such as 12.
        return n >= 0 && n < r.length ? r[n] : String.valueOf(n);
    }

    // ─── Puntos de ruta ──────────────────────────────────────────────────────

    record Waypoint(String name, double x, double y, double z, int color) { }

    /**
     * Points per worldKey. The map is read from disk once, on first use, as guarded by wpLoaded.
     */
    static final Map<String, List<Waypoint>> WAYPOINTS = new HashMap<>();
    static boolean wpLoaded = false;
    /**
     * New points take colours in turn by list size, so the seventh point reuses the first colour.
     */
    static final int[] WP_COLORS = {0xFFFF8A1F, 0xFF33E1FF, 0xFF4DFF6A, 0xFFFF6FD0, 0xFFFFE14D, 0xFFB15CFF};

    static Path wpFile() { return OGHavenHud.configFile.resolveSibling("oghaven-waypoints.json"); }

    static String worldKey(class_310 mc) {
        class_642 si = mc.method_1558();
        String dim = "?";
        try { dim = mc.field_1687.method_27983().method_29177().toString(); } catch (Throwable ignored) { }
        // The key is the server address, or "un-jugador" when there is none, then "|" and the
        // dimension id; "?" is used when the dimension cannot be read.
        return (si == null ? "un-jugador" : si.field_3761) + "|" + dim;
    }

    static List<Waypoint> current(class_310 mc) {
        if (!wpLoaded) loadWaypoints();
        // A missing key gets a new list that is stored in the map, so callers can change the
        // returned list in place and saveWaypoints sees the change.
        return WAYPOINTS.computeIfAbsent(worldKey(mc), k -> new ArrayList<>());
    }

    /**
     * Coordinates snap to the block centre and one block above the feet, so x 10.7 becomes 10.5
     * and y 64 becomes 65. The name number and the colour both come from the size before adding,
     * so after deletions a name can repeat.
     */
    static void addWaypoint(class_310 mc) {
        class_746 p = mc.field_1724;
        List<Waypoint> list = current(mc);
        // nombre numerado y color rotativo
        list.add(new Waypoint("Punto " + (list.size() + 1),
                Math.floor(p.method_23317()) + 0.5, Math.floor(p.method_23318()) + 1, Math.floor(p.method_23321()) + 0.5,
                WP_COLORS[list.size() % WP_COLORS.length]));
        saveWaypoints();
    }

    /**
     * Removes whichever point is nearest by squared distance, with no range limit. An empty list
     * leaves the file untouched.
     */
    static void delWaypoint(class_310 mc) {
        class_746 p = mc.field_1724;
        List<Waypoint> list = current(mc);
        Waypoint near = null;
        double dd = Double.MAX_VALUE;
        for (Waypoint w : list) {
            double d = Math.pow(w.x - p.method_23317(), 2) + Math.pow(w.y - p.method_23318(), 2)
                    + Math.pow(w.z - p.method_23321(), 2);
            if (d < dd) { dd = d; near = w; }
        }
        if (near != null) { list.remove(near); saveWaypoints(); }
    }

    /** Borra todos los puntos del mundo actual. */
    static void clearWaypoints() {
        // Needs a world, because the key includes its dimension.
        class_310 mc = class_310.method_1551();
        if (mc.field_1687 == null) return;
        current(mc).clear();
        saveWaypoints();
    }

    static void loadWaypoints() {
        // The flag is set before reading, so a missing or unreadable file is not read again this
        // session and the map starts empty.
        wpLoaded = true;
        try {
            Path f = wpFile();
            if (!Files.exists(f)) return;
            JsonObject root = JsonParser.parseString(Files.readString(f)).getAsJsonObject();
            for (String k : root.keySet()) {
                JsonArray arr = root.get(k).getAsJsonArray();
                List<Waypoint> list = new ArrayList<>();
                for (int i = 0; i < arr.size(); i++) {
                    // A malformed entry is skipped alone, so the next save keeps every other point.
                    try {
                    JsonObject o = arr.get(i).getAsJsonObject();
                    list.add(new Waypoint(o.get("name").getAsString(), o.get("x").getAsDouble(),
                            o.get("y").getAsDouble(), o.get("z").getAsDouble(), o.get("color").getAsInt()));
                    } catch (RuntimeException e) { System.err.println("[OGHaven HUD] Punto de ruta ignorado: " + arr.get(i)); }
                }
                // Each key's list replaces any list already in the map.
                WAYPOINTS.put(k, list);
            }
        } catch (Throwable e) {
            System.err.println("[OGHaven HUD] No pude leer los puntos de ruta: " + e);
        }
    }

    /**
     * Builds the JSON by hand and rewrites the whole file on each call. Keys and names go through
     * Modules.esc, and Locale.ROOT keeps '.' as the decimal mark. One decimal is exact for points
     * made by addWaypoint, whose coordinates are always whole numbers or .5.
     */
    static void saveWaypoints() {
        StringBuilder sb = new StringBuilder("{\n");
        int n = 0;
        for (var e : WAYPOINTS.entrySet()) {
            sb.append(n++ == 0 ? "" : ",\n").append("  \"").append(Modules.esc(e.getKey())).append("\": [");
            int j = 0;
            for (Waypoint w : e.getValue())
                sb.append(j++ == 0 ? "" : ", ")
                        .append(String.format(Locale.ROOT,
                                "{\"name\": \"%s\", \"x\": %.1f, \"y\": %.1f, \"z\": %.1f, \"color\": %d}",
                                Modules.esc(w.name), w.x, w.y, w.z, w.color));
            sb.append("]");
        }
        sb.append("\n}\n");
        try { Files.writeString(wpFile(), sb.toString()); }
        catch (Exception e) { System.err.println("[OGHaven HUD] No pude guardar los puntos de ruta: " + e); }
    }

    static Field camPos;

    /**
     * Reads the camera position through a cached reflective field. Any failure, including a field
     * that cannot be found, returns the player's eye position instead.
     */
    static class_243 cameraPos(class_4184 cam, class_310 mc) {
        try {
            if (camPos == null) {
                // nombre en intermediario Fabric; si cambia, usamos el ojo del jugador
                camPos = class_4184.class.getDeclaredField("field_18712");
                camPos.setAccessible(true);
            }
            return (class_243) camPos.get(cam);
        } catch (Throwable e) {
            return mc.field_1724.method_33571(); // respaldo, igual funciona de cerca
        }
    }

    /** Dibuja las etiquetas 3D de los puntos de ruta (antes de lo translúcido). */
    static void waypoints3d(WorldRenderContext wc) {
        // Draws nothing while the module is off or after an earlier failure.
        if (!Modules.on("waypoints") || broken.contains("waypoints3d")) return;
        try {
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null || mc.field_1687 == null) return;
        List<Waypoint> list = current(mc);
        if (list.isEmpty()) return;
        class_4184 cam = mc.field_1773.method_19418();
        class_243 c = cameraPos(cam, mc);
        class_327 tr = mc.field_1772;
        class_4587 ms = wc.matrices();
        float cutoff = Modules.f("waypoints", "max");
        for (Waypoint w : list) {
            double dx = w.x - c.field_1352, dy = w.y - c.field_1351, dz = w.z - c.field_1350;
            double dist = Math.sqrt(dx * dx + dy * dy + dz * dz);
            // Points beyond the "max" option, or within 1.5 blocks of the camera, are skipped.
            if (dist > cutoff || dist < 1.5) continue;
            // Más allá de 64 bloques la etiqueta se dibuja a 64 en la misma dirección
            double kApp = dist > 64 ? 64 / dist : 1;
            // Scale grows with distance up to 64 so labels keep about the same screen size: 8
            // blocks gives 0.025, 32 gives 0.1, and 64 or more gives 0.2.
            float scale = (float) (0.025 * Math.max(1, Math.min(dist, 64)) / 8);
            String txt = "◆ " + w.name + (Modules.b("waypoints", "distance")
                    ? "  " + Math.round(dist) + " m" : "");
            // Offsets are passed relative to the camera and shortened by kApp beyond 64 blocks;
            // the label text still shows the real distance.
            Extras2.label(ms, wc.consumers(), tr, cam, dx * kApp, dy * kApp, dz * kApp, txt, w.color, scale);
        }
        } catch (Throwable e) {
            broken.add("waypoints3d");
            System.err.println("[OGHaven HUD] Puntos de ruta 3D desactivados: " + e);
        }
    }
}
