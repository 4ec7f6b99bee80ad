/*
 * Registers every client module, with its typed options grouped into sections, and routes reads
 * and writes of those options either to a per-module value map or to fields bound through
 * getter/setter pairs. It also tracks which modules are on (HUD modules in OGHavenHud.on, the rest
 * in ON, toggle sprint in its own field), tracks favorites, and turns all of this into and out of
 * JSON. Profiles are copies of the live config file in a sibling folder. Switching profiles
 * depends on a fixed order: save the live file, copy it into the current profile's file, copy the
 * target file back, reload. The static initializer must finish before any lookup, because BY_ID
 * and the default on-set are filled there.
 */
package mx.zalletra.oghavenhud;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * El registro de todos los módulos del cliente: sus opciones, los valores
 * guardados, qué está encendido y los perfiles. Las opciones se agrupan en
 * apartados con sec().
 */
final class Modules {

    /**
     * Not instantiable; all registry state is static and shared by every caller.
     */
    private Modules() {}

    /**
     * Option type codes stored in Opt.type. load() only parses the first four; ACTION and INFO
     * rows have no case there, so they never hold a stored value.
     */
    static final int BOOL = 0, SLIDER = 1, CHOICE = 2, TEXT = 3, ACTION = 4, INFO = 5;

    /**
     * One settings row. Its section is copied from the owning Mod's current section at
     * construction, so later sec() calls do not move it.
     */
    static final class Opt {
        final String key, label, section;
        final int type;
        /**
         * min, max and step are filled only by slider(). choices is used by CHOICE rows for the
         * option names and by ACTION rows for the single button label.
         */
        float min, max, step;
        String[] choices;
        /**
         * The boxed type of def follows the builder: Boolean for bool, Float for slider, Integer
         * (a choice index) for choice, String for text, and null for action and info rows.
         */
        Object def;        // valor por defecto; reset() lo aplica a las opciones vinculadas
        String suffix = "";
        Runnable action;
        /**
         * Both stay null unless bind() is called; when set, get() and set() use them and skip VAL
         * completely.
         */
        java.util.function.Supplier<Object> getter;
        java.util.function.Consumer<Object> setter;
        Opt(String s, String k, String l, int t) { section = s; key = k; label = l; type = t; }
    }

    /**
     * A registered module. hud decides which on/off set on() and toggle() use, and defOn only
     * seeds ON for non-HUD modules.
     */
    static final class Mod {
        final String id, name, cat, icon, desc;
        final boolean hud, defOn;
        boolean isNew;
        /**
         * Section cursor that each builder copies into the new Opt. Options added before any sec()
         * call land in "General"; after the final loop in the static block, a HUD module's cursor
         * is left at "Tamaño" or "Estilo".
         */
        String section = "General";
        /**
         * Options keep insertion order, and opt() returns the first one whose key matches, so a
         * repeated key hides the later option.
         */
        final java.util.List<Opt> opts = new ArrayList<>();
        Mod(String id, String name, String cat, String icon, boolean hud, boolean defOn, String desc) {
            this.id = id; this.name = name; this.cat = cat; this.icon = icon;
            this.hud = hud; this.defOn = defOn; this.desc = desc;
        }
        /** Las opciones que agregues a continuación caen en este apartado. */
        Mod sec(String name) { section = name; return this; }
        /**
         * Each builder appends one Opt and returns this so calls can be chained; def is autoboxed
         * to Boolean here.
         */
        Mod bool(String k, String l, boolean def) { Opt o = new Opt(section, k, l, BOOL); o.def = def; opts.add(o); return this; }
        /**
         * def is boxed as Float, the same type load() stores through getAsFloat, so f() reads
         * defaults and loaded values the same way.
         */
        Mod slider(String k, String l, float min, float max, float step, float def, String suffix) {
            Opt o = new Opt(section, k, l, SLIDER); o.min = min; o.max = max; o.step = step;
            o.def = def; o.suffix = suffix; opts.add(o); return this;
        }
        /**
         * def is the index into choices; the varargs parameter also takes a ready array such as
         * PALETTE_NAMES or STYLE_COLORS.
         */
        Mod choice(String k, String l, int def, String... choices) {
            Opt o = new Opt(section, k, l, CHOICE); o.choices = choices; o.def = def; opts.add(o); return this;
        }
        Mod text(String k, String l, String def) { Opt o = new Opt(section, k, l, TEXT); o.def = def; opts.add(o); return this; }
        /** Un botón que hace algo (no guarda valor). */
        Mod action(String k, String buttonLabel, Runnable run) {
            // The key gets a "_" prefix while k becomes the label and buttonLabel goes into
            // choices[0]; for example action("Ver capturas", "ABRIR", …) gives key "_Ver capturas"
            // and the button text "ABRIR".
            Opt o = new Opt(section, "_" + k, k, ACTION); o.choices = new String[]{buttonLabel}; o.action = run;
            opts.add(o); return this;
        }
        /** Una línea de ayuda (no guarda valor). */
        Mod info(String text) {
            // The key comes from the current option count, so several info lines stay distinct: in
            // "video" the two lines added after five options get "_i5" and "_i6".
            Opt o = new Opt(section, "_i" + opts.size(), text, INFO); opts.add(o); return this;
        }
        /**
         * Only sets the isNew flag; it adds no option, so it can go anywhere in the chain.
         */
        Mod fresh() { isNew = true; return this; }
        /**
         * Conecta la última opción a un valor EXISTENTE (getter/setter) en vez de
         * guardarla aparte en VAL.
         */
        Mod bind(java.util.function.Supplier<Object> getter, java.util.function.Consumer<Object> setter) {
            // Always targets the last option added, so bind() must come right after the builder it
            // belongs to; on a module with no options, get(-1) throws IndexOutOfBoundsException.
            Opt o = opts.get(opts.size() - 1);
            o.getter = getter;
            o.setter = setter;
            return this;
        }
    }

    // ---- Categorías (orden que se ve en el panel). "Todos" siempre va primero.
    static final String[][] CATS = {
        {"all", "Todos"}, {"hud", "HUD"}, {"pvp", "PvP"}, {"util", "Utilidad"},
        {"visual", "Visual"}, {"chat", "Chat"}, {"multi", "Multijugador"},
        {"music", "Música y video"},
    };

    // ---- Color del HUD: paleta de 10 colores fijos ----
    static final int[] PALETTE = {
        0xFFFFFFFF, 0xFFFF8A1F, 0xFFFFE8C2, 0xFFBBBBBB, 0xFF36C6FF, 0xFFFF3D6E,
        0xFF20D98A, 0xFFFFC21F, 0xFFB14BFF, 0xFFFF6FD0,
    };
    // Mismo orden que PALETTE: Blanco, Naranja, Crema, Gris, Cian, Rojo, Verde, Amarillo, Morado, Rosa.
    static final String[] PALETTE_NAMES = {"Blanco", "Naranja", "Crema", "Gris", "Cian", "Rojo", "Verde", "Amarillo", "Morado", "Rosa"};

