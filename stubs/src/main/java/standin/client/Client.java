// The stand-in client: the host's part of a run. It creates the game (class_310), creates each
// mod's client entrypoint and calls onInitializeClient(), then carries out script commands, one a
// line, and returns what the game shows.
package standin.client;

import com.mojang.authlib.GameProfile;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.function.UnaryOperator;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.loader.api.FabricLoader;
import net.irisshaders.iris.api.v0.IrisApi;
import net.minecraft.class_1041;
import net.minecraft.class_1043;
import net.minecraft.class_11905;
import net.minecraft.class_11908;
import net.minecraft.class_1291;
import net.minecraft.class_1293;
import net.minecraft.class_1304;
import net.minecraft.class_156;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_315;
import net.minecraft.class_338;
import net.minecraft.class_339;
import net.minecraft.class_342;
import net.minecraft.class_3675;
import net.minecraft.class_3966;
import net.minecraft.class_408;
import net.minecraft.class_433;
import net.minecraft.class_437;
import net.minecraft.class_442;
import net.minecraft.class_465;
import net.minecraft.class_481;
import net.minecraft.class_490;
import net.minecraft.class_500;
import net.minecraft.class_526;
import net.minecraft.class_5498;
import net.minecraft.class_742;
import net.minecraft.class_746;
import net.minecraft.class_7923;

/**
 * Drives the game from a text script. apply splits the script into lines, skips blank lines and
 * lines starting with #, and passes each remaining line to run, which picks a command by its first
 * word. After each line, whatever System.err received and whatever mc.drain() returns is added to
 * the output. A RuntimeException from one command is printed as an error line, and the script
 * carries on.
 */
public final class Client implements UnaryOperator<String> {
    private static final Map<String, Integer> KEYS = new HashMap<>();

    static {
        for (char c = 'a'; c <= 'z'; c++) KEYS.put(String.valueOf(c), (int) Character.toUpperCase(c));
        for (char c = '0'; c <= '9'; c++) KEYS.put(String.valueOf(c), (int) c);
        for (int i = 1; i <= 12; i++) KEYS.put("f" + i, 289 + i);
        String[] names = {"space", "esc", "enter", "tab", "backspace", "delete", "right", "left", "down", "up",
                "lshift", "lctrl", "lalt", "rshift", "rctrl", "ralt", "slash", "kpenter"};
        int[] codes = {32, 256, 257, 258, 259, 261, 262, 263, 264, 265, 340, 341, 342, 344, 345, 346, 47, 335};
        for (int i = 0; i < names.length; i++) KEYS.put(names[i], codes[i]);
    }

    private final class_310 mc;
    private final StringBuilder out = new StringBuilder();
    private final Map<String, class_1291> effects = new HashMap<>();

    private Client(class_310 mc) {
        this.mc = mc;
    }

    /** Creates the game in gameDir and initialises every mod's client entrypoint. */
    public static Client start(Path gameDir, List<String> entrypoints) throws Exception {
        Path config = gameDir.resolve("config");
        java.nio.file.Files.createDirectories(config);
        FabricLoader.Holder.instance = () -> config;
        class_310 mc = new class_310(gameDir.toFile(), System.getProperty("standin.player", "Jugador"),
                System.getProperty("standin.token", "token-local"));
        for (String e : entrypoints) {
            Object o = Class.forName(e, true, Client.class.getClassLoader()).getDeclaredConstructor().newInstance();
            ((ClientModInitializer) o).onInitializeClient();
        }
        mc.method_1507(null);
        return new Client(mc);
    }

    /** Runs the script's commands, one a line, and returns what they printed. */
    @Override
    public String apply(String script) {
        out.setLength(0);
        PrintStream oldErr = System.err;
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        System.setErr(new PrintStream(err, true, StandardCharsets.UTF_8));
        try {
            for (String line : script.split("\n")) {
                line = line.strip();
                if (line.isEmpty() || line.startsWith("#")) continue;
                try {
                    run(line);
                } catch (RuntimeException e) {
                    print("error " + e);
                }
                flushErr(err);
            }
        } finally {
            System.setErr(oldErr);
        }
        return out.toString();
    }

    private void flushErr(ByteArrayOutputStream err) {
        for (String l : err.toString(StandardCharsets.UTF_8).split("\n")) if (!l.isBlank()) print("log " + l);
        err.reset();
        for (String l : mc.drain()) print(l);
    }

    private void print(String line) {
        out.append(line).append('\n');
    }

