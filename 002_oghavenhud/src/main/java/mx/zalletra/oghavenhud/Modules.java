package mx.zalletra.oghavenhud;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Stream;

/**
 * Catálogo de módulos con sus opciones, favoritos y estado on/off.
 * Los cambios de on/off se avisan a {@link Feats}.
 */
final class Modules {

    // ===== Base =====
    static final int BOOL = 0, SLIDER = 1, CHOICE = 2, TEXT = 3, ACTION = 4, INFO = 5;

    private Modules() {}

    /**
     * type is one of the constants above. min/max/step only apply to SLIDER. choices holds the
     * options of a CHOICE or the button text of an ACTION. def is a Boolean, Float, Integer index
     * or String depending on type; ACTION and INFO have none.
     */
    static final class Opt {
        final String section, key, label;
        final int type;
        float min, max, step;
        String[] choices;
        Object def;
        String suffix = "";
        Runnable action;
        /** Lee el valor real de opciones globales (null = se guarda por módulo). */
        Supplier<Object> getter;
        /** Escribe el valor real de opciones globales. */
        Consumer<Object> setter;

        Opt(String section, String key, String label, int type) {
            this.section = section;
            this.key = key;
            this.label = label;
            this.type = type;
        }
    }

    /**
     * Options are added through the chained builders. Each option takes the section that is active
     * when it is added.
     */
    static final class Mod {
        final String id, name, cat, icon, desc;
        final boolean hud, defOn;
        boolean isNew;
        final List<Opt> opts = new ArrayList<>();
        String section = "General";

        Mod(String id, String name, String cat, String icon, boolean hud, boolean defOn, String desc) {
            this.id = id;
            this.name = name;
            this.cat = cat;
            this.icon = icon;
            this.hud = hud;
            this.defOn = defOn;
            this.desc = desc;
        }

        /**
         * Affects only the options added after this call.
         */
        Mod sec(String s) { section = s; return this; }

        Mod bool(String key, String label, boolean def) {
            Opt o = new Opt(section, key, label, BOOL);
            o.def = def;
            opts.add(o);
            return this;
        }

        Mod slider(String key, String label, float min, float max, float step, float def, String suffix) {
            Opt o = new Opt(section, key, label, SLIDER);
            o.min = min;
            o.max = max;
            o.step = step;
            o.def = def;
            o.suffix = suffix;
            opts.add(o);
            return this;
        }

        Mod choice(String key, String label, int def, String... choices) {
            Opt o = new Opt(section, key, label, CHOICE);
            o.choices = choices;
            o.def = def;
            opts.add(o);
            return this;
        }

        Mod text(String key, String label, String def) {
            Opt o = new Opt(section, key, label, TEXT);
            o.def = def;
            opts.add(o);
            return this;
        }

        /**
         * The key is derived from the label, so two actions with the same label share a key and
         * opt() returns the first one.
         */
        Mod action(String label, String button, Runnable action) {
            Opt o = new Opt(section, "_" + label, label, ACTION);
            o.choices = new String[]{button};
            o.action = action;
            opts.add(o);
            return this;
        }

        Mod info(String label) {
            // The key includes the current option count, so several info lines in one module get
            // distinct keys.
            Opt o = new Opt(section, "_i" + opts.size(), label, INFO);
            opts.add(o);
            return this;
        }

        /** Marca este módulo como nuevo. */
        Mod fresh() { this.isNew = true; return this; }

        /** El último ajuste afecta un valor GLOBAL de OGHavenHud, no uno por módulo. */
        Mod bind(Supplier<Object> get, Consumer<Object> set) {
            // Applies to the most recently added option; calling it before any option exists
            // throws IndexOutOfBoundsException.
            Opt o = opts.get(opts.size() - 1);
            o.getter = get;
            o.setter = set;
            return this;
        }
    }

    static final String[][] CATS = {
            {"all", "Todos"}, {"hud", "HUD"}, {"pvp", "PvP"}, {"util", "Utilidad"},
            {"visual", "Visual"}, {"music", "Música y video"}
    };