    /**
     * Opciones de color de los módulos de texto del HUD: "Global", "Tema",
     * "Arcoíris" y luego los colores de la paleta. TEXT_HUD son los ids que
     * reciben estas opciones de estilo.
     */
    static final String[] STYLE_COLORS = {"Global", "Tema", "Arcoíris", "Blanco", "Naranja", "Crema", "Gris", "Cian", "Rojo", "Verde", "Amarillo", "Morado", "Rosa"};
    /**
     * Ids of the HUD modules that get the per-module "Estilo" options in the loop at the end of
     * the static block.
     */
    static final java.util.Set<String> TEXT_HUD = new java.util.HashSet<>(Arrays.asList(
        "fps", "cps", "coords", "direction", "ping", "speed", "clock", "memory", "sprint",
        "potions", "items", "combo", "reach", "saturation", "server", "packs", "playtime",
        "stopwatch", "daycount", "keystrokes", "durability", "target"));

    /** Color de una opción de estilo: 0 = global (blanco), 1 = tema, 2 = arcoíris, luego la paleta. */
    static int styleColor(String modId, String optKey, int fallback) {
        // i() returns the stored choice index, or the option default, or 0 when nothing is found,
        // so a missing option reads as "Global".
        int c = i(modId, optKey);
        // Index 0 ("Global") and any negative value give opaque white.
        if (c <= 0) return 0xFFFFFFFF;              // Blanco
        // Index 1 ("Tema") takes the highlight colour of the theme named by OGHavenHud.theme.
        if (c == 1) return Theme.get(OGHavenHud.theme).highlight;
        if (c == 2) {                               // Arcoíris
            // The hue advances by one full turn every 4000 / rainbowSpeed ms, and fallback * 0.07
            // shifts the phase per caller. Example: speed 1 and 1000 ms into the cycle give 0.25;
            // a fallback of 2 adds 0.14, so the hue is 0.39. OR-ing in 0xFF000000 forces full
            // alpha on the result of Theme.hsv.
            return 0xFF000000 | Theme.hsv((float) (((System.currentTimeMillis() / (4000.0 / OGHavenHud.rainbowSpeed)) + fallback * 0.07) % 1.0), 0.6f, 1.0f);
        }
        // Index 3 maps to PALETTE[0], so STYLE_COLORS entries 3..12 line up with PALETTE 0..9.
        // Larger indices are clamped, so 20 still gives PALETTE[9].
        return PALETTE[Math.min(PALETTE.length - 1, c - 3)];
    }

    /** Índice de la paleta con el mismo RGB que el color dado (0 si ninguno coincide). */
    static int nearest(int argb) {
        // Compares only the low 24 RGB bits, so the alpha is ignored; the first match wins.
        for (int i = 0; i < PALETTE.length; i++) {
            if ((PALETTE[i] & 0xFFFFFF) == (argb & 0xFFFFFF)) return i;
        }
        // With no match the result is 0, which the bound colour choices show as the first palette
        // entry.
        return 0;
    }

    /**
     * ALL keeps registration order for iteration in the static loop, load() and save(). BY_ID maps
     * each id to its module for lookups, and as a LinkedHashMap it keeps that same order.
     */
    static final java.util.List<Mod> ALL = new ArrayList<>();
    static final java.util.Map<String, Mod> BY_ID = new LinkedHashMap<>();
    /**
     * Per-module maps of stored option values, keyed by option key. Bound options never land here
     * through set(), so save() writes only unbound ones.
     */
    static final java.util.Map<String, Map<String, Object>> VAL = new HashMap<>();
    /**
     * Favorite module ids; this class only fills them from JSON and writes them back.
     */
    static final java.util.Set<String> FAV = new java.util.HashSet<>();
    // on/off de los módulos que NO son del HUD de esquina (zoom, fullbright, totem…)
    static final java.util.Set<String> ON = new java.util.HashSet<>();
    /**
     * Active profile name; it is also the file name stem under profilesDir() used by stash() and
     * nextProfile().
     */
    static String profile = "default";

    /**
     * Registers in both collections. A non-HUD module with defOn starts in ON; HUD modules keep
     * their on-state in OGHavenHud.on, which add() does not touch.
     */
    static Mod add(Mod m) { ALL.add(m); BY_ID.put(m.id, m); if (!m.hud && m.defOn) ON.add(m.id); return m; }