    private void run(String line) {
        String[] a = line.split("\\s+");
        String rest = line.contains(" ") ? line.substring(line.indexOf(' ') + 1) : "";
        switch (a[0]) {
            case "tick" -> {
                int n = a.length > 1 ? Integer.parseInt(a[1]) : 1;
                for (int i = 0; i < n; i++) tick();
            }
            case "frame" -> mc.frame().forEach(this::print);
            case "key" -> { key(a[1], true); key(a[1], false); }
            case "hold" -> key(a[1], true);
            case "release" -> key(a[1], false);
            case "move" -> moveTo(d(a[1]), d(a[2]));
            case "click" -> click(d(a[1]), d(a[2]), a.length > 3 && a[3].equals("right") ? 1 : 0);
            case "drag" -> {
                moveTo(d(a[1]), d(a[2]));
                mc.mouse.button(0, true, 0);
                moveTo(d(a[3]), d(a[4]));
                mc.mouse.button(0, false, 0);
            }
            case "scroll" -> {
                moveTo(d(a[1]), d(a[2]));
                mc.mouse.method_1598(mc.method_22683().method_4490(), 0, d(a[3]));
            }
            case "type" -> {
                if (mc.field_1755 != null) rest.codePoints().forEach(c -> mc.field_1755.method_25400(new class_11905(c, 0)));
            }
            case "look" -> mc.mouse.look(d(a[1]), d(a[2]));
            case "open" -> mc.method_1507(screen(a[1], rest));
            case "close" -> {
                if (mc.field_1755 != null) mc.field_1755.method_25419();
            }
            case "join" -> mc.join(a[1]);
            case "leave" -> mc.disconnect();
            case "chat" -> mc.receiveChat(a[1], rest.substring(a[1].length()).strip());
            case "say" -> mc.sendChat(rest);
            case "player" -> {
                player().moveTo(d(a[1]), d(a[2]), d(a[3]));
                if (a.length > 5) player().setRotation((float) d(a[4]), (float) d(a[5]));
            }
            case "health" -> player().setHealth((float) d(a[1]));
            case "state" -> {
                boolean on = a[2].equals("on");
                switch (a[1]) {
                    case "gliding" -> player().gliding = on;
                    case "fire" -> player().onFire = on;
                    case "water" -> player().inWater = on;
                    case "sneaking" -> player().sneaking = on;
                    case "sprinting" -> player().sprinting = on;
                    default -> throw new IllegalArgumentException("unknown state " + a[1]);
                }
            }
            case "equip" -> {
                class_1799 st = new class_1799(class_7923.field_41178.method_63535(class_2960.parse(a[2])));
                if (a.length > 4) { st.damage = Integer.parseInt(a[3]); st.maxDamage = Integer.parseInt(a[4]); }
                player().equipment.put(class_1304.method_5924(a[1]), st);
            }
            // The effect type is built here from the id alone, with a colour taken from the low 24
            // bits of the id's hash and reused for that id, instead of coming from the game's
            // registry. The level is given counting from 1 and stored as level minus 1. The
            // duration is given in seconds and stored as 20 ticks each, so "effect speed 2 5"
            // gives amplifier 1 and 100 ticks; "inf" becomes -1.
            case "effect" -> player().effects.add(new class_1293(effects.computeIfAbsent(a[1],
                    id -> new class_1291(id, id.hashCode() & 0xFFFFFF)), Integer.parseInt(a[2]) - 1,
                    a[3].equals("inf") ? -1 : Integer.parseInt(a[3]) * 20));
            case "spawn" -> spawn(a);
            case "time" -> mc.field_1687.method_8401().method_165(Long.parseLong(a[1]));
            case "weather" -> { mc.field_1687.method_8519((float) d(a[1])); mc.field_1687.method_8496((float) d(a[2])); }
            case "bind" -> {
                for (class_304 k : mc.field_1690.field_1839) if (k.method_1431().equals(a[1])) k.method_1422(class_3675.class_306.of(code(a[2])));
            }
            case "window" -> {
                mc.method_22683().resize(Integer.parseInt(a[1]), Integer.parseInt(a[2]), a.length > 3 ? Integer.parseInt(a[3]) : 0);
                if (mc.field_1755 != null) mc.field_1755.method_25410(mc.method_22683().method_4486(), mc.method_22683().method_4502());
            }
            case "shaders" -> IrisApi.getInstance().setShaderPackInUse(a[1].equals("on"));
            case "bossbar" -> mc.field_1705.bossBars.add(rest);
            case "score" -> mc.field_1705.scoreboard.add(rest);
            case "perspective" -> mc.field_1690.method_31043(class_5498.values()[Integer.parseInt(a[1])]);
            case "block" -> mc.field_1687.setColumn(Integer.parseInt(a[1]), Integer.parseInt(a[2]), Integer.parseInt(a[3]),
                    Integer.parseInt(a[4].substring(1), 16));
            case "show" -> show(a);
            case "sleep" -> {
                try {
                    Thread.sleep(Long.parseLong(a[1]));
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            case "quit" -> mc.stop();
            default -> print("unknown command: " + a[0]);
        }
    }

    private static double d(String s) {
        return Double.parseDouble(s);
    }

    private class_746 player() {
        if (mc.field_1724 == null) throw new IllegalStateException("not in a world (join first)");
        return mc.field_1724;
    }

    private void tick() {
        if (mc.field_1724 != null) mc.field_1765 = aimed();
        mc.tick();
    }

    /** The other player the crosshair is on, within 3 blocks of the eyes. */
    private class_3966 aimed() {
        // Unlike the game's own crosshair target, this tests only other living players in the
        // world's list, and blocks never stop the ray. Each player is a fixed box 0.6 wide and 1.8
        // tall, hit with the slab method. Any hit nearer than the current best tightens the range,
        // so the nearest one within 3 blocks wins.
        class_746 p = mc.field_1724;
        double yaw = Math.toRadians(p.method_36454()), pitch = Math.toRadians(p.method_36455());
        double dx = -Math.sin(yaw) * Math.cos(pitch), dy = -Math.sin(pitch), dz = Math.cos(yaw) * Math.cos(pitch);
        var eye = p.method_33571();
        class_3966 best = null;
        double bestT = 3.0;
        for (class_742 o : mc.field_1687.method_18456()) {
            if (o == p || !o.method_5805()) continue;
            double[] lo = {o.method_23317() - 0.3, o.method_23318(), o.method_23321() - 0.3};
            double[] hi = {o.method_23317() + 0.3, o.method_23318() + 1.8, o.method_23321() + 0.3};
            double[] org = {eye.field_1352, eye.field_1351, eye.field_1350}, dir = {dx, dy, dz};
            double t0 = 0, t1 = bestT;
            for (int i = 0; i < 3 && t0 <= t1; i++) {
                if (Math.abs(dir[i]) < 1e-9) {
                    if (org[i] < lo[i] || org[i] > hi[i]) t0 = t1 + 1;
                    continue;
                }
                double ta = (lo[i] - org[i]) / dir[i], tb = (hi[i] - org[i]) / dir[i];
                t0 = Math.max(t0, Math.min(ta, tb));
                t1 = Math.min(t1, Math.max(ta, tb));
            }
            if (t0 <= t1 && t0 < bestT) {
                bestT = t0;
                best = new class_3966(o);
            }
        }
        return best;
    }

    private void spawn(String[] a) {
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + a[1]).getBytes(StandardCharsets.UTF_8));
        class_742 o = new class_742(a[1], id);
        o.setPos(d(a[2]), d(a[3]), d(a[4]));
        o.baseTick();
        if (a.length > 5) o.setHealth((float) d(a[5]));
        mc.field_1687.method_18456().add(o);
        mc.method_1562().addPlayer(new GameProfile(id, a[1]), a.length > 6 ? Integer.parseInt(a[6]) : 50);
    }