    // ===== Paleta de colores compartida (hudstyle + estilo por módulo) =====
    static final int[] PALETTE = {
            0xFFFFFFFF, 0xFFFF8A1F, 0xFFFFE8C2, 0xFFBBBBBB, 0xFF36C6FF,
            0xFFFF3D6E, 0xFF20D98A, 0xFFFFC21F, 0xFFB14BFF, 0xFFFF6FD0
    };
    /**
     * Must stay index-aligned with PALETTE: the hudstyle setters use the chosen index directly in
     * PALETTE.
     */
    static final String[] PALETTE_NAMES = {
            "Blanco", "Naranja", "Crema", "Gris", "Cian",
            "Rojo", "Verde", "Amarillo", "Morado", "Rosa"
    };

    static int nearest(int c) {
        for (int i = 0; i < PALETTE.length; i++) {
            // Only RGB is compared; alpha is masked off. A colour not in the palette maps to index
            // 0, so the bound "text"/"accent" choices show the first palette entry for custom
            // colours.
            if ((PALETTE[i] & 0xFFFFFF) == (c & 0xFFFFFF)) return i;
        }
        return 0;
    }

    /** Opciones de color por módulo. 0 = Global. */
    static final String[] STYLE_COLORS = {"Global", "Tema", "Arcoíris",
            "Blanco", "Naranja", "Crema", "Gris", "Cian", "Rojo", "Verde", "Amarillo", "Morado", "Rosa"};

    /**
     * Color efectivo de un ajuste de estilo: 0=-1, 1=tema, 2=arcoíris,
     * 3..=PALETTE[i-3].
     */
    static int styleColor(String modId, String key, int phase) {
        int v = i(modId, key);
        // 0 means "Global"; -1 tells the caller to use the global colour.
        if (v <= 0) return -1;
        if (v == 1) return Theme.get(OGHavenHud.theme).highlight;
        if (v == 2) {
            // t counts hue cycles. One cycle lasts 4000 / rainbowSpeed ms, so speed 1 gives 4 s
            // and speed 2 gives 2 s. Each step of phase shifts the hue by 0.07 of a cycle, so
            // consecutive callers get staggered colours.
            double t = System.currentTimeMillis() / (4000.0 / OGHavenHud.rainbowSpeed) + phase * 0.07;
            return 0xFF000000 | Theme.hsv((float)(t % 1), 0.6f, 1f);
        }
        // STYLE_COLORS has three entries before the palette names, so choice 3 maps to PALETTE[0]
        // and choice 12 to PALETTE[9]. Any larger value is clamped to the last colour.
        return PALETTE[Math.min(PALETTE.length - 1, v - 3)];
    }

    /** Qué módulos pintan texto (a estos se les agregan opciones de estilo). */
    static final Set<String> TEXT_HUD = new HashSet<>(Arrays.asList(
            "fps", "cps", "coords", "direction", "ping", "speed", "clock", "memory",
            "sprint", "potions", "items", "combo", "reach", "saturation",
            "server", "packs", "playtime", "stopwatch", "daycount",
            "keystrokes", "durability", "target"
    ));

    static final List<Mod> ALL = new ArrayList<>();
    /**
     * Keeps catalog order. A repeated id would replace the map entry while ALL keeps both modules.
     */
    static final Map<String, Mod> BY_ID = new LinkedHashMap<>();

    /** Valores elegidos por módulo (modules → o). */
    static final Map<String, Map<String, Object>> VAL = new HashMap<>();
    static final Set<String> FAV = new HashSet<>();
    /** Módulos no-HUD activados (los HUD usan OGHavenHud.on). */
    static final Set<String> ON = new HashSet<>();
    static String profile = "default";

    static Mod add(Mod m) {
        ALL.add(m);
        BY_ID.put(m.id, m);
        // Default-on non-HUD modules start in ON here. HUD defaults are not added to OGHavenHud.on
        // by this method.
        if (!m.hud && m.defOn) ON.add(m.id);
        return m;
    }

    static Map<String, Object> vals(String id) {
        // Creates an empty map even on a read, so VAL can hold empty entries; save() skips those.
        return VAL.computeIfAbsent(id, k -> new HashMap<>());
    }

    static Opt opt(String id, String key) {
        Mod m = BY_ID.get(id);
        if (m == null) return null;
        for (Opt o : m.opts) if (o.key.equals(key)) return o;
        return null;
    }

    static Object get(String id, String key) {
        Opt o = opt(id, key);
        // A bound option always reads the live global value; anything in VAL for that key is
        // ignored.
        if (o != null && o.getter != null) return o.getter.get();
        Object v = vals(id).get(key);
        if (v != null) return v;
        Opt od = opt(id, key);
        return od == null ? null : od.def;
    }