    static {
        // ============================ HUD (overlay) ============================
        add(new Mod("fps", "FPS", "hud", "redstone_torch", true, true, "Cuadros por segundo"));
        add(new Mod("cps", "CPS", "pvp", "stone_button", true, true, "Clics por segundo"));
        add(new Mod("keystrokes", "Keystrokes", "pvp", "lever", true, true, "Teclas WASD, clics y espacio"));
        add(new Mod("armor", "Estado de armadura", "pvp", "diamond_chestplate", true, true, "Durabilidad de tu armadura y del arma"));
        // The default choice index 0 selects the first entry, "0" decimals.
        add(new Mod("coords", "Coordenadas", "hud", "compass", true, false, "X, Y, Z")
            .choice("decimals", "Decimales", 0, "0", "1", "2"));
        add(new Mod("direction", "Dirección", "hud", "recovery_compass", true, false, "Hacia dónde miras"));
        add(new Mod("ping", "Ping", "pvp", "comparator", true, true, "Tu latencia con el servidor"));
        add(new Mod("speed", "Velocidad", "hud", "feather", true, false, "Bloques por segundo"));
        add(new Mod("clock", "Reloj", "hud", "clock", true, false, "La hora de tu PC")
            .bool("h24", "Formato 24 horas", true)
            .bool("secs", "Mostrar segundos", false));
        add(new Mod("memory", "Recursos del sistema", "hud", "hopper", true, false, "Memoria usada por el juego"));
        add(new Mod("sprint", "Estado de sprint", "pvp", "sugar", true, false, "Si estás corriendo o caminando"));
        // fresh() sits before the option builders; it only flags the module and does not change
        // the section.
        add(new Mod("potions", "Efectos de pociones", "pvp", "potion", true, false, "Tus efectos y cuánto les queda").fresh()
            .bool("names", "Mostrar nombres", true)
            .bool("hideVanilla", "Ocultar los íconos normales", false));
        // The sec() calls split the options: the ten counters go under "Qué contar" and hideZero
        // goes under "Estilo".
        add(new Mod("items", "Contador de items", "pvp", "totem_of_undying", true, false, "Tótems, cristales, obsidiana… en tu inventario").fresh()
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
        // Slider from 1 to 5 in steps of 0.5 with default 2.5; the " s" suffix is display text
        // only.
        add(new Mod("combo", "Combos", "pvp", "diamond_sword", true, false, "Golpes seguidos sin que te peguen").fresh()
            .slider("reset", "Reiniciar después de", 1f, 5f, 0.5f, 2.5f, " s"));
        add(new Mod("reach", "Alcance", "pvp", "bow", true, false, "Distancia de tu último golpe").fresh()
            .choice("decimals", "Decimales", 2, "0", "1", "2"));
        add(new Mod("saturation", "Saturación", "hud", "cooked_chicken", true, false, "Comida y saturación").fresh()
            .bool("food", "Mostrar también la comida", true));
        add(new Mod("server", "Dirección del servidor", "hud", "name_tag", true, false, "En qué servidor estás").fresh());
        add(new Mod("packs", "Paquetes de texturas", "visual", "painting", true, false, "Qué paquetes tienes puestos").fresh());
        add(new Mod("playtime", "Tiempo jugado", "hud", "experience_bottle", true, false, "Tiempo desde que entraste").fresh());
        // The info row adds a help line with a generated "_i0" key; load() and save() never touch
        // it.
        add(new Mod("stopwatch", "Cronómetro", "util", "clock", true, false, "Inicia y detén con una tecla").fresh()
            .info("Tecla: Opciones → Controles → OGHaven → Cronómetro."));
        add(new Mod("daycount", "Contador de días", "hud", "sunflower", true, false, "Días del mundo").fresh());
        add(new Mod("fpsgraph", "Gráfica de FPS", "hud", "observer", true, false, "Cómo se mueven tus FPS en los últimos segundos").fresh()
            .slider("width", "Ancho", 60f, 200f, 10f, 100f, " px")
            .bool("label", "Mostrar FPS mínimo y promedio", true)
            .choice("color", "Color", 0, "Verde a rojo", "Tema", "Blanco"));
        add(new Mod("durability", "Aviso de durabilidad", "pvp", "anvil", true, false, "Te avisa cuando tu armadura u objeto se va a romper").fresh()
            .slider("pct", "Avisar con menos de", 5f, 50f, 5f, 15f, "%")
            .bool("pulse", "Parpadear", true)
            .bool("sound", "Incluir lo de la mano", true));
        add(new Mod("target", "Objetivo", "pvp", "player_head", true, false, "Vida y nombre del jugador o mob que golpeaste").fresh()
            .slider("time", "Mostrar por", 1f, 10f, 0.5f, 4f, " s")
            .bool("bar", "Barra de vida", true)
            .choice("style", "Estilo", 0, "Tarjeta", "Compacto"));
        add(new Mod("mouse", "Movimiento del ratón", "pvp", "tripwire_hook", true, false,
            "Un punto que sigue cómo mueves el ratón (como Lunar)").fresh()
            .slider("size", "Tamaño", 20f, 60f, 2f, 34f, " px")
            .slider("trail", "Estela", 0f, 20f, 1f, 8f, "")
            .choice("color", "Color", 1, "Blanco", "Tema", "Arcoíris"));
        // Non-HUD with defOn true, so add() puts "presence" in ON from the start.
        add(new Mod("presence", "Estado de juego", "util", "name_tag", false, true,
            "Título de ventana \"OGHaven Client\" y estado para Discord")
            .bool("title", "Cambiar título de la ventana", true)
            .text("text", "Texto del título", "OGHaven Client")
            .bool("server", "Mostrar servidor", true)
            .info("OGHaven Launcher lee este estado y lo muestra en Discord si lo activas en Ajustes."));
        // HUD module that the final loop skips by id, so it never gets a "scale" option; its
        // action row's key is "_Opciones de la letra".
        add(new Mod("music", "Música y letra", "music", "jukebox", true, true,
            "La letra sincronizada de lo que suena")
            .action("Opciones de la letra", "ABRIR", OGHavenHud::openMusic)
            .bool("pulse", "La letra late con el ritmo", false)
            .bool("shaders2d", "Con shaders, la letra del cielo va en la pantalla (nítida)", true));
        // Beat.COLOR_MODES and Beat.STYLES are passed as the choice arrays through varargs, so the
        // defaults 0 are indices into those arrays.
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
        // Choice default 2 selects the third entry of Beat.COLOR_MODES.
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

        // ============================ Utilidad ============================
        add(new Mod("zoom", "Zoom", "util", "spyglass", false, true, "Mantén C para acercar")
            .slider("level", "Acercamiento", 2f, 30f, 0.5f, 4f, "x")
            .bool("smooth", "Entrada suave", true)
            .bool("cinematic", "Cámara cinemática", false)
            .bool("scroll", "La rueda acerca o aleja mientras haces zoom", true)
            .info("Tecla: Opciones → Controles → OGHaven → Zoom (C)."));
        // Non-HUD and defOn false, so it starts off until toggled or loaded from JSON.
        add(new Mod("fullbright", "Brillo", "visual", "glowstone_dust", false, false, "Ver en la oscuridad (fullbright)")
            .slider("gamma", "Intensidad", 1f, 15f, 1f, 10f, "x"));

        add(new Mod("cosmetics", "Cosméticos", "visual", "armor_stand", false, true,
            "Alas, halos, mascotas y auras de cosmeticos.example").fresh()
            .bool("self", "Ver los tuyos en tercera persona", true)
            .bool("particles", "Partículas", true)
            .slider("distance", "Distancia", 8f, 64f, 4f, 40f, " bloques")
            .info("Póntelos en cosmeticos.example → Tienda. Los demás jugadores con OGHaven también los ven."));
        add(new Mod("invscale", "Escala del inventario", "visual", "chest", false, false,
            "Inventarios y cofres a otro tamaño, sin cambiar el HUD").fresh()
            .slider("scale", "Tamaño", 1f, 6f, 1f, 3f, "x")
            .choice("which", "Aplicar a", 0, "Inventario y cofres", "Solo tu inventario")
            .info("El HUD, el chat y los menús se quedan con tu Escala de interfaz normal."));
        // on() and toggle() read and write OGHavenHud.toggleSprintEnabled for this id instead of
        // ON, and load() and save() skip its "on" flag.
        add(new Mod("togglesprint", "Toggle sprint", "pvp", "sugar", false, false, "Toca correr una vez y te quedas corriendo"));
        add(new Mod("togglesneak", "Toggle sneak", "pvp", "leather_boots", false, false, "Toca agacharte una vez y te quedas agachado").fresh());
        add(new Mod("crosshair", "Mira personalizada", "visual", "target", false, false, "Forma, tamaño y color de la mira").fresh()
            .choice("style", "Forma", 0, "Cruz", "Punto", "Círculo", "Cruz + punto", "T", "Cuadro")
            .slider("size", "Tamaño", 1f, 10f, 1f, 4f, "")
            .slider("gap", "Separación", 0f, 6f, 1f, 2f, "")
            .slider("thick", "Grosor", 1f, 3f, 1f, 1f, "")
            .choice("color", "Color", 0, "Blanco", "Tema", "Rojo", "Verde", "Cian", "Amarillo", "Rosa")
            .bool("outline", "Contorno negro", true)
            .bool("third", "Mostrar en tercera persona", false));
        add(new Mod("ownname", "Tu propio nombre", "visual", "name_tag", false, false, "Ver tu nombre sobre tu cabeza en segunda y tercera persona").fresh()
            .choice("which", "Mostrar en", 0, "2da y 3ra persona", "Solo 3ra (de espaldas)", "Solo 2da (de frente)")
            .info("Cambia de cámara con F5. Solo lo ves tú."));
        add(new Mod("totem", "Ocultar tótem de la mano izquierda", "pvp", "totem_of_undying", false, false, "Pantalla limpia: el tótem sigue ahí, solo no se dibuja").fresh());
        add(new Mod("staticfov", "FOV fijo", "visual", "spyglass", false, false, "Tu FOV no cambia al correr, con velocidad o con el arco").fresh()
            .info("Al apagarlo vuelve tu ajuste de \"Efectos de FOV\"."));
        add(new Mod("confirmquit", "Confirmar al desconectar", "util", "barrier", false, false, "Pregunta antes de salir del servidor").fresh());
        // The action row stores no value; its lambda only runs when invoked.
        add(new Mod("panorama", "Captura panorámica", "util", "filled_map", false, false, "Una foto de 360° como el fondo del menú").fresh()
            .action("Tomar una ahora", "TOMAR", () -> {
                // Runs before the counter is set, so the method_1507(null) call happens first
                // whenever the action fires.
                net.minecraft.class_310.method_1551().method_1507(null);
                // Feats.panoramaIn is set to 3 here; what reads that counter is in Feats.
                Feats.panoramaIn = 3;
            })
            .info("Asigna una tecla en Opciones → Controles → OGHaven → Captura panorámica.")
            .info("Se guarda en .minecraft/screenshots."));

        // ============================== Chat ==============================
        add(new Mod("chattime", "Hora en el chat", "chat", "clock", false, false, "Cada mensaje con la hora a la que llegó").fresh()
            .choice("format", "Formato", 0, "14:05", "14:05:32"));
        add(new Mod("chatfilter", "Filtros de chat", "chat", "hopper", false, false,
            "Resalta las palabras que te importan y esconde las que no").fresh()
            .text("highlight", "Resaltar (separa con comas)", "")
            .bool("myname", "Resaltar cuando te nombran", true)
            .bool("sound", "Sonar al resaltar", true)
            .text("hide", "Esconder mensajes con (separa con comas)", ""));
        add(new Mod("antispam", "Anti-spam", "chat", "sponge", false, false, "El mismo mensaje repetido seguido solo aparece una vez").fresh());
        add(new Mod("chatpeek", "Ver el chat sin abrirlo", "chat", "spyglass", false, false, "Mantén Z para ver todo el chat sin dejar de moverte").fresh()
            .info("Tecla: Opciones → Controles → OGHaven → Ver el chat."));
        add(new Mod("symbols", "Símbolos en el chat", "chat", "writable_book", false, true,
            "Un botón ☺ en el chat con ★ ❤ ♪ ✔ ➜ y más; los que usas quedan primero").fresh());
        add(new Mod("commander", "Comandos propios", "chat", "command_block", false, false,
            "Tus atajos: escribe /gg y se mandan varios comandos").fresh()
            .text("c1", "Atajo 1", "gg = gg wp")
            .text("c2", "Atajo 2", "l = /lobby")
            .text("c3", "Atajo 3", "")
            .text("c4", "Atajo 4", "")
            .text("c5", "Atajo 5", "")
            .info("Formato: nombre = comando; otro comando. {1} {2}… son lo que escribes después; {todo} es todo.")
            .info("Ejemplo: p = /party invite {1}; /party warp  →  /p Pepe_Mc"));
        add(new Mod("songshare", "Compartir canción", "chat", "music_disc_13", false, false,
            "Una tecla manda al chat lo que estás escuchando").fresh()
            .text("format", "Mensaje", "♪ Escuchando: {cancion} — {artista}")
            .info("Asigna la tecla en Opciones → Controles → OGHaven → Compartir canción."));

        // ======================= Multijugador / social =======================
        add(new Mod("bubbles", "Burbujas de chat", "multi", "paper", false, false, "Lo que escribe cada jugador aparece sobre su cabeza").fresh()
            .slider("time", "Cuánto dura", 3f, 15f, 1f, 6f, " s"));
        add(new Mod("tabping", "Ping en números (Tab)", "multi", "compass", false, true,
            "La lista de jugadores muestra el ping exacto con color").fresh());
        add(new Mod("playermenu", "Menú de jugador", "multi", "player_head", false, true,
            "Mira a alguien y pulsa G: copiar nombre, mensaje, agregar amigo, perfil…").fresh()
            .info("Sin nadie en la mira, la tecla muestra a todos los del servidor."));
        add(new Mod("streamer", "Modo streamer", "multi", "ender_eye", false, false,
            "Esconde el servidor y tus coordenadas del HUD").fresh()
            .bool("direction", "Esconder también la dirección", false)
            .info("Apaga también \"Mostrar servidor\" en Estado de juego para que no salga en Discord."));
        add(new Mod("quickjoin", "Entrar directo a un modo", "multi", "nether_star", false, true,
            "Desde el launcher: entra al servidor y te manda a BedWars, SkyWars…").fresh()
            .info("Elige el modo en OGHaven Launcher → Servidores. Al entrar se manda el comando solo."));
        add(new Mod("afkcam", "Cámara AFK", "visual", "ender_pearl", false, false,
            "Si te quedas quieto, la cámara gira despacio a tu alrededor").fresh()
            .slider("minutes", "Empieza después de", 0.5f, 10f, 0.5f, 2f, " min")
            .slider("speed", "Velocidad", 0.1f, 2f, 0.1f, 0.4f, ""));
        add(new Mod("wingtip", "Estelas de élitros", "visual", "elytra", false, false,
            "Estelas en las puntas de las alas cuando vuelas rápido").fresh()
            .choice("style", "Estilo", 0, "Nube", "Brillo", "Fuegos artificiales"));
        add(new Mod("hitsound", "Sonidos de golpe", "pvp", "note_block", false, false,
            "Un sonido al pegar y otro al matar").fresh()
            .choice("hit", "Al pegar", 1, "Ninguno", "Ding", "Experiencia", "Cristal", "Yunque", "Nivel")
            .choice("kill", "Al matar", 5, "Ninguno", "Ding", "Experiencia", "Cristal", "Yunque", "Nivel")
            .slider("volume", "Volumen", 0.1f, 1f, 0.05f, 0.6f, ""));
        add(new Mod("combat", "Sensación de combate", "pvp", "iron_sword", false, false,
            "Sin sacudida al recibir daño y más partículas al pegar").fresh()
            .bool("notilt", "Sin sacudida de pantalla al recibir daño", true)
            .slider("particles", "Partículas extra al pegar", 0f, 6f, 1f, 2f, ""));
        add(new Mod("clearwater", "Agua clara", "visual", "water_bucket", false, false,
            "Ves mucho más lejos bajo el agua").fresh()
            .slider("distance", "Distancia", 32f, 192f, 8f, 96f, " bl"));
        add(new Mod("minimap", "Minimapa", "hud", "map", true, false, "Mapa pequeño del lugar, con tu dirección").fresh()
            .slider("size", "Tamaño", 48f, 140f, 4f, 80f, " px")
            .slider("zoom", "Bloques por píxel", 1f, 4f, 1f, 1f, ""));
        // The boolean passed to GalleryScreen is false here and true in "skinchange"; both pass
        // field_1755 of the same instance as the first argument.
        add(new Mod("gallery", "Capturas en el juego", "util", "painting", false, true,
            "Mira, abre o borra tus capturas sin salir").fresh()
            .action("Ver capturas", "ABRIR", () -> net.minecraft.class_310.method_1551().method_1507(
                new GalleryScreen(net.minecraft.class_310.method_1551().field_1755, false))));
        add(new Mod("minigames", "Minijuegos", "util", "cake", false, true,
            "Serpiente, 2048 y buscaminas sin salir del juego").fresh()
            .action("Jugar", "ABRIR", () -> net.minecraft.class_310.method_1551().method_1507(
                new MiniGamesScreen(net.minecraft.class_310.method_1551().field_1755))));
        add(new Mod("skinchange", "Cambiar skin en el juego", "visual", "leather_chestplate", false, true,
            "Tu biblioteca de skins del launcher: elige y se pone").fresh()
            .action("Ver mis skins", "ABRIR", () -> net.minecraft.class_310.method_1551().method_1507(
                new GalleryScreen(net.minecraft.class_310.method_1551().field_1755, true)))
            .action("Capas de la skin", "ABRIR", () -> {
                net.minecraft.class_310 mc = net.minecraft.class_310.method_1551();
                mc.method_1507(new net.minecraft.class_440(mc.field_1755, mc.field_1690));
            }));
        add(new Mod("nameplate", "Vida, ping e insignia", "multi", "golden_apple", false, false,
            "Sobre cada jugador: su vida, su ping y si usa OGHaven").fresh()
            .bool("health", "Vida (con color)", true)
            .bool("ping", "Ping", true)
            .bool("badge", "Insignia ✦OG de OGHaven", true));
        add(new Mod("nowplaying", "Lo que escuchan", "multi", "jukebox", false, true,
            "Debajo del nombre de cada jugador con OGHaven: la canción que está escuchando (Spotify, YouTube Music…)").fresh()
            .bool("self", "También la mía (en 2.ª y 3.ª persona)", true)
            .choice("style", "Estilo", 0, "Tarjeta", "Texto")
            .choice("color", "Color", 0, "Verde música", "Blanco", "Del tema"));
        add(new Mod("freelook", "Vista libre", "visual", "spyglass", false, true,
            "Mantén Alt y mira alrededor sin girar a tu personaje").fresh()
            .choice("mode", "Tecla", 0, "Mantener", "Prender y apagar"));
        add(new Mod("blockoutline", "Marco del bloque", "visual", "glass", false, false,
            "Cambia el color y el grosor del contorno del bloque que miras").fresh()
            .choice("color", "Color", 2, "Blanco", "Negro", "Naranja", "Rosa", "Azul", "Verde", "Morado", "Amarillo")
            .slider("width", "Grosor", 1f, 8f, 0.5f, 2f, "")
            .bool("fill", "Relleno", false)
            .slider("fillAlpha", "Opacidad del relleno", 0.05f, 0.6f, 0.05f, 0.2f, ""));
        add(new Mod("nicknames", "Apodos", "multi", "name_tag", false, false,
            "Ponle otro nombre a tus amigos (solo tú lo ves)").fresh()
            .text("list", "Apodos (Nombre=Apodo, separados por coma)", "")
            .info("Ejemplo: Pepe_Mc=El jefe, Ana_PvP=Ana"));

        // =========================== Vanilla / HUD ============================
        add(new Mod("hand", "Mano personalizada", "visual", "iron_sword", false, false, "Tamaño y posición del objeto en tu mano").fresh()
            .slider("size", "Tamaño", 0.4f, 1.5f, 0.05f, 0.85f, "x")
            .slider("x", "Izquierda / derecha", -40f, 40f, 1f, 0f, "")
            .slider("y", "Abajo / arriba", -40f, 40f, 1f, 0f, "")
            .slider("z", "Lejos / cerca", -40f, 40f, 1f, 0f, ""));
        add(new Mod("lowfire", "Fuego bajo", "pvp", "blaze_powder", false, false, "El fuego en primera persona tapa menos la pantalla").fresh()
            .slider("drop", "Qué tanto baja", 10f, 60f, 5f, 30f, "%"));
        add(new Mod("nopumpkin", "Sin borroso de calabaza", "visual", "carved_pumpkin", false, false, "Quita el efecto de llevar una calabaza en la cabeza").fresh());
        add(new Mod("nobob", "Sin balanceo", "visual", "feather", false, false, "La cámara no se mueve de arriba abajo al caminar").fresh());
        add(new Mod("fog", "Niebla", "visual", "white_wool", false, false, "Niebla más cerca, más lejos o casi nada").fresh()
            .slider("distance", "Distancia", 30f, 300f, 10f, 100f, "%")
            .slider("start", "Dónde empieza", 0f, 100f, 5f, 100f, "%")
            .bool("off", "Casi sin niebla", false));
        add(new Mod("tooltips", "Información en objetos", "util", "book", false, true, "Durabilidad exacta y cantidad al pasar el mouse sobre un objeto").fresh()
            .bool("durability", "Durabilidad", true)
            .bool("count", "Cantidad", true));
        add(new Mod("toolguard", "Proteger herramientas", "util", "diamond_pickaxe", false, false, "No te deja usar una herramienta que está por romperse").fresh()
            .slider("left", "Detener cuando le queden", 1f, 50f, 1f, 5f, " usos"));
        add(new Mod("deathpoint", "Dónde moriste", "util", "skeleton_skull", false, true,
            "Marca un punto de ruta donde moriste para recuperar tus cosas").fresh());
        add(new Mod("lightoverlay", "Luz para monstruos", "util", "torch", false, false,
            "Marca los bloques donde pueden aparecer monstruos").fresh()
            .slider("radius", "Alcance", 4f, 24f, 1f, 12f, " bl")
            .info("Rojo: siempre. Amarillo: solo de noche."));
        add(new Mod("tnttimer", "Contador de TNT", "pvp", "tnt", false, false,
            "Cuánto le falta a la TNT encendida para explotar").fresh());
        add(new Mod("quickcoords", "Copiar coordenadas", "util", "compass", false, false,
            "Una tecla copia tus coordenadas (o las manda al chat)").fresh()
            .bool("send", "Mandarlas al chat en vez de copiarlas", false)
            .info("Asigna la tecla en Opciones → Controles → OGHaven."));
        add(new Mod("chattools", "Herramientas de chat", "chat", "writable_book", false, true,
            "Reemplazos de texto, /limpiar y corregir el 7 en vez de /").fresh()
            .bool("anti7", "Si escribes 7home, se manda /home", true)
            .text("replace", "Reemplazos (gg=GG WP, separados por coma)", "")
            .info("/limpiar borra tu chat (solo en tu pantalla)."));
        add(new Mod("toggletab", "Lista de jugadores fija", "multi", "oak_sign", false, false,
            "Una tecla deja la lista de jugadores (Tab) siempre abierta").fresh());
        // Each pair of actions calls Extras2 with a fixed slot number from 1 to 3, one to save and
        // one to load.
        add(new Mod("keyprofiles", "Perfiles de teclas", "util", "redstone_torch", false, true,
            "Guarda tus teclas y cambia entre PvP, construir, etc.").fresh()
            .action("Guardar en el perfil 1", "GUARDAR", () -> Extras2.saveKeys(1))
            .action("Usar el perfil 1", "USAR", () -> Extras2.loadKeys(1))
            .action("Guardar en el perfil 2", "GUARDAR", () -> Extras2.saveKeys(2))
            .action("Usar el perfil 2", "USAR", () -> Extras2.loadKeys(2))
            .action("Guardar en el perfil 3", "GUARDAR", () -> Extras2.saveKeys(3))
            .action("Usar el perfil 3", "USAR", () -> Extras2.loadKeys(3)));
        add(new Mod("twitch", "Chat de Twitch", "chat", "amethyst_shard", false, false,
            "Los mensajes de un canal de Twitch dentro de tu chat").fresh()
            .text("channel", "Canal", "")
            .info("Solo lee el chat (no necesitas iniciar sesión)."));
        add(new Mod("scoreboard", "Marcador", "visual", "oak_sign", false, false, "Ocultar o cambiar el tamaño del marcador").fresh()
            .bool("hide", "Ocultar", false)
            .slider("scale", "Tamaño", 0.5f, 1.5f, 0.05f, 1f, "x"));
        add(new Mod("bossbar", "Barra de jefe", "visual", "dragon_head", false, false, "Ocultar o cambiar el tamaño").fresh()
            .bool("hide", "Ocultar", false)
            .slider("scale", "Tamaño", 0.5f, 1.5f, 0.05f, 1f, "x"));
        add(new Mod("lowhp", "Aviso de vida baja", "pvp", "red_dye", false, false,
            "Bordes rojos cuando te queda poca vida").fresh()
            .slider("hearts", "Con menos de", 1f, 10f, 0.5f, 4f, " ♥")
            .slider("strength", "Intensidad", 0.2f, 1f, 0.1f, 0.6f, ""));
        add(new Mod("timechanger", "Cambiar hora", "visual", "daylight_detector", false, false,
            "Solo para ti: el servidor no cambia").fresh()
            .choice("time", "Hora", 1, "Amanecer", "Día", "Atardecer", "Noche", "Medianoche", "Hora real (tu reloj)"));
        add(new Mod("weather", "Clima", "visual", "water_bucket", false, false,
            "Solo para ti: quita o pone la lluvia").fresh()
            .choice("mode", "Clima", 0, "Despejado", "Lluvia", "Tormenta", "Como afuera (real)")
            .text("city", "Tu ciudad (para el clima real)", "")
            .info("Clima real: usa open-meteo.com (gratis). Si no pones ciudad, se calcula aproximada por tu internet."));
        // The delete action only calls Feats.clearWaypoints(); the two settings above it are
        // stored in VAL as usual.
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

        // =========================== Global del HUD ============================
        // Colores de la paleta fija, fondo, sombra y escala de todo el HUD; cada opción
        // está vinculada al campo correspondiente de OGHavenHud.
        add(new Mod("hudstyle", "Estilo del HUD", "visual", "paintbrush", false, true,
            "Colores, fondo, sombra y tamaño de todo el HUD")
            .sec("Colores")
            .choice("text", "Color del texto", 0, PALETTE_NAMES)
                .bind(() -> nearest(OGHavenHud.textColor), v -> OGHavenHud.textColor = PALETTE[(int) v])
            .choice("accent", "Color de acento", 1, PALETTE_NAMES)
                .bind(() -> nearest(OGHavenHud.accentColor), v -> OGHavenHud.accentColor = PALETTE[(int) v])
            .slider("rainbow", "Velocidad del arcoíris", 0.2f, 3.0f, 0.1f, 1.0f, "x")
                .bind(() -> OGHavenHud.rainbowSpeed, v -> OGHavenHud.rainbowSpeed = ((Number) v).floatValue())
            .sec("Fondo")
            .bool("bg", "Fondo detrás del texto", true)
                .bind(() -> OGHavenHud.background, v -> OGHavenHud.background = (boolean) v)
            .slider("bgop", "Opacidad del fondo", 0f, 100f, 5f, 45f, "%")
                .bind(() -> (float) OGHavenHud.bgOpacityPct, v -> {
                    // Slider values arrive as Number (Float from load, def Float 45f on reset), so
                    // they are rounded to an integer percentage.
                    OGHavenHud.bgOpacityPct = Math.round(((Number) v).floatValue());
                    // Derives the background alpha from the percentage: 45 gives 45 * 255 / 100 =
                    // 114 under integer division, so bgColor = 114 << 24 = 0x72000000, with RGB
                    // left at zero.
                    OGHavenHud.bgColor = (OGHavenHud.bgOpacityPct * 255 / 100) << 24;
                })
            .bool("rounded", "Fondo redondeado", false)
                .bind(() -> OGHavenHud.roundedBg, v -> OGHavenHud.roundedBg = (boolean) v)
            .bool("shadow", "Sombra del texto", true)
                .bind(() -> OGHavenHud.shadow, v -> OGHavenHud.shadow = (boolean) v)
            .sec("General")
            .slider("scale", "Tamaño de todo el HUD", 0.5f, 2.5f, 0.05f, 1.0f, "x")
                .bind(() -> OGHavenHud.scale, v -> OGHavenHud.scale = ((Number) v).floatValue())
            .bool("lite", "Modo ligero (más FPS)", false)
                .bind(() -> OGHavenHud.lite, v -> OGHavenHud.lite = (boolean) v));

        // ---- Cada módulo del HUD (menos la música): tamaño y, si es de texto, su propio estilo ----
        for (Mod m : ALL) {
            // Only HUD modules get these extras, and "music" is left out; hudstyle is non-HUD, so
            // it is skipped too.
            if (!m.hud || m.id.equals("music")) continue;
            // Every remaining HUD module gets a "Tamaño" section with a 0.5–2.0 "scale" slider
            // that defaults to 1.
            m.sec("Tamaño").slider("scale", "Tamaño", 0.5f, 2.0f, 0.05f, 1f, "x");
            // Modules in TEXT_HUD also get "color" and "accent" choices over STYLE_COLORS, which
            // styleColor() decodes, plus a three-way background choice and a rounded flag.
            if (TEXT_HUD.contains(m.id)) {
                m.sec("Estilo")
                    .choice("color", "Color del texto", 0, STYLE_COLORS)
                    .choice("accent", "Color del nombre", 0, STYLE_COLORS)
                    .choice("bg", "Fondo", 0, "Global", "Con fondo", "Sin fondo")
                    .bool("rounded", "Fondo redondeado", false);
            }
        }
    }

    /**
     * Creates the module's map on first use, so callers always get a non-null map; a read of an
     * unknown id also leaves an empty entry behind in VAL.
     */
    static Map<String, Object> vals(String id) { return VAL.computeIfAbsent(id, k -> new HashMap<>()); }

    /**
     * Linear search; returns null when the module id is unknown or no option has that key.
     */
    static Opt opt(String id, String key) {
        Mod m = BY_ID.get(id); if (m == null) return null;
        for (Opt o : m.opts) if (o.key.equals(key)) return o;
        return null;
    }

    /** Lee una opción: del campo real si está vinculada, si no del mapa. */
    static Object get(String id, String k) {
        // Lookup order: the bound getter, then the stored value, then the option's default. An
        // unknown key gives null. Example: get("clock", "h24") before any set() returns the
        // default Boolean true.
        Opt o = opt(id, k);
        if (o != null && o.getter != null) return o.getter.get();
        Object v = vals(id).get(k);
        return v != null ? v : (opt(id, k) == null ? null : opt(id, k).def);
    }
    /**
     * These typed readers never throw on a wrong type: a non-Boolean reads as false, a non-Number
     * as 0, and null as "". i() truncates, so a Float 2.5 reads as 2.
     */
    static boolean b(String id, String k) { Object v = get(id, k); return v instanceof Boolean && (Boolean) v; }
    static float f(String id, String k) { Object v = get(id, k); return v instanceof Number ? ((Number) v).floatValue() : 0f; }
    static int i(String id, String k) { Object v = get(id, k); return v instanceof Number ? ((Number) v).intValue() : 0; }
    static String s(String id, String k) { Object v = get(id, k); return v == null ? "" : v.toString(); }

    /**
     * A bound option goes to its setter. Anything else, including keys with no declared option, is
     * stored in VAL and so is written out by save().
     */
    static void set(String id, String k, Object v) {
        Opt o = opt(id, k);
        if (o != null && o.setter != null) o.setter.accept(v);
        else vals(id).put(k, v);
    }

    /** Borra los valores guardados del módulo y devuelve las opciones vinculadas a su valor por defecto. */
    static void reset(String id) {
        // Dropping the map makes unbound options fall back to their defaults in get(). Bound ones
        // are pushed back through their setters: reset("hudstyle") sets textColor to PALETTE[0]
        // and bgop to 45.
        VAL.remove(id);
        Mod m = BY_ID.get(id);
        if (m == null) return;
        for (Opt o : m.opts) if (o.setter != null && o.def != null) o.setter.accept(o.def);
    }

    /**
     * An unknown id is off; togglesprint reads its field; other modules read the set chosen by
     * their hud flag.
     */
    static boolean on(String id) {
        Mod m = BY_ID.get(id); if (m == null) return false;
        // toggleSprint vive fuera de ON: se lee su campo real
        if (id.equals("togglesprint")) return OGHavenHud.toggleSprintEnabled;
        return m.hud ? OGHavenHud.on.contains(id) : ON.contains(id);
    }
    static void toggle(String id) {
        Mod m = BY_ID.get(id); if (m == null) return;
        // Computing next through on() keeps the same routing, including the togglesprint case.
        boolean next = !on(id); // leer ANTES de escribir
        if (id.equals("togglesprint")) OGHavenHud.toggleSprintEnabled = next;
        else if (m.hud) { if (next) OGHavenHud.on.add(id); else OGHavenHud.on.remove(id); OGHavenHud.broken.remove(id); }
        else { if (next) ON.add(id); else ON.remove(id); }
        // Feats is notified only after the new state is stored, and it gets the new value.
        Feats.changed(id, next);
    }

    // ---- Guardado y carga ----
    static void load(JsonObject root) {
        // The profile name is applied even if the modules section turns out to be missing.
        if (root.has("profile")) profile = root.get("profile").getAsString();
        // A missing or non-object "modules" returns before anything is cleared, so the current
        // state stays.
        if (!root.has("modules") || !root.get("modules").isJsonObject()) return;
        JsonObject mods = root.get("modules").getAsJsonObject();
        // State is cleared and ON re-seeded with defaults, so modules missing from the JSON come
        // back with their defOn state and no favorite.
        VAL.clear(); FAV.clear(); ON.clear();
        for (Mod m : ALL) if (!m.hud && m.defOn) ON.add(m.id);
        for (Mod m : ALL) {
            if (!mods.has(m.id)) continue;
            // Each module is parsed in its own try, so a broken entry is logged and skipped while
            // the others load; values set before the failure stay.
            try {
                JsonObject o = mods.get(m.id).getAsJsonObject();
                if (o.has("fav")) { if (o.get("fav").getAsBoolean()) FAV.add(m.id); else FAV.remove(m.id); }
                // The "on" flag is honoured only for non-HUD modules other than togglesprint, the
                // same ones save() writes it for.
                if (!m.hud && !m.id.equals("togglesprint") && o.has("on")) {
                    if (o.get("on").getAsBoolean()) ON.add(m.id); else ON.remove(m.id);
                }
                if (o.has("o") && o.get("o").isJsonObject()) {
                    JsonObject ov = o.get("o").getAsJsonObject();
                    // Only keys of declared options are read, so extra JSON keys are ignored.
                    // set() routes bound options to their fields, and ACTION and INFO rows fall
                    // through the switch.
                    for (Opt opt : m.opts) {
                        if (!ov.has(opt.key)) continue;
                        JsonElement el = ov.get(opt.key);
                        switch (opt.type) {
                            // The parsed types match the builder defaults (Boolean, Float,
                            // Integer, String), so b/f/i/s read loaded and default values alike.
                            case BOOL: set(m.id, opt.key, el.getAsBoolean()); break;
                            case SLIDER: set(m.id, opt.key, el.getAsFloat()); break;
                            case CHOICE: set(m.id, opt.key, el.getAsInt()); break;
                            case TEXT: set(m.id, opt.key, el.getAsString()); break;
                        }
                    }
                }
            } catch (Throwable t) {
                // Logs the module id and the exception, then moves on to the next module.
                System.err.println("[OGHaven HUD] Opciones de " + m.id + " dañadas: " + t);
            }
        }
    }

    static String esc(String s) {
        StringBuilder sb = new StringBuilder();
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') sb.append('\\').append(c);
            else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
            else sb.append(c);
        }
        return sb.toString();
    }