    private static int code(String name) {
        String k = name.toLowerCase(Locale.ROOT);
        if (k.contains("+")) k = k.substring(k.lastIndexOf('+') + 1);
        Integer c = KEYS.get(k);
        return c != null ? c : Integer.parseInt(k);
    }

    private static int mods(String name) {
        String k = name.toLowerCase(Locale.ROOT);
        return (k.contains("shift+") ? 1 : 0) | (k.contains("ctrl+") ? 2 : 0) | (k.contains("alt+") ? 4 : 0);
    }

    /** A key goes down or up: the open screen gets it, else the game's keys and the bindings. */
    private void key(String name, boolean down) {
        int code = code(name), mods = mods(name);
        class_1041 w = mc.method_22683();
        if (down) w.keysDown.add(code);
        else w.keysDown.remove(code);
        if (!down) {
            class_304.onKey(code, false);
            if (code == 258) mc.field_1705.tabHeld = false;
            return;
        }
        if (mc.field_1755 != null) {
            mc.field_1755.method_25404(new class_11908(code, 0, mods));
            return;
        }
        class_304.onKey(code, true);
        if (mc.field_1687 == null) return;
        class_315 o = mc.field_1690;
        // Unlike the game, which runs these actions through its key bindings, here they are fixed
        // to key codes: 256 Esc, 84 T, 47 slash, 69 E, 258 Tab, 290 F1 and 294 F5. A key moved
        // with the bind command still triggers the action at its default code.
        switch (code) {
            case 256 -> mc.method_1507(new class_433());
            case 84 -> mc.method_1507(new class_408("", false));
            case 47 -> mc.method_1507(new class_408("/", false));
            case 69 -> mc.method_1507(new class_490());
            case 258 -> mc.field_1705.tabHeld = true;
            case 290 -> o.field_1842 = !o.field_1842;
            case 294 -> o.method_31043(class_5498.values()[(o.method_31044().ordinal() + 1) % 3]);
            default -> { }
        }
    }