    /**
     * A missing or non-Boolean value reads as false. f() and i() give 0 for non-numbers, and i()
     * truncates a Float.
     */
    static boolean b(String id, String key) { return get(id, key) instanceof Boolean v && v; }

    static float f(String id, String key) { return get(id, key) instanceof Number n ? n.floatValue() : 0; }

    static int i(String id, String key) { return get(id, key) instanceof Number n ? n.intValue() : 0; }

    static String s(String id, String key) {
        Object v = get(id, key);
        return v == null ? "" : v.toString();
    }

    static void set(String id, String key, Object v) {
        Opt o = opt(id, key);
        // Bound options are written only through their setter and never enter VAL, so save() never
        // lists them under "o". Stored values are not checked against the option type.
        if (o != null && o.setter != null) { o.setter.accept(v); return; }
        vals(id).put(key, v);
    }

    /** Vuelve a los valores predeterminados de UN módulo. */
    static void reset(String id) {
        // Removing the map makes get() fall back to each def. Bound options are pushed back to
        // their def explicitly, because VAL never held them.
        VAL.remove(id);
        Mod m = BY_ID.get(id);
        if (m != null) for (Opt o : m.opts) {
            if (o.setter != null && o.def != null) o.setter.accept(o.def);
        }
    }

    // ===== on/off unificado =====
    static boolean on(String id) {
        Mod m = BY_ID.get(id);
        if (m == null) return false;
        // "togglesprint" is not a HUD module, but its state lives in
        // OGHavenHud.toggleSprintEnabled rather than ON. For that reason load and save skip its
        // "on" flag.
        if (id.equals("togglesprint")) return OGHavenHud.toggleSprintEnabled;
        return m.hud ? OGHavenHud.on.contains(id) : ON.contains(id);
    }

    static void toggle(String id) {
        Mod m = BY_ID.get(id);
        if (m == null) return;
        boolean next = !on(id);
        if (id.equals("togglesprint")) OGHavenHud.toggleSprintEnabled = next;
        else if (m.hud) {
            if (next) OGHavenHud.on.add(id); else OGHavenHud.on.remove(id);
            OGHavenHud.broken.remove(id);
        } else {
            if (next) ON.add(id); else ON.remove(id);
        }
        // Feats is notified after the new state is stored, for all three kinds of module.
        Feats.changed(id, next);
    }

    // ===== Persistencia (bloque "modules" de la configuración) =====
    static void load(JsonObject root) {
        if (root.has("profile")) profile = root.get("profile").getAsString();
        // Without a "modules" object nothing is cleared: VAL, FAV and ON keep their current
        // contents, and only the profile name may have changed.
        if (!root.has("modules") || !root.get("modules").isJsonObject()) return;
        JsonObject mods = root.get("modules").getAsJsonObject();
        VAL.clear();
        FAV.clear();
        ON.clear();
        // ON is rebuilt from the catalog defaults before the file is applied. Modules without an
        // "on" entry therefore return to defOn instead of keeping the previous state.
        for (Mod m : ALL) if (!m.hud && m.defOn) ON.add(m.id);
        for (Mod m : ALL) {
            if (!mods.has(m.id)) continue;
            // Each module is parsed on its own. A malformed entry skips only the rest of that
            // module, and whatever was applied before the failure (for example "fav") stays
            // applied.
            try {
                JsonObject e = mods.get(m.id).getAsJsonObject();
                if (e.has("fav")) {
                    if (e.get("fav").getAsBoolean()) FAV.add(m.id); else FAV.remove(m.id);
                }
                if (!m.hud && !m.id.equals("togglesprint") && e.has("on")) {
                    if (e.get("on").getAsBoolean()) ON.add(m.id); else ON.remove(m.id);
                }
                if (e.has("o") && e.get("o").isJsonObject()) {
                    JsonObject o = e.get("o").getAsJsonObject();
                    for (Opt opt : m.opts) {
                        if (!o.has(opt.key)) continue;
                        JsonElement v = o.get(opt.key);
                        // The JSON value is converted to the type each option kind uses: Boolean,
                        // Float, Integer index or String. ACTION and INFO are never read. Bound
                        // options go through their setter via set().
                        switch (opt.type) {
                            case BOOL -> set(m.id, opt.key, v.getAsBoolean());
                            case SLIDER -> set(m.id, opt.key, v.getAsFloat());
                            case CHOICE -> set(m.id, opt.key, v.getAsInt());
                            case TEXT -> set(m.id, opt.key, v.getAsString());
                        }
                    }
                }
            } catch (Throwable t) {
                System.err.println("[OGHaven HUD] Opciones de " + m.id + " dañadas: " + t);
            }
        }
    }