    /** Escribe el pedacito "\"profile\"" y "\"modules\"" dentro del JSON que arma OGHavenHud. */
    static void save(StringBuilder l) {
        // The profile member is written first, and each member line ends with a comma, so the
        // caller must keep appending JSON around this fragment.
        l.append("  \"profile\": \"").append(esc(profile)).append("\",\n");
        l.append("  \"modules\": {\n");
        int n = 0;
        for (Mod m : ALL) {
            // n++ == 0 skips the separator before the first module; every module is written, even
            // with no options, so fav is always present.
            l.append(n++ == 0 ? "" : ",\n").append("    \"").append(m.id).append("\": {\"fav\": ").append(FAV.contains(m.id));
            // "on" is written only where load() reads it back.
            if (!m.hud && !m.id.equals("togglesprint")) l.append(", \"on\": ").append(ON.contains(m.id));
            Map<String, Object> ov = VAL.get(m.id);
            // Modules with no stored values get no "o" object, and load() then leaves their
            // options at the defaults.
            if (ov != null && !ov.isEmpty()) {
                l.append(", \"o\": {");
                int k = 0;
                for (Map.Entry<String, Object> e : ov.entrySet()) {
                    l.append(k++ == 0 ? "" : ", ").append('"').append(esc(e.getKey())).append("\": ");
                    Object v = e.getValue();
                    if (v instanceof String) l.append('"').append(esc((String) v)).append('"');
                    else if (v instanceof Float) l.append(Math.round((Float) v * 1000f) / 1000f);
                    else l.append(v);
                }
                l.append("}");
            }
            l.append("}");
        }
        // The trailing comma after the modules object means the caller has to write at least one
        // more member before closing the JSON.
        l.append("\n  },\n");
    }