    private void moveTo(double guiX, double guiY) {
        int s = mc.method_22683().method_4495();
        mc.mouse.moveTo(guiX * s, guiY * s);
    }

    /** A click at a GUI position; with no screen open, the attack or use button of the game. */
    private void click(double x, double y, int button) {
        moveTo(x, y);
        mc.mouse.button(button, true, 0);
        // Here a hit just takes one health point from the aimed player, instead of going through
        // the game's attack handling. It happens only for the left button and only when no screen
        // is open.
        if (mc.field_1755 == null && button == 0 && mc.field_1765 instanceof class_3966 hit
                && hit.method_17782() instanceof class_742 target) target.setHealth(target.method_6032() - 1);
        mc.render();
        mc.mouse.button(button, false, 0);
    }

    private class_437 screen(String name, String rest) {
        return switch (name) {
            case "pause" -> new class_433();
            case "title" -> new class_442();
            case "multiplayer" -> new class_500(mc.field_1755);
            case "singleplayer" -> new class_526(mc.field_1755);
            case "chat" -> new class_408(rest.substring(name.length()).strip(), false);
            case "inventory" -> new class_490();
            case "creative" -> new class_481();
            case "chest" -> new class_465(class_2561.method_43470("Chest")) {
            };
            default -> throw new IllegalArgumentException("unknown screen " + name);
        };
    }

    private void show(String[] a) {
        String what = a[1];
        switch (what) {
            case "chat" -> {
                List<class_338.Line> lines = new ArrayList<>(mc.field_1705.method_1743().lines);
                java.util.Collections.reverse(lines);
                for (class_338.Line l : lines) print("chat \"" + l.text().getString() + "\"");
            }
            case "title" -> print("title \"" + mc.method_22683().getTitle() + "\"");
            case "screen" -> {
                class_437 s = mc.field_1755;
                if (s == null) {
                    print("screen none");
                    return;
                }
                print("screen " + s.getClass().getSimpleName() + " \"" + s.getTitle().getString() + "\" " + s.field_22789 + "x" + s.field_22790);
                for (class_339 w : s.widgets)
                    print("widget " + w.getClass().getSimpleName() + " \"" + (w instanceof class_342 t ? t.getText() : w.method_25369().getString())
                            + "\" " + w.method_46426() + " " + w.method_46427()
                            + " " + w.method_25368() + "x" + w.method_25364() + (w.field_22764 ? "" : " hidden") + (w.field_22763 ? "" : " inactive"));
            }
            case "clipboard" -> print("clipboard \"" + mc.field_1774.clipboard + "\"");
            case "hud" -> HudElementRegistry.layers().keySet().forEach(id -> print("layer " + id));
            case "opened" -> class_156.OPENED.forEach(o -> print("opened " + o));
            case "options" -> {
                class_315 o = mc.field_1690;
                print("option gamma " + o.method_42473().method_41753());
                print("option fov " + o.method_41808().method_41753());
                print("option damageTilt " + o.method_48974().method_41753());
                print("option perspective " + o.method_31044());
                print("option smoothCamera " + o.field_1914);
                print("option hudHidden " + o.field_1842);
                for (class_304 k : o.field_1839) print("key " + k.method_1431() + " " + k.getCode() + (k.method_1434() ? " held" : ""));
            }
            case "world" -> print(String.format(Locale.ROOT, "world time %d rain %.1f thunder %.1f", mc.field_1687.method_8532(),
                    mc.field_1687.method_8430(1f), mc.field_1687.method_8478(1f)));
            case "player" -> {
                class_746 p = player();
                print(String.format(Locale.ROOT, "player %.2f %.2f %.2f yaw %.1f pitch %.1f health %.1f", p.method_23317(), p.method_23318(),
                        p.method_23321(), p.method_36454(), p.method_36455(), p.method_6032()));
                var cam = mc.field_1773.method_19418();
                print(String.format(Locale.ROOT, "camera yaw %.1f pitch %.1f at %.2f %.2f %.2f", cam.method_19330(), cam.method_19329(),
                        cam.getPos().field_1352, cam.getPos().field_1351, cam.getPos().field_1350));
            }
            case "pixel" -> {
                if (!(mc.method_1531().textures.get(class_2960.parse(a[2])) instanceof class_1043 t)) throw new IllegalArgumentException("no image " + a[2]);
                print(String.format("pixel %s %s %s #%08X", a[2], a[3], a[4], t.getImage().getColorArgb(Integer.parseInt(a[3]), Integer.parseInt(a[4]))));
            }
            default -> print("unknown: show " + what);
        }
    }
}