    static String esc(String s) {
        StringBuilder out = new StringBuilder();
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') out.append('\\').append(c);
            else if (c < 0x20) out.append(String.format("\\u%04x", (int) c));
            else out.append(c);
        }
        return out.toString();
    }

    static void save(StringBuilder out) {
        // Writes only two members of an already opened JSON object, indented by two spaces. The
        // caller owns the surrounding braces.
        out.append("  \"profile\": \"").append(esc(profile)).append("\",\n");
        out.append("  \"modules\": {\n");
        int n = 0;
        for (Mod m : ALL) {
            out.append(n++ == 0 ? "" : ",\n");
            out.append("    \"").append(m.id).append("\": {\"fav\": ").append(FAV.contains(m.id));
            if (!m.hud && !m.id.equals("togglesprint")) out.append(", \"on\": ").append(ON.contains(m.id));
            Map<String, Object> o = VAL.get(m.id);
            if (o != null && !o.isEmpty()) {
                out.append(", \"o\": {");
                int j = 0;
                for (Map.Entry<String, Object> en : o.entrySet()) {
                    out.append(j++ == 0 ? "" : ", ").append('"').append(esc(en.getKey())).append("\": ");
                    Object v = en.getValue();
                    // Floats are rounded to three decimals, so 0.94999 is written as 0.95.
                    // Integers and Booleans are written through toString, which gives valid JSON
                    // literals.
                    if (v instanceof String t) out.append('"').append(esc(t)).append('"');
                    else if (v instanceof Float fv) out.append(Math.round(fv * 1000f) / 1000f);
                    else out.append(v);
                }
                out.append("}");
            }
            out.append("}");
        }
        // The block ends with a trailing comma, so the caller must append at least one more member
        // before closing the object.
        out.append("\n  },\n");
    }

    // =============================================================
    // Perfiles (copias del archivo de configuración)
    // =============================================================

    static Path profilesDir() {
        // The profile copies live in a folder next to the config file.
        return OGHavenHud.configFile.resolveSibling("oghaven-perfiles");
    }

    static List<String> profiles() {
        List<String> out = new ArrayList<>();
        out.add("default");
        try {
            Path dir = profilesDir();
            if (Files.isDirectory(dir)) {
                try (Stream<Path> s = Files.list(dir)) {
                    // "default" is always first and appears once. The other profiles come from
                    // .json file names, sorted. An I/O error leaves only what was collected so
                    // far.
                    s.map((Function<Path, String>) p -> p.getFileName().toString())
                            .filter(n -> n.endsWith(".json"))
                            .map(n -> n.substring(0, n.length() - 5))
                            .filter(n -> !n.equals("default"))
                            .sorted()
                            .forEach(out::add);
                }
            }
        } catch (Exception ignored) {}
        return out;
    }

    static String createProfile() {
        List<String> all = profiles();
        int n = 1;
        while (all.contains("perfil " + n)) n++;
        String name = "perfil " + n;
        // The first stash stores the current config under the old name. The name then changes,
        // save writes it with the new name, and the second stash copies that into the new profile
        // file. The new profile therefore starts as a copy of the current settings.
        stash();
        profile = name;
        OGHavenHud.save();
        stash();
        return name;
    }

    /** Copia la configuración actual al perfil vigente. */
    static void stash() {
        try {
            Files.createDirectories(profilesDir());
            if (Files.exists(OGHavenHud.configFile)) {
                // The profile name is used directly as the file name.
                Files.copy(OGHavenHud.configFile, profilesDir().resolve(profile + ".json"),
                        StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (Exception e) {
            // Failures are only logged; the caller continues with the profile unchanged.
            System.err.println("[OGHaven HUD] No pude guardar el perfil: " + e);
        }
    }

    /** Avanza al siguiente perfil: guarda el actual y carga el otro. */
    static String nextProfile() {
        OGHavenHud.save();
        stash();
        List<String> all = profiles();
        int i = all.indexOf(profile);
        // Wraps to the first entry after the last. If the current profile is not in the list,
        // indexOf gives -1, so the next profile is index 0, "default".
        String next = all.get((i + 1) % all.size());
        try {
            Path from = profilesDir().resolve(next + ".json");
            // If the next profile has no file yet, the config is not replaced. The current
            // settings are simply saved under the next profile's name.
            if (Files.exists(from)) {
                Files.copy(from, OGHavenHud.configFile, StandardCopyOption.REPLACE_EXISTING);
                OGHavenHud.configStamp = -1;
                OGHavenHud.reload();
            }
            // Set after reload, which may have read a different "profile" from the copied file, so
            // the active name always matches the file just selected.
            profile = next;
            OGHavenHud.save();
        } catch (Exception e) {
            System.err.println("[OGHaven HUD] No pude cambiar de perfil: " + e);
        }
        return profile;
    }

    // =============================================================
    // El catálogo (se corre UNA vez al cargar la clase)
    // =============================================================

    static {
        // ---------------- HUD ----------------
        add(new Mod("fps", "FPS", "hud", "redstone_torch", true, true,
                "Cuadros por segundo"));
        add(new Mod("cps", "CPS", "pvp", "stone_button", true, true,
                "Clics por segundo"));
        add(new Mod("keystrokes", "Keystrokes", "pvp", "lever", true, true,
                "Teclas WASD, clics y espacio"));
        add(new Mod("armor", "Estado de armadura", "pvp", "diamond_chestplate", true, true,
                "Durabilidad de tu armadura y del arma"));
        add(new Mod("coords", "Coordenadas", "hud", "compass", true, false,
                "X, Y, Z").choice("decimals", "Decimales", 0, "0", "1", "2"));
        add(new Mod("direction", "Dirección", "hud", "recovery_compass", true, false,
                "Hacia dónde miras"));
        add(new Mod("ping", "Ping", "pvp", "comparator", true, true,
                "Tu latencia con el servidor"));
        add(new Mod("speed", "Velocidad", "hud", "feather", true, false,
                "Bloques por segundo"));
        add(new Mod("clock", "Reloj", "hud", "clock", true, false,
                "La hora de tu PC")
                .bool("h24", "Formato 24 horas", true)
                .bool("secs", "Mostrar segundos", false));
        add(new Mod("memory", "Recursos del sistema", "hud", "hopper", true, false,
                "Memoria usada por el juego"));
        add(new Mod("sprint", "Estado de sprint", "pvp", "sugar", true, false,
                "Si estás corriendo o caminando"));
        add(new Mod("potions", "Efectos de pociones", "pvp", "potion", true, false,
                "Tus efectos y cuánto les queda").fresh()
                .bool("names", "Mostrar nombres", true)
                .bool("hideVanilla", "Ocultar los íconos normales", false));
        add(new Mod("items", "Contador de items", "pvp", "totem_of_undying", true, false,
                "Tótems, cristales, obsidiana… en tu inventario").fresh()
                .sec("Qué contar")
                .bool("totem_of_undying", "Tótems", true)
                .bool("end_crystal", "Cristales del End", true)
                .bool("obsidian", "Obsidiana", true)
                .bool("respawn_anchor", "Anclas de reaparición", false)
                .bool("glowstone", "Piedra luminosa", false)
                .bool("golden_apple", "Manzanas doradas", true)
                .bool("enchanted_golden_apple", "Manzanas encantadas", false)
                .bool("experience_bottle", "Botellas de experiencia", true)
                .bool("ender_pearl", "Perlas de ender", false)
                .bool("arrow", "Flechas", false)
                .sec("Estilo")
                .bool("hideZero", "Ocultar los que estén en 0", false));
        add(new Mod("combo", "Combos", "pvp", "diamond_sword", true, false,
                "Golpes seguidos sin que te peguen").fresh()
                .slider("reset", "Reiniciar después de", 1f, 5f, 0.5f, 2.5f, " s"));
        add(new Mod("reach", "Alcance", "pvp", "bow", true, false,
                "Distancia de tu último golpe").fresh()
                .choice("decimals", "Decimales", 2, "0", "1", "2"));
        add(new Mod("saturation", "Saturación", "hud", "cooked_chicken", true, false,
                "Comida y saturación").fresh()
                .bool("food", "Mostrar también la comida", true));
        add(new Mod("server", "Dirección del servidor", "hud", "name_tag", true, false,
                "En qué servidor estás").fresh());
        add(new Mod("packs", "Paquetes de texturas", "visual", "painting", true, false,
                "Qué paquetes tienes puestos").fresh());
        add(new Mod("playtime", "Tiempo jugado", "hud", "experience_bottle", true, false,
                "Tiempo desde que entraste").fresh());
        add(new Mod("stopwatch", "Cronómetro", "util", "clock", true, false,
                "Inicia y detén con una tecla").fresh()
                .info("Tecla: Opciones → Controles → OGHaven → Cronómetro."));
        add(new Mod("daycount", "Contador de días", "hud", "sunflower", true, false,
                "Días del mundo").fresh());

        add(new Mod("fpsgraph", "Gráfica de FPS", "hud", "observer", true, false,
                "Cómo se mueven tus FPS en los últimos segundos").fresh()
                .slider("width", "Ancho", 60f, 200f, 10f, 100f, " px")
                .bool("label", "Mostrar FPS mínimo y promedio", true)
                .choice("color", "Color", 0, "Verde a rojo", "Tema", "Blanco"));
        add(new Mod("durability", "Aviso de durabilidad", "pvp", "anvil", true, false,
                "Te avisa cuando tu armadura u objeto se va a romper").fresh()
                .slider("pct", "Avisar con menos de", 5f, 50f, 5f, 15f, "%")
                .bool("pulse", "Parpadear", true)
                .bool("sound", "Incluir lo de la mano", true));
        add(new Mod("target", "Objetivo", "pvp", "player_head", true, false,
                "Vida y nombre del jugador o mob que golpeaste").fresh()
                .slider("time", "Mostrar por", 1f, 10f, 0.5f, 4f, " s")
                .bool("bar", "Barra de vida", true)
                .choice("style", "Estilo", 0, "Tarjeta", "Compacto"));
        add(new Mod("mouse", "Movimiento del ratón", "pvp", "tripwire_hook", true, false,
                "Un punto que sigue cómo mueves el ratón (como Lunar)").fresh()
                .slider("size", "Tamaño", 20f, 60f, 2f, 34f, " px")
                .slider("trail", "Estela", 0f, 20f, 1f, 8f, "")
                .choice("color", "Color", 1, "Blanco", "Tema", "Arcoíris"));
        add(new Mod("presence", "Estado de juego", "util", "name_tag", false, true,
                "Título de ventana \"OGHaven Client\" y estado para Discord")
                .bool("title", "Cambiar título de la ventana", true)
                .text("text", "Texto del título", "OGHaven Client")
                .bool("server", "Mostrar servidor", true)
                .info("OGHaven Launcher lee este estado y lo muestra en Discord si lo activas en Ajustes."));

        // ---------------- Música y letra ----------------
        add(new Mod("music", "Música y letra", "music", "jukebox", true, true,
                "La letra sincronizada de lo que suena")
                .action("Opciones de la letra", "ABRIR", () -> OGHavenHud.openMusic())
                .bool("pulse", "La letra late con el ritmo", false));
        add(new Mod("topbar", "Barra de letra", "music", "music_disc_cat", true, true,
                "Arriba, con la palabra resaltada")
                .sec("Ecualizador")
                .bool("eq", "Mostrar ecualizador", true)
                .slider("bars", "Barras", 3f, 10f, 1f, 4f, "")
                .choice("eqColor", "Color", 0, Beat.COLOR_MODES)
                .choice("eqStyle", "Estilo", 0, Beat.STYLES)
                .sec("Barra")
                .bool("cover", "Mostrar portada", true)
                .choice("hl", "Resaltado", 0, "Tema", "Arcoíris", "Blanco")
                .slider("maxw", "Ancho máximo", 80f, 320f, 10f, 210f, "")
                .slider("opacity", "Opacidad del fondo", 0.2f, 1f, 0.05f, 0.94f, ""));
        add(new Mod("visualizer", "Visualizador", "music", "note_block", true, false,
                "Barras que bailan al ritmo de tu música").fresh()
                .slider("bars", "Barras", 6f, 48f, 1f, 20f, "")
                .slider("height", "Altura", 8f, 80f, 2f, 28f, "")
                .slider("barw", "Ancho de barra", 1f, 6f, 1f, 2f, "")
                .slider("gap", "Separación", 0f, 4f, 1f, 1f, "")
                .choice("style", "Estilo", 0, Beat.STYLES)
                .choice("color", "Color", 2, Beat.COLOR_MODES)
                .slider("opacity", "Opacidad", 0.2f, 1f, 0.05f, 1f, "")
                .bool("bg", "Fondo", false)
                .info("Se mueve con el audio real si abres el juego con OGHaven Launcher."));
        add(new Mod("video", "Reproductor de video", "music", "item_frame", true, false,
                "Lo que ves en YouTube, en una esquina").fresh()
                .slider("width", "Ancho", 80f, 360f, 10f, 160f, "")
                .slider("opacity", "Opacidad", 0.3f, 1f, 0.05f, 1f, "")
                .choice("border", "Borde", 1, "Ninguno", "Blanco", "Tema", "Arcoíris")
                .bool("shadow", "Sombra", true)
                .bool("title", "Mostrar título", true)
                .info("Pon el video en \"Imagen en imagen\" (clic derecho dos veces en el video).")
                .info("El sonido sale del navegador. Ajustes en OGHaven Launcher → Ajustes."));

        // ---------------- Acción / Visual ----------------
        add(new Mod("zoom", "Zoom", "util", "spyglass", false, true,
                "Mantén C para acercar")
                .slider("level", "Acercamiento", 2f, 10f, 0.5f, 4f, "x")
                .bool("smooth", "Entrada suave", true)
                .bool("cinematic", "Cámara cinemática", false)
                .info("Tecla: Opciones → Controles → OGHaven → Zoom (C)."));
        add(new Mod("fullbright", "Brillo", "visual", "glowstone_dust", false, false,
                "Ver en la oscuridad (fullbright)")
                .slider("gamma", "Intensidad", 1f, 15f, 1f, 10f, "x"));
        add(new Mod("togglesprint", "Toggle sprint", "pvp", "sugar", false, false,
                "Toca correr una vez y te quedas corriendo"));
        add(new Mod("togglesneak", "Toggle sneak", "pvp", "leather_boots", false, false,
                "Toca agacharte una vez y te quedas agachado").fresh());

        add(new Mod("crosshair", "Mira personalizada", "visual", "target", false, false,
                "Forma, tamaño y color de la mira").fresh()
                .choice("style", "Forma", 0, "Cruz", "Punto", "Círculo", "Cruz + punto", "T", "Cuadro")
                .slider("size", "Tamaño", 1f, 10f, 1f, 4f, "")
                .slider("gap", "Separación", 0f, 6f, 1f, 2f, "")
                .slider("thick", "Grosor", 1f, 3f, 1f, 1f, "")
                .choice("color", "Color", 0, "Blanco", "Tema", "Rojo", "Verde", "Cian", "Amarillo", "Rosa")
                .bool("outline", "Contorno negro", true)
                .bool("third", "Mostrar en tercera persona", false));
        add(new Mod("scoreboard", "Marcador", "visual", "oak_sign", false, false,
                "Ocultar o cambiar el tamaño del marcador").fresh()
                .bool("hide", "Ocultar", false)
                .slider("scale", "Tamaño", 0.5f, 1.5f, 0.05f, 1f, "x"));
        add(new Mod("bossbar", "Barra de jefe", "visual", "dragon_head", false, false,
                "Ocultar o cambiar el tamaño").fresh()
                .bool("hide", "Ocultar", false)
                .slider("scale", "Tamaño", 0.5f, 1.5f, 0.05f, 1f, "x"));
        add(new Mod("lowhp", "Aviso de vida baja", "pvp", "red_dye", false, false,
                "Bordes rojos cuando te queda poca vida").fresh()
                .slider("hearts", "Con menos de", 1f, 10f, 0.5f, 4f, " ♥")
                .slider("strength", "Intensidad", 0.2f, 1f, 0.1f, 0.6f, ""));
        add(new Mod("timechanger", "Cambiar hora", "visual", "daylight_detector", false, false,
                "Solo para ti: el servidor no cambia").fresh()
                .choice("time", "Hora", 1, "Amanecer", "Día", "Atardecer", "Noche", "Medianoche"));
        add(new Mod("weather", "Clima", "visual", "water_bucket", false, false,
                "Solo para ti: quita o pone la lluvia").fresh()
                .choice("mode", "Clima", 0, "Despejado", "Lluvia", "Tormenta"));
        add(new Mod("waypoints", "Puntos de ruta", "util", "lodestone", false, false,
                "Marca lugares y velos a través de las paredes").fresh()
                .bool("distance", "Mostrar distancia", true)
                .slider("max", "Distancia máxima", 50f, 5000f, 50f, 1000f, " bl")
                .action("Borrar todos los de este mundo", "BORRAR", () -> Feats.clearWaypoints())
                .info("Teclas: B agrega un punto donde estás · N borra el más cercano."));
        add(new Mod("autotext", "Texto rápido", "util", "writable_book", false, false,
                "Manda mensajes o comandos con una tecla").fresh()
                .text("t1", "Tecla 1", "gg")
                .text("t2", "Tecla 2", "/spawn")
                .text("t3", "Tecla 3", "gl hf")
                .info("Asigna las teclas en Opciones → Controles → OGHaven."));

        // ---------------- ESTILO DEL HUD ----------------
        add(new Mod("hudstyle", "Estilo del HUD", "visual", "paintbrush", false, true,
                "Colores, fondo, sombra y tamaño de todo el HUD")
                .sec("Colores")
                .choice("text", "Color del texto", 0, PALETTE_NAMES).bind(
                        () -> nearest(OGHavenHud.textColor),
                        v -> OGHavenHud.textColor = PALETTE[(int) v])
                .choice("accent", "Color de acento", 1, PALETTE_NAMES).bind(
                        () -> nearest(OGHavenHud.accentColor),
                        v -> OGHavenHud.accentColor = PALETTE[(int) v])
                .slider("rainbow", "Velocidad del arcoíris", 0.2f, 3f, 0.1f, 1f, "x").bind(
                        () -> OGHavenHud.rainbowSpeed,
                        v -> OGHavenHud.rainbowSpeed = ((Number) v).floatValue())
                .sec("Fondo")
                .bool("bg", "Fondo detrás del texto", true).bind(
                        () -> OGHavenHud.background,
                        v -> OGHavenHud.background = (Boolean) v)
                .slider("bgop", "Opacidad del fondo", 0f, 100f, 5f, 45f, "%").bind(
                        () -> (float) OGHavenHud.bgOpacityPct,
                        v -> {
                            // The slider value is rounded to a whole percent before bgColor is
                            // derived from it.
                            OGHavenHud.bgOpacityPct = Math.round(((Number) v).floatValue());
                            // The percent is turned into an alpha byte over black with integer
                            // maths: 45 gives 45 * 255 / 100 = 114, so bgColor becomes 0x72000000.
                            OGHavenHud.bgColor = (OGHavenHud.bgOpacityPct * 255 / 100) << 24;
                        })
                .bool("rounded", "Fondo redondeado", false).bind(
                        () -> OGHavenHud.roundedBg,
                        v -> OGHavenHud.roundedBg = (Boolean) v)
                .bool("shadow", "Sombra del texto", true).bind(
                        () -> OGHavenHud.shadow,
                        v -> OGHavenHud.shadow = (Boolean) v)
                .sec("General")
                .slider("scale", "Tamaño de todo el HUD", 0.5f, 2.5f, 0.05f, 1f, "x").bind(
                        () -> OGHavenHud.scale,
                        v -> OGHavenHud.scale = ((Number) v).floatValue())
                .bool("lite", "Modo ligero (más FPS)", false).bind(
                        () -> OGHavenHud.lite,
                        v -> OGHavenHud.lite = (Boolean) v));

        // ---------------- Opciones por módulo ----------------
        // Cada módulo HUD (menos "music") recibe su tamaño y, si muestra
        // texto, sus opciones de estilo.
        for (Mod m : ALL) {
            // This loop runs after every add() above, so each HUD module gets its "scale" (and
            // style) options appended after its own. A module added after this loop would not get
            // them.
            if (!m.hud || m.id.equals("music")) continue;
            m.sec("Tamaño").slider("scale", "Tamaño", 0.5f, 2f, 0.05f, 1f, "x");
            if (TEXT_HUD.contains(m.id)) {
                m.sec("Estilo")
                        .choice("color", "Color del texto", 0, STYLE_COLORS)
                        .choice("accent", "Color del nombre", 0, STYLE_COLORS)
                        .choice("bg", "Fondo", 0, "Global", "Con fondo", "Sin fondo")
                        .bool("rounded", "Fondo redondeado", false);
            }
        }
    }
}