    // ---- Perfiles = copias del archivo de configuración ----
    static java.nio.file.Path profilesDir() { return OGHavenHud.configFile.resolveSibling("oghaven-perfiles"); }

    static java.util.List<String> profiles() {
        // "default" is always first even without a file. Other ".json" files follow sorted by
        // name, with "default.json" left out so it is not listed twice; files "b.json", "a.json",
        // "default.json" and "x.txt" give [default, a, b].
        java.util.List<String> out = new ArrayList<>(); out.add("default");
        // Any I/O failure is swallowed, and the list gathered so far, at least "default", is
        // returned.
        try {
            java.nio.file.Path d = profilesDir();
            if (java.nio.file.Files.isDirectory(d)) {
                try (java.util.stream.Stream<java.nio.file.Path> s = java.nio.file.Files.list(d)) {
                    s.map(p -> p.getFileName().toString()).filter(n -> n.endsWith(".json"))
                        .map(n -> n.substring(0, n.length() - 5)).filter(n -> !n.equals("default"))
                        .sorted().forEach(out::add);
                }
            }
        } catch (Exception ignored) {}
        return out;
    }

    /** Guarda el perfil actual y te pasa a uno NUEVO con la configuración de ahora. */
    static String createProfile() {
        // Picks the first free "perfil n": with "perfil 1" and "perfil 3" present, the new name is
        // "perfil 2".
        java.util.List<String> ps = profiles();
        int n = 1;
        while (ps.contains("perfil " + n)) n++;
        String name = "perfil " + n;
        // The order matters. The first stash() copies the live file under the old name, the name
        // then changes, save() rewrites the live file with it, and the second stash() copies that
        // under the new name.
        stash();
        profile = name;
        OGHavenHud.save();
        stash();
        return name;
    }

    /**
     * Creates the folder if needed and copies the live file over "<profile>.json". It does nothing
     * when the live file does not exist, and failures are only logged.
     */
    static void stash() { // copia el archivo vivo al archivo del perfil activo
        try {
            java.nio.file.Files.createDirectories(profilesDir());
            if (java.nio.file.Files.exists(OGHavenHud.configFile)) {
                java.nio.file.Files.copy(OGHavenHud.configFile, profilesDir().resolve(profile + ".json"),
                    java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (Exception e) { System.err.println("[OGHaven HUD] No pude guardar el perfil: " + e); }
    }

    /** Siguiente perfil: guarda el actual en su archivo, trae el nuevo y lo aplica. Devuelve el nombre. */
    static String nextProfile() {
        // Saving and stashing first keeps the current profile's file up to date before another
        // profile replaces the live file.
        OGHavenHud.save();               // lo que ahora ves → archivo vivo
        stash();                         // → archivo del perfil actual
        java.util.List<String> ps = profiles();
        // Steps cyclically through profiles(). If the current name is not listed, indexOf gives -1
        // and the next is "default". With [default, perfil 1, perfil 2] and "perfil 2" active, (2
        // + 1) % 3 = 0 gives "default".
        String next = ps.get((ps.indexOf(profile) + 1) % ps.size());
        try {
            java.nio.file.Path src = profilesDir().resolve(next + ".json");
            // With no file for the target (for example a "default" never stashed), the live file
            // is kept and only the name changes below.
            if (java.nio.file.Files.exists(src)) {
                java.nio.file.Files.copy(src, OGHavenHud.configFile, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
                OGHavenHud.configStamp = -1; // forzar recarga desde disco
                // reload() runs after the copy, so it works on the target profile's contents.
                OGHavenHud.reload();
            }
            // The name is set after reloading and saved again, so the live file records the new
            // profile whatever the copied file contained.
            profile = next;
            OGHavenHud.save();
        } catch (Exception e) { System.err.println("[OGHaven HUD] No pude cambiar de perfil: " + e); }
        // Returns the active name; if an exception hit before the assignment, it is still the old
        // one.
        return profile;
    }

}
