/*
 * Runs the mod's client-side HUD. At startup it resolves two JSON files in the config directory
 * and registers key bindings, pause-menu buttons, a tick handler, a HUD layer and world-render
 * hooks. Each client tick polls the settings file every 20 ticks and the music-state file every 4
 * ticks, handles key presses, smooths the player's speed and drives the optional toggle sprint.
 * Each frame, render updates the lyric clock, then drawAll sets the shared static drawing state
 * (ctx, tr, sw, sh) and passes each enabled element id to draw, which records that element's
 * rectangle in rects. Element positions are percentages of the scaled canvas kept in pos. An
 * element that throws goes into broken and is skipped until a reload parses a changed config.
 */
package mx.zalletra.oghavenhud;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.LocalTime;
import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.Screens;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1041;
import net.minecraft.class_1304;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_315;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_433;
import net.minecraft.class_634;
import net.minecraft.class_640;
import net.minecraft.class_746;
import net.minecraft.class_9779;

import org.joml.Matrix3x2fStack;
import org.lwjgl.glfw.GLFW;

/**
 * Punto de entrada del mod: registra teclas y eventos y dibuja los elementos
 * del HUD.
 */
public final class OGHavenHud implements ClientModInitializer {

    // ---- elementos del HUD -------------------------------------------------
    static final String[] IDS = {
            "fps", "cps", "keystrokes", "coords", "direction", "ping", "armor",
            "speed", "clock", "memory", "sprint", "music", "topbar",
            "potions", "items", "combo", "reach", "saturation", "server",
            "packs", "playtime", "stopwatch", "daycount", "visualizer", "video",
            "fpsgraph", "durability", "target", "mouse", "minimap"
    };

    /**
     * Both paths are set once in onInitializeClient; reload, save and readMusic assume they are
     * already set.
     */
    static Path configFile;
    // Estado de la música, leído de un archivo aparte
    static Path musicFile;
    /**
     * Last-modified time, in milliseconds, of the music file that was last parsed; -1 forces the
     * first read. readMusic skips parsing while the file's time equals it, and music() and
     * musicIn3D compare it with the wall clock to decide whether the state is still fresh (a 15 s
     * window).
     */
    static long musicStamp = -1;
    /**
     * An empty musicTitle means no track: readMusic clears it when the file is missing or
     * unreadable, and the draw paths then treat nothing as playing.
     */
    static String musicTitle = "", musicArtist = "", musicLine = "", musicNext = "";
    static boolean musicPlaying = false;
    // Letra en el cielo.
    static boolean musicSky = false;
    // Letra en el MUNDO: renderizada en el espacio 3D del juego, en el cielo.
    static boolean music3d = false;
    static float skySize = 2.2f;    // escala de la letra del cielo
    static String skyLayout = "center"; // center | scatter (dispersa por el cielo)
    static String theme = "hielo";          // letra con efecto (temas)
    static String appear = "word";          //   entrada: word|karaoke|fade
    static String disappear = "up";         //   salida: up|drift|fade
    static int linesAtOnce = 2;             // 1 línea | 2 (actual + la que sigue)
    static boolean emphasis = true;         // resaltar palabras
    static boolean extrude = true;          // relieve 3D
    static boolean chroma = false;          // separación cromática
    static float tilt = 10f;                // inclinación izquierda/derecha (grados)
    static float lyricsOpacity = 1f;        // transparencia de la letra
    static boolean lite = false;            // modo ligero
    static boolean roundedBg = false;       // cajas con esquinas redondeadas
    static float rainbowSpeed = 1f;         // velocidad del arcoíris
    /**
     * Set by draw before each element; textFor, accentFor, bgFor, bgBox and key read it to pick
     * that element's own style, so they give meaningful results only when called from inside draw.
     */
    static String cur = "";                 // elemento que se está dibujando (key/label)
    static String lyricFont = "minecraft";  // fuente de la letra
    static String lyricDeco = "none";       // símbolos alrededor ("none" = sin símbolos)
    // Estado de la música leído del archivo.
    static boolean musicSynced = false;
    static String  musicSource = "";
    static String  coverStamp  = "";            // huella de la portada actual
    static double  musicT      = 0;             // marca de tiempo "t" del estado
    static double  musicPos0   = 0;             // última posición recibida
    static double  musicDur    = 0;             // duración de la pista
    /**
     * Both values are read from the music file; nextStart is passed with musicIdx to
     * Karaoke.inBreak to decide whether an instrumental gap is showing.
     */
    static double  lineStart = 0, nextStart = 0;
    static int   musicIdx  = -1;                // línea actual (para detectar el break)
    static String musicPrev = "";               // línea anterior
    /**
     * Mirrors musicStamp for the settings file. reload skips the file while its modification time
     * equals this value, and save sets it after writing so the next poll does not parse the file
     * it just wrote.
     */
    static long configStamp = -1;
    static boolean enabled = true;

    static boolean background = true;
    static boolean shadow = true;
    static boolean toggleSprintEnabled = false;
    /**
     * Global HUD scale, clamped to 0.5..2.5 by reload; drawAll divides the window size by it to
     * get the canvas size sw x sh.
     */
    static float scale = 1.0f;
    static int textColor = 0xFFFFFFFF;
    static int accentColor = 0xFFFF8A1F;
    /**
     * Colors are packed ARGB ints. bgColor is recomputed from bgOpacityPct on each reload and
     * carries alpha only: 100% gives 100*255/100 = 255, which is 0xFF000000; 50% gives 127, which
     * is 0x7F000000.
     */
    static int bgColor = 0x73000000;

    /**
     * Positions are percentages (0..100) of canvas width and height, one two-element array per id.
     * reload writes into these arrays in place, so the map needs an entry for every id in IDS
     * before reload runs.
     */
    static final Map<String, float[]> pos = new HashMap<>();   // id -> {xPct,yPct}
    /**
     * drawAll draws only the ids in this set; reload adds or removes ids according to each
     * element's on flag.
     */
    static final Set<String> on = new HashSet<>();
    /**
     * Holds ids that threw while drawing, plus the internal keys "cps" and "sprint-logic". A
     * failure in countClicks therefore also hides the cps element. reload clears the set only
     * after a full successful parse.
     */
    static final Set<String> broken = new HashSet<>();

    // ---- teclas -------------------------------------------------------------
    static class_304 hideKey, editKey, musicKey;

    /** Porcentaje 0..100 del fondo de los elementos (0 = transparente). */
    static int bgOpacityPct = 45;

    // Modo edición y rectángulos dibujados de cada elemento.
    static boolean editing = false;
    /**
     * Cleared at the start of every drawAll, then refilled: each element writes {x, y, width,
     * height}, already multiplied by that element's own scale.
     */
    static final Map<String, int[]> rects = new HashMap<>();

    /**
     * Flipped once per press of the hide key; render and musicIn3D both honor it.
     */
    static boolean hiddenByKey = false;
    /**
     * Meaningful only while toggleSprintEnabled is set; onTick flips it once per press of the
     * field_1867 binding.
     */
    static boolean sprintToggled = false;

    // clicks para CPS
    static boolean lastLmb = false, lastRmb = false;
    /**
     * Millisecond timestamps of button presses. countClicks drops entries older than 1000 ms, so
     * each deque's size is the click count for the last second.
     */
    static final ArrayDeque<Long> lClicks = new ArrayDeque<>(), rClicks = new ArrayDeque<>();

    // velocidad
    static double lastX, lastZ, speed;
    /**
     * Stays false until one position sample exists. It is reset whenever there is no player, so
     * re-entering a world does not produce a speed spike between two unrelated positions.
     */
    static boolean hasLast = false;

    /**
     * Incremented once per client tick; its remainders pace config polling (every 20 ticks) and
     * music polling (every 4 ticks).
     */
    static int tick = 0;

    /**
     * Order matters here: the file paths must be set before defaults and reload, and defaults runs
     * first so that values in the config override it. Feats, Extras, the pause buttons, Beat and
     * the world hooks are each wrapped in try/catch, so a failure there only prints a line to
     * stderr and the rest of the HUD keeps working.
     */
    @Override
    public void onInitializeClient() {
        FabricLoader fl = FabricLoader.getInstance();
        configFile = fl.getConfigDir().resolve("oghaven-hud.json");
        musicFile = fl.getConfigDir().resolve("oghaven-music.json");
        defaults();
        reload();

        // One category is shared by the three bindings here and passed on to Feats.init and
        // Extras.init.
        class_304.class_11900 category = class_304.class_11900.method_74698(class_2960.method_60655("oghavenhud", "main"));
        // 344 = shift derecho, -1 = sin tecla, 74 = J
        editKey = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.oghavenhud.edit", 344, category));
        hideKey = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.oghavenhud.hide", -1, category));
        musicKey = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.oghavenhud.music", 74, category));

        try {
            Feats.init(category);
        } catch (Throwable t) {
            System.err.println("[OGHaven HUD] Módulos sin iniciar: " + t);
        }
        try {
            Extras.init(category);
        } catch (Throwable t) {
            System.err.println("[OGHaven HUD] Extras sin iniciar: " + t);
        }

        // Botones del mod en la pausa: si algo falla, se omiten y el juego
        // sigue normal.
        ScreenEvents.AFTER_INIT.register(
                (client, screen, w, h) -> {
                    if (!(screen instanceof class_433)) return;
                    try {
                        // Each button opens its screen with the current pause screen passed to the
                        // new screen's constructor.
                        Screens.getButtons(screen)
                                .add(class_4185
                                        .method_46430(class_2561.method_43470("⚙ OGHaven"),
                                                b -> client.method_1507(new ModsScreen(screen)))
                                        .method_46434(6, 6, 96, 20).method_46431());
                        Screens.getButtons(screen)
                                .add(class_4185
                                        .method_46430(class_2561.method_43470("♪ Música"),
                                                b -> client.method_1507(new MusicScreen(screen)))
                                        .method_46434(6, 30, 96, 20).method_46431());
                    } catch (Throwable t) {
                        System.err.println("[OGHaven HUD] No pude agregar el botón de pausa: " + t);
                    }
                });

        Menus.init();
        // Ticks handle file polling, input and speed sampling; drawing happens separately in
        // render, which is registered below.
        ClientTickEvents.END_CLIENT_TICK.register(OGHavenHud::onTick);

        try {
            // Beat receives the config directory, which is the parent of configFile.
            Beat.start(configFile.getParent());
        } catch (Throwable t) {
            System.err.println("[OGHaven HUD] Sin ritmo: " + t);
        }

        // render is called once per frame through this HUD layer.
        HudElementRegistry.addLast(class_2960.method_60655("oghavenhud", "hud"), OGHavenHud::render);

        // Letra en el MUNDO (opcional): si la API de mundo no está disponible,
        // la letra se queda solo en el HUD.
        try {
            // Con shaders y "shaders2d", la letra 3D se dibuja en la pantalla (en music()).
            WorldRenderEvents.BEFORE_TRANSLUCENT
                    .register(c -> { if (!shadersLyrics()) Lyrics3D.render(c); });
            // All three world hooks sit inside one try, so if an earlier registration throws, the
            // ones after it are not registered.
            WorldRenderEvents.BEFORE_TRANSLUCENT.register(Cosmetics::render);
            WorldRenderEvents.BEFORE_TRANSLUCENT.register(NowPlaying::render);
        } catch (Throwable t) {
            System.err.println("[OGHaven HUD] Sin letra 3D: " + t);
        }
    }

    /**
     * Runs before reload. It only adds ids to on, and the per-element on flags that reload reads
     * then add or remove ids on top of these seven.
     */
    static void defaults() {
        resetPositions();
        on.add("fps"); on.add("cps"); on.add("keystrokes");
        on.add("armor"); on.add("ping"); on.add("music"); on.add("topbar");
    }

    /** Posiciones por defecto. */
    static void resetPositions() {
        // Row i is the default {x%, y%} for IDS[i], so this table must keep the same length and
        // order as IDS. Each id gets a fresh array, so later in-place edits never write into d.
        float[][] d = {
                {0.5f, 0.5f}, {0.5f, 4.5f}, {0.5f, 70}, {0.5f, 9}, {0.5f, 13.5f},
                {0.5f, 18}, {93, 70}, {0.5f, 22.5f}, {88, 0.5f}, {88, 5},
                {0.5f, 27}, {50, 14}, {50, 1}, {0.5f, 35}, {94, 38},
                {44, 62}, {50, 62}, {0.5f, 31}, {84, 9.5f}, {0.5f, 48},
                {84, 14}, {46, 22}, {84, 18.5f}, {38, 88}, {74, 62},
                {0.5f, 54}, {50, 30}, {58, 52}, {0.5f, 86}, {86, 24}
        };
        for (int i = 0; i < IDS.length; i++) pos.put(IDS[i], new float[]{d[i][0], d[i][1]});
    }

    /**
     * Accepts hex with or without '#'. Six digits or fewer get full alpha ORed in; longer strings
     * are taken as ARGB as written. Example: "#FF8A1F" becomes "FF8A1F" (6 characters) and then
     * 0xFFFF8A1F, while "80000000" keeps alpha 0x80. Non-hex text or a null string ends in the
     * catch and returns fallback.
     */
    static int parseColor(String hex, int fallback) {
        try {
            String h = hex.replace("#", "");
            long v = Long.parseLong(h, 16);
            return h.length() <= 6 ? (int) (0xFF000000L | v) : (int) v;
        } catch (Exception e) {
            return fallback;
        }
    }

    /**
     * Called at startup and every 20 ticks. It returns unchanged when the file is missing or its
     * time equals configStamp. configStamp is stored before parsing, so a malformed file is tried
     * once and logged, and is not retried until it changes; keys applied before the failing one
     * stay applied. Global numeric keys are clamped to their ranges, and several string choices go
     * through oneOf against fixed lists.
     */
    static void reload() {
        try {
            if (!Files.exists(configFile)) return;
            long stamp = Files.getLastModifiedTime(configFile).toMillis();
            if (stamp == configStamp) return;
            configStamp = stamp;

            // Gson throws for text that is not a JSON object; the outer catch turns that into one
            // stderr line.
            JsonObject cfg = JsonParser.parseString(Files.readString(configFile)).getAsJsonObject();
            if (cfg.has("enabled")) enabled = cfg.get("enabled").getAsBoolean();
            // Example: 3.0 is stored as 2.5, and 0.2 is stored as 0.5.
            if (cfg.has("scale")) scale = Math.max(0.5f, Math.min(2.5f, cfg.get("scale").getAsFloat()));
            if (cfg.has("background")) background = cfg.get("background").getAsBoolean();
            if (cfg.has("shadow")) shadow = cfg.get("shadow").getAsBoolean();
            if (cfg.has("toggleSprint")) toggleSprintEnabled = cfg.get("toggleSprint").getAsBoolean();
            // Estilo de la letra: "box" (caja), "sky" (en el cielo) o "3d" (en el mundo)
            if (cfg.has("musicStyle")) {
                // A style other than sky or 3d clears both flags, which is the box style; save
                // writes that case back as "box".
                String style = cfg.get("musicStyle").getAsString();
                musicSky = "sky".equals(style);
                music3d = "3d".equals(style);
            }
            if (cfg.has("lyrics3dDistance")) Lyrics3D.distance = Math.max(8f, Math.min(48f, cfg.get("lyrics3dDistance").getAsFloat()));
            if (cfg.has("lyrics3dHeight")) Lyrics3D.height = Math.max(0f, Math.min(30f, cfg.get("lyrics3dHeight").getAsFloat()));
            // The offset is an int in milliseconds, limited to ±1500.
            if (cfg.has("lyricsOffsetMs")) Sync.offsetMs = Math.max(-1500, Math.min(1500, cfg.get("lyricsOffsetMs").getAsInt()));
            if (cfg.has("skyLayout")) skyLayout = oneOf(cfg.get("skyLayout").getAsString(), "center", "scatter");
            if (cfg.has("lyrics3dMode")) Lyrics3D.mode = Math.max(0, Math.min(2, cfg.get("lyrics3dMode").getAsInt()));
            if (cfg.has("lyrics3dFollow")) Lyrics3D.follow = Math.max(0f, Math.min(1f, cfg.get("lyrics3dFollow").getAsFloat()));
            if (cfg.has("skySize")) skySize = Math.max(1f, Math.min(4f, cfg.get("skySize").getAsFloat()));
            // ── estilos de la letra (panel) ────────────────────────────────
            if (cfg.has("lyricTheme")) theme = Theme.get(cfg.get("lyricTheme").getAsString()).id;
            if (cfg.has("lyricAppear")) appear = oneOf(cfg.get("lyricAppear").getAsString(), "word", "karaoke", "fade");
            if (cfg.has("lyricDisappear")) disappear = oneOf(cfg.get("lyricDisappear").getAsString(), "up", "drift", "fade");
            if (cfg.has("lyricLines")) linesAtOnce = Math.max(1, Math.min(2, cfg.get("lyricLines").getAsInt()));
            if (cfg.has("lyricEmphasis")) emphasis = cfg.get("lyricEmphasis").getAsBoolean();
            if (cfg.has("lyricExtrude")) extrude = cfg.get("lyricExtrude").getAsBoolean();
            if (cfg.has("lyricChroma")) chroma = cfg.get("lyricChroma").getAsBoolean();
            if (cfg.has("lyricTilt")) tilt = Math.max(-25, Math.min(25, cfg.get("lyricTilt").getAsFloat()));
            if (cfg.has("liteMode")) lite = cfg.get("liteMode").getAsBoolean();
            if (cfg.has("roundedBg")) roundedBg = cfg.get("roundedBg").getAsBoolean();
            if (cfg.has("rainbowSpeed")) rainbowSpeed = Math.max(0.2f, Math.min(3f, cfg.get("rainbowSpeed").getAsFloat()));
            Modules.load(cfg);
            if (cfg.has("lyricFont")) lyricFont = Fonts.get(cfg.get("lyricFont").getAsString()).id();
            // lyricDeco is reset to none first, then kept only if it matches the first entry of
            // some row in Fonts.DECOS. An unknown value is therefore saved back as none.
            if (cfg.has("lyricDeco")) {
                String d = cfg.get("lyricDeco").getAsString();
                lyricDeco = "none";
                for (String[] dd : Fonts.DECOS) if (dd[0].equals(d)) lyricDeco = d;
            }
            // ── menús ──────────────────────────────────────────────────────
            if (cfg.has("menuPause")) Menus.pause = oneOf(cfg.get("menuPause").getAsString(), "oghaven", "clasico");
            if (cfg.has("menuTitle")) Menus.title = oneOf(cfg.get("menuTitle").getAsString(), "oghaven", "clasico");
            if (cfg.has("menuParticles")) Menus.particles = oneOf(cfg.get("menuParticles").getAsString(), "nieve", "estrellas", "nada");
            if (cfg.has("menuPlayer")) Menus.player = cfg.get("menuPlayer").getAsBoolean();
            if (cfg.has("menuLists")) Menus.lists = oneOf(cfg.get("menuLists").getAsString(), "oghaven", "clasico");
            if (cfg.has("menuBg")) MenuBg.style = oneOf(cfg.get("menuBg").getAsString(), MenuBg.STYLES);
            if (cfg.has("menuParallax")) MenuBg.parallax = cfg.get("menuParallax").getAsBoolean();
            if (cfg.has("menuAnimated")) MenuBg.animated = cfg.get("menuAnimated").getAsBoolean();
            if (cfg.has("lyricOpacity")) lyricsOpacity = Math.max(0.2f, Math.min(1f, cfg.get("lyricOpacity").getAsFloat()));

            if (cfg.has("textColor")) textColor = parseColor(cfg.get("textColor").getAsString(), textColor);
            if (cfg.has("accentColor")) accentColor = parseColor(cfg.get("accentColor").getAsString(), accentColor);
            // A missing bgOpacity resets to 45 on every reload instead of keeping the current
            // value. The shift puts the 0..255 result in the alpha byte, using integer division,
            // so 100 becomes 0xFF000000.
            bgOpacityPct = cfg.has("bgOpacity") ? Math.max(0, Math.min(100, cfg.get("bgOpacity").getAsInt())) : 45;
            bgColor = (bgOpacityPct * 255 / 100) << 24;

            // Only ids listed in IDS are read; unknown keys under elements are ignored. An on flag
            // that is present adds or removes the id, and an absent one leaves the current state.
            if (cfg.has("elements") && cfg.get("elements").isJsonObject()) {
                JsonObject els = cfg.get("elements").getAsJsonObject();
                for (String id : IDS) {
                    if (!els.has(id)) continue;
                    JsonObject e = els.get(id).getAsJsonObject();
                    if (e.has("on")) { if (e.get("on").getAsBoolean()) on.add(id); else on.remove(id); }
                    float[] p = pos.get(id);
                    // x and y are written unclamped into the existing array; px, py and clamp keep
                    // each box on the canvas when drawing.
                    if (e.has("x")) p[0] = e.get("x").getAsFloat();
                    if (e.has("y")) p[1] = e.get("y").getAsFloat();
                }
            }
            // Reached only when the whole file parsed, so after a bad file the elements that
            // failed earlier stay disabled.
            broken.clear();
        } catch (Throwable t) {
            System.err.println("[OGHaven HUD] No pude leer la config: " + t);
        }
    }

    /** @return value si está en la lista, si no la primera opción. */
    static String oneOf(String value, String... options) {
        // Comparison is exact and case-sensitive, and a null value never matches, so it also
        // yields options[0]. Example: oneOf("Scatter", "center", "scatter") returns "center". At
        // least one option is required.
        for (String o : options) if (o.equals(value)) return value;
        return options[0];
    }

    /**
     * Drops the alpha byte: 0xFFFF8A1F becomes "#FF8A1F". parseColor adds full alpha back to
     * six-digit strings, so saved colors always reload opaque.
     */
    static String hex(int argb) {
        return String.format("#%06X", argb & 0xFFFFFF);
    }

    /**
     * Builds the JSON by hand in a fixed key order that reload reads back. Floats are rounded for
     * readability: scale 1.234 becomes round(123.4) = 123, which is 1.23, and positions keep one
     * decimal. It writes a .tmp sibling, moves it over the real file, then records the new
     * modification time in configStamp so the next poll treats the file as already loaded.
     */
    static void save() {
        try {
            StringBuilder sb = new StringBuilder("{\n");
            sb.append("  \"enabled\": ").append(enabled).append(",\n");
            sb.append("  \"scale\": ").append(Math.round(scale * 100) / 100f).append(",\n");
            sb.append("  \"textColor\": \"").append(hex(textColor)).append("\",\n");
            sb.append("  \"accentColor\": \"").append(hex(accentColor)).append("\",\n");
            sb.append("  \"background\": ").append(background).append(",\n");
            sb.append("  \"bgOpacity\": ").append(bgOpacityPct).append(",\n");
            sb.append("  \"shadow\": ").append(shadow).append(",\n");
            sb.append("  \"toggleSprint\": ").append(toggleSprintEnabled).append(",\n");
            sb.append("  \"musicStyle\": \"").append(music3d ? "3d" : musicSky ? "sky" : "box").append("\",\n");
            sb.append("  \"lyrics3dDistance\": ").append(Math.round(Lyrics3D.distance)).append(",\n");
            sb.append("  \"lyrics3dHeight\": ").append(Math.round(Lyrics3D.height)).append(",\n");
            sb.append("  \"lyrics3dFollow\": ").append(Lyrics3D.follow).append(",\n");
            sb.append("  \"lyrics3dMode\": ").append(Lyrics3D.mode).append(",\n");
            sb.append("  \"lyricsOffsetMs\": ").append(Sync.offsetMs).append(",\n");
            sb.append("  \"skyLayout\": \"").append(skyLayout).append("\",\n");
            sb.append("  \"skySize\": ").append(Math.round(skySize * 10) / 10f).append(",\n");
            sb.append("  \"lyricTheme\": \"").append(theme).append("\",\n");
            sb.append("  \"lyricAppear\": \"").append(appear).append("\",\n");
            sb.append("  \"lyricDisappear\": \"").append(disappear).append("\",\n");
            sb.append("  \"lyricLines\": ").append(linesAtOnce).append(",\n");
            sb.append("  \"lyricEmphasis\": ").append(emphasis).append(",\n");
            sb.append("  \"lyricExtrude\": ").append(extrude).append(",\n");
            sb.append("  \"lyricChroma\": ").append(chroma).append(",\n");
            sb.append("  \"lyricTilt\": ").append(Math.round(tilt)).append(",\n");
            sb.append("  \"liteMode\": ").append(lite).append(",\n");
            sb.append("  \"roundedBg\": ").append(roundedBg).append(",\n");
            sb.append("  \"rainbowSpeed\": ").append(Math.round(rainbowSpeed * 10) / 10f).append(",\n");
            // Its output sits between rainbowSpeed and lyricFont, so each entry it appends must
            // end with ",\n" like the lines around it to keep the JSON valid.
            Modules.save(sb);
            sb.append("  \"lyricFont\": \"").append(lyricFont).append("\",\n");
            sb.append("  \"lyricDeco\": \"").append(lyricDeco).append("\",\n");
            sb.append("  \"menuPause\": \"").append(Menus.pause).append("\",\n");
            sb.append("  \"menuTitle\": \"").append(Menus.title).append("\",\n");
            sb.append("  \"menuParticles\": \"").append(Menus.particles).append("\",\n");
            sb.append("  \"menuPlayer\": ").append(Menus.player).append(",\n");
            sb.append("  \"menuLists\": \"").append(Menus.lists).append("\",\n");
            sb.append("  \"menuBg\": \"").append(MenuBg.style).append("\",\n");
            sb.append("  \"menuParallax\": ").append(MenuBg.parallax).append(",\n");
            sb.append("  \"menuAnimated\": ").append(MenuBg.animated).append(",\n");
            sb.append("  \"lyricOpacity\": ").append(Math.round(lyricsOpacity * 100) / 100f).append(",\n");
            sb.append("  \"elements\": {\n");
            // The last element is written without a trailing comma so the object stays valid JSON.
            for (int i = 0; i < IDS.length; i++) {
                String id = IDS[i];
                float[] p = pos.get(id);
                sb.append("    \"").append(id).append("\": {\"on\": ").append(on.contains(id))
                        .append(", \"x\": ").append(Math.round(p[0] * 10) / 10f)
                        .append(", \"y\": ").append(Math.round(p[1] * 10) / 10f).append("}")
                        .append(i < IDS.length - 1 ? ",\n" : "\n");
            }
            sb.append("  }\n}\n");
            Files.createDirectories(configFile.getParent());
            // Escritura atómica: si el juego se cae a mitad, queda el anterior.
            Path tmp = configFile.resolveSibling("oghaven-hud.json.tmp");
            Files.writeString(tmp, sb.toString());
            Files.move(tmp, configFile, StandardCopyOption.REPLACE_EXISTING);
            configStamp = Files.getLastModifiedTime(configFile).toMillis();
        } catch (Throwable t) {
            System.err.println("[OGHaven HUD] No pude guardar la config: " + t);
        }
    }

    /**
     * Called every 4 ticks by onTick when the music or topbar element is on or the music screen is
     * open. A missing file clears musicTitle on every call, and an unchanged modification time
     * returns before parsing. Absent keys reset their field to empty or zero rather than keeping
     * the old value. Any exception, such as a word entry with fewer than three items, clears
     * musicTitle; because musicStamp is already set, that file is not read again until it changes.
     */
    static void readMusic() {
        try {
            if (!Files.exists(musicFile)) { musicTitle = ""; return; }
            long stamp = Files.getLastModifiedTime(musicFile).toMillis();
            if (stamp == musicStamp) return;
            musicStamp = stamp;
            JsonObject m = JsonParser.parseString(Files.readString(musicFile)).getAsJsonObject();
            musicTitle = m.has("title") ? m.get("title").getAsString() : "";
            musicArtist = m.has("artist") ? m.get("artist").getAsString() : "";
            musicLine = m.has("line") ? m.get("line").getAsString() : "";
            musicNext = m.has("next") ? m.get("next").getAsString() : "";
            musicPlaying = m.has("playing") && m.get("playing").getAsBoolean();
            // Reloj, posición y línea actual de la pista.
            musicT      = m.has("t")        ? m.get("t").getAsDouble()        : 0;
            musicPos0   = m.has("position") ? m.get("position").getAsDouble() : 0;
            musicDur    = m.has("duration") ? m.get("duration").getAsDouble() : 0;
            // Without an idx key the index is 0 when there is a line and -1 otherwise, so music,
            // sky and scatter always get an index to work with.
            musicIdx    = m.has("idx") ? m.get("idx").getAsInt() : (musicLine.isEmpty() ? -1 : 0);
            musicPrev   = m.has("prev") ? m.get("prev").getAsString() : "";
            lineStart   = m.has("lineStart") ? m.get("lineStart").getAsDouble() : 0;
            nextStart   = m.has("nextStart") ? m.get("nextStart").getAsDouble() : 0;
            musicSynced = m.has("synced") && m.get("synced").getAsBoolean();
            musicSource = m.has("source") ? m.get("source").getAsString() : "";
            coverStamp  = m.has("cover") ? m.get("cover").getAsString() : "";
            Sync.sample(musicPos0, musicT, musicPlaying, musicTitle + "|" + musicArtist);
            // La letra llega en un archivo aparte, identificada por una llave.
            Sync.lyricsKey = m.has("lyricsKey") ? m.get("lyricsKey").getAsString() : "";
            // The lyrics file is read only when the key is non-empty, and it is looked up next to
            // the music file.
            if (!Sync.lyricsKey.isEmpty())
                Sync.load(musicFile.resolveSibling("oghaven-lyrics.json"));
            // Con letra sincronizada, Sync se encarga de las palabras
            // The file's line fields above replaced Sync's, so it publishes its line again.
            Sync.idx = -2;
            // When Sync.active() is true, the word arrays below are not built and Karaoke.set is
            // not called for this file.
            if (Sync.active()) { Sync.update(); return; }
            String[] w = new String[0];
            float[] ws = new float[0], we = new float[0];
            // Each entry is an array [start, end, word]; start and end fill ws and we at the same
            // index as the word in w.
            if (m.has("words")) {
                JsonArray arr = m.get("words").getAsJsonArray();
                w = new String[arr.size()];
                ws = new float[arr.size()];
                we = new float[arr.size()];
                for (int i = 0; i < arr.size(); i++) {
                    JsonArray wa = arr.get(i).getAsJsonArray();
                    ws[i] = wa.get(0).getAsFloat();
                    we[i] = wa.get(1).getAsFloat();
                    w[i] = wa.get(2).getAsString();
                }
            }
            // Example: line "hola mundo" with no words array gives w = {"hola", "mundo"} and two
            // zero-filled timing arrays of length 2.
            if (w.length == 0 && !musicLine.isEmpty()) { // sin sincronizar: cadena sin tiempos
                w = musicLine.split(" ");
                ws = new float[w.length]; we = new float[w.length];
            }
            // The first argument joins title, line index and line text with '|', so two identical
            // lines at different indices produce different keys.
            Karaoke.set(musicTitle + "|" + musicIdx + "|" + musicLine, w, ws, we, musicPrev);
        } catch (Throwable ignored) {
            musicTitle = "";
        }
    }

    /** Posición actual de la canción. */
    static double musicPos() { return Sync.pos(); }

    // --- pen de Karaoke: dibuja en el HUD con el contexto actual ------------
    static final Karaoke.Pen PEN2D = (text, x, y, sc, col, shadow) -> {
        // Karaoke calls this with coordinates relative to the current matrix. It reads ctx and tr,
        // so it is valid only while drawAll has them set for the current frame. Each call pushes
        // and pops its own matrix, so the translate and scale never leak into the next word.
        if ((col >>> 24) < 5) return; // alpha casi cero: no se dibuja
        Matrix3x2fStack m = OGHavenHud.ctx.method_51448();
        m.pushMatrix();
        m.translate(x, y);
        if (sc != 1f) m.scale(sc, sc);
        // When Fonts.styled() is true, the text is drawn through the overload that takes
        // Fonts.text(text); otherwise the plain string overload is used.
        if (Fonts.styled()) OGHavenHud.ctx.method_51439(OGHavenHud.tr, Fonts.text(text), 0, 0, col, shadow);
        else                OGHavenHud.ctx.method_51433(OGHavenHud.tr, text, 0, 0, col, shadow);
        m.popMatrix();
    };

    /** Trunca a maxW con "…". */
    static String fit(String s, int maxW) {
        // Uses tr, so it works only during a frame drawn by drawAll. It removes one character at a
        // time until the text plus the ellipsis fits, but it never removes the last character, so
        // a very small maxW can still return something wider. Example: a title too wide for 40 px
        // tries "Long titl…", then "Long tit…", and so on.
        if (tr.method_1727(s) <= maxW) return s;
        while (s.length() > 1 && tr.method_1727(s + "…") > maxW) s = s.substring(0, s.length() - 1);
        return s + "…";
    }

    // --- música: caja con título, letra y siguiente línea -------------------
    static void music(String cfg) {
        // The track counts as live when a titled track is playing and either the file changed in
        // the last 15 s or there is a current line. Otherwise only the editor sees the box, filled
        // with placeholder text.
        boolean live = !musicTitle.isEmpty() && musicPlaying
                && (System.currentTimeMillis() - musicStamp <= 15000 || !musicLine.isEmpty());
        if (!live && !editing) return;

        String title = live ? musicTitle : "Música";
        String artist = live ? musicArtist : "Spotify";
        String line = live ? musicLine : "Aquí va la letra";
        String next = live ? musicNext : "";
        // In 3D style the HUD box only holds the anchor. When shaders are active with shaders2d,
        // the lyrics are drawn here on screen instead, which pairs with the world hook in
        // onInitializeClient that skips Lyrics3D.render in that case.
        if (music3d) {
            if (musicIn3D() && shadersLyrics()) Lyrics3D.screen();
            // La letra del mundo vive en el espacio del juego; la caja solo
            // existe para poder arrastrar su ancla desde el editor.
            if (!editing) return;
            label(cfg, "♪", "Letra 3D: se ve en el cielo del mundo");
            return;
        }
        if (musicSky) { sky(cfg, live); return; } // letra en el cielo, sin caja

        // ancho máximo de la letra: 55% de la pantalla (mínimo 120)
        int maxW = Math.max(120, sw * 55 / 100);
        String head = fit("♪ " + title + (artist.isEmpty() ? "" : " · " + artist), maxW);
        String[] wsw = Karaoke.words;
        float[] swsec = Karaoke.ws, sweu = Karaoke.we;
        double songPos = musicPos();
        // The fresh timing arrays are handed to Karaoke.demo, and its return value is used as the
        // song position for the demo words.
        if (!live) { // editor sin música: letra de demo
            wsw = Karaoke.DEMO;
            swsec = new float[wsw.length]; sweu = new float[wsw.length];
            songPos = Karaoke.demo(swsec, sweu);
        }
        boolean brk = live && Karaoke.inBreak(songPos, musicIdx, nextStart); // ruptura
        String nxt = next.isEmpty() ? "" : fit(next, maxW);
        int rowH = tr.field_2000 + 3;
        // During a break, one row and 30 px of width are reserved for the dots. With no words the
        // lyric area is 0 high and 0 wide, leaving only the header and the next line.
        float linesH = wsw.length == 0 || brk ? (brk ? rowH : 0) : Karaoke.height(tr, wsw, maxW);
        int lineW = wsw.length == 0 || brk ? (brk ? 30 : 0) : Math.round(Karaoke.width(tr, wsw, maxW));
        // Width is the widest of header, lyric and next line plus 10 px. Height is one row for the
        // header, the lyric block, one row for the next line if there is one, and 6 px of padding.
        int w = Math.max(tr.method_1727(head), Math.max(lineW, tr.method_1727(nxt))) + 10;
        int h = rowH + Math.round(linesH) + (nxt.isEmpty() ? 0 : rowH) + 6;
        // Ancla CENTRO: aunque la caja cambie de ancho (siguiente línea, letra
        // en vivo), su centro queda donde lo soltaste.
        int x = clamp(Math.round(pos.get(cfg)[0] / 100f * sw) - w / 2, 0, Math.max(0, sw - w));
        int y = py(cfg, h);
        // Recorded with the same x, y, w, h that the background uses.
        rects.put(cfg, new int[]{x, y, w, h});
        if (background) ctx.method_25294(x, y, x + w, y + h, bgColor);
        int ty = y + 4;
        ctx.method_51433(tr, head, x + 5, ty, accentColor, shadow); ty += rowH;

        Matrix3x2fStack m = ctx.method_51448();
        if (brk) {
            // ruptura instrumental: puntos animados
            m.pushMatrix();
            m.translate(x + 5 + 15, ty + 2);
            m.scale(0.8f, 0.8f);
            Karaoke.dots(PEN2D, tr, 1f, textColor, accentColor);
            m.popMatrix();
            ty += rowH;
        } else if (wsw.length > 0) {
            // palabra por palabra + cruce entre líneas (la nueva entra desde abajo)
            float app = Karaoke.transition();
            // app comes from Karaoke.transition(). The line starts 3*(1-app) px low, so it sits 3
            // px down at app 0 and on its row at app 1. The x translate puts the origin at the
            // middle of the lyric width, x + 5 + lineW/2.
            m.pushMatrix();
            m.translate(x + 5 + lineW / 2f, ty + 3 * (1f - app));
            Karaoke.line(PEN2D, tr, wsw, swsec, sweu, songPos, app, maxW, false, textColor, accentColor, shadow);
            m.popMatrix();
            ty += Math.round(linesH);
        }
        if (!nxt.isEmpty())
            ctx.method_51433(tr, nxt, x + 5, ty, withAlpha(textColor, 0.45f), shadow);
    }

    /** Línea a mostrar: la letra, o el título mientras espera. */
    static String displayLine() {
        // Used by sky() for plain text. With no line it falls back to title and artist, and it
        // returns empty when there is no track.
        if (!musicLine.isEmpty()) return musicLine;
        if (musicTitle.isEmpty()) return "";
        return "♪ " + musicTitle + (musicArtist.isEmpty() ? "" : " · " + musicArtist);
    }

    /** ¿La letra vive en el mundo ahora mismo? (3D + sonando + letra) */
    static boolean musicIn3D() {
        // True only when the HUD is enabled, not hidden by key, the music element is on, and a
        // titled track is playing that has a line or a file changed within the last 15 s.
        return music3d && enabled && !hiddenByKey && on.contains("music")
                && !musicTitle.isEmpty() && musicPlaying
                && (!musicLine.isEmpty() || System.currentTimeMillis() - musicStamp < 15000);
    }

    /** Con un shader pack activo y "shaders2d", la letra 3D va en la pantalla y no en el mundo. */
    static boolean shadersLyrics() {
        return Modules.b("music", "shaders2d") && Shaders.active();
    }

    /** Abre el editor de música. */
    static void openMusic() {
        // The current screen, which may be null, is passed to MusicScreen.
        class_310 client = class_310.method_1551();
        client.method_1507(new MusicScreen(client.field_1755));
    }

    /** Color con su alpha multiplicado por a (alpha 0 cuenta como opaco). */
    static int withAlpha(int argb, float a) {
        // An alpha of 0 is treated as opaque, so colors written as plain RGB still fade. Example:
        // withAlpha(0xFFFFFFFF, 0.45f) gives round(0.45*255) = 115, which is 0x73FFFFFF. The new
        // alpha is clamped to 0..255 before the shift.
        int base = (argb >>> 24) == 0 ? 255 : (argb >>> 24);
        return Math.max(0, Math.min(255, Math.round(a * base))) << 24 | (argb & 0xFFFFFF);
    }

    /** Letra en el cielo: el karaoke se dibuja centrado en su ancla,
     *  escalado por skySize e inclinado por tilt. */
    static void sky(String cfg, boolean live) {
        // Word arrays come from Karaoke. In the editor they are replaced by the demo, and a live
        // track without word data is split from displayLine() with zero timings.
        String[] w = Karaoke.words;
        float[] ws = Karaoke.ws, we = Karaoke.we;
        double songPos = musicPos();
        boolean plain = live && w.length == 0; // sonando sin palabras: línea simple
        if (!live) { // editor sin música: letra de demo
            w = Karaoke.DEMO;
            ws = new float[w.length]; we = new float[w.length];
            songPos = Karaoke.demo(ws, we);
        }
        if (plain) {
            w = displayLine().split(" ");
            ws = new float[w.length]; we = new float[w.length];
        }
        // No break is checked for plain text or for the demo.
        boolean brk = live && !plain && Karaoke.inBreak(songPos, musicIdx, nextStart);
        Theme th = Theme.get(theme);
        // Only word data uses the scatter layout; plain text stays centered.
        if ("scatter".equals(skyLayout) && !plain) {
            scatter(cfg, live, w, ws, we, songPos, brk, th);
            return;
        }
        float k = skySize;
        // Layout is computed in unscaled units. maxW is 95% of the canvas divided by skySize, so
        // after scaling by k it spans at most 95% of sw. Example: sw 427 and skySize 2.2 give
        // 405.65/2.2 = 184.4.
        float maxW = Math.max(100f, sw * 0.95f / k);
        float rowH = Karaoke.flowRowH(tr);
        // With two lines on, a gap of 0.72 row plus 3 is reserved above the body for the previous
        // line.
        float top = linesAtOnce >= 2 ? rowH * 0.72f + 3f : 0f; // hueco para la línea anterior
        float body = Math.max(rowH, Karaoke.rows(tr, w, maxW / 1.18f).size() * rowH);
        // The box is the measured width times 1.2, at least 60 before scaling by k, and capped at
        // 80% of sw.
        int bw = Math.round(Math.min(sw * 0.8f,
                Math.max(60f, Karaoke.width(tr, w, maxW / 1.18f) * 1.2f) * k));
        int bh = Math.round((top + body) * k);
        int x = clamp(Math.round(pos.get(cfg)[0] / 100f * sw) - bw / 2, 0, Math.max(0, sw - bw));
        int y = py(cfg, bh);
        rects.put(cfg, new int[]{x, y, bw, bh});
        Matrix3x2fStack m = ctx.method_51448();
        m.pushMatrix();
        // The origin is the box's horizontal center just below the top gap, then rotated by tilt
        // degrees. Scaling comes last, so the beat pulse grows the text around that origin while
        // the rect stored above keeps the unpulsed size.
        m.translate(x + bw / 2f, y + top * k);
        m.rotate((float) Math.toRadians(tilt));
        if (Modules.b("music", "pulse")) {
            Beat.frame();
            k *= 1f + 0.06f * Beat.beatShown;
        }
        m.scale(k, k);
        Karaoke.scene(PEN2D, tr, w, ws, we, songPos, maxW, th, brk);
        m.popMatrix();
    }

    // --- letra en el cielo, dispersa ----------------------------------------
    // Cada frase va a un punto de SLOTS según su índice; las anteriores se
    // quedan en los suyos desvaneciéndose mientras entra la nueva.
    // Puntos (x%, y%, rotación°, escala base).
    static final float[][] SLOTS = {
            {0.32f, 0.30f,  -7f, 1.00f},
            {0.68f, 0.46f,   6f, 0.90f},
            {0.36f, 0.64f,  -4f, 1.08f},
            {0.66f, 0.24f,   8f, 0.86f},
            {0.30f, 0.48f,   5f, 0.95f},
            {0.64f, 0.68f,  -6f, 1.04f},
    };

    static float[] slot(int g) { return SLOTS[Math.floorMod(g, SLOTS.length)]; }

    static void scatter(String cfg, boolean live, String[] w, float[] ws, float[] we,
                        double songPos, boolean brk, Theme th) {
        // Live phrases use musicIdx; in the editor the phrase steps through the six slots every
        // 4.5 s based on the wall clock.
        int gi = live ? musicIdx : (int) ((System.currentTimeMillis() / 4500L) % SLOTS.length);
        float app = Karaoke.transition();
        float al = lyricsOpacity;
        float k = skySize * 0.8f; // multiplicador del tamaño del estilo
        if (Modules.b("music", "pulse")) {
            Beat.frame();
            k *= 1f + 0.05f * Beat.beatShown;
        }
        // Example: sw 427 and skySize 2.2 give k = 1.76 and maxW = max(80, 273.3/1.76) = 155.3.
        float maxW = Math.max(80f, sw * 0.64f / k);
        // The stored rect is a fixed middle area, a quarter of sw in from the left and a fifth of
        // sh from the top, because the phrases move between slots.
        rects.put(cfg, new int[]{sw / 4, sh / 5, sw / 2, sh * 3 / 5});

        // Fonts.use is forced on for this layout and restored in finally, which also runs on the
        // early return for a break.
        boolean s0 = Fonts.use;
        Fonts.use = true;
        try {
            // Older phrases fade as app rises. The phrase from two lines back is drawn at
            // 0.32*(1-app) of the opacity; the previous phrase goes from full opacity down to 32%
            // and shrinks to 92% size.
            if (app < 1f) // la de hace dos: se desvanece en su punto
                drawAt(slot(gi - 2), Karaoke.prev2Text, al * 0.32f * (1f - app), k, maxW, th, 1f);
            // la anterior se queda en su punto mientras la nueva entra
            drawAt(slot(gi - 1), Karaoke.prevText, al * (1f - 0.68f * app),
                    k, maxW, th, 1f - 0.08f * app);

            // nueva frase entrando en su punto, subiendo hasta él
            if (brk) return;
            float[] s = slot(gi);
            // The new phrase scales from 92% to 100% of k times the slot's base scale, and rises 8
            // px into place as app goes from 0 to 1.
            float sc = k * s[3] * (0.92f + 0.08f * app);
            float eff = Karaoke.width(tr, w, maxW / 1.18f) * sc;
            // clampF keeps the phrase at least 8 px inside both edges, and centers it when it is
            // wider than the screen.
            float cx = clampF(s[0] * sw, eff / 2f + 8f, sw - eff / 2f - 8f);
            float cy = s[1] * sh;
            Matrix3x2fStack m = ctx.method_51448();
            m.pushMatrix();
            m.translate(cx, cy + (1f - app) * 8f);
            // With tilt at 0 the slot rotations are reduced to 40%, not removed.
            m.rotate((float) Math.toRadians(s[2] * (tilt == 0 ? 0.4f : 1f)));
            m.scale(sc, sc);
            Karaoke.flow(PEN2D, tr, w, ws, we, songPos, al, maxW, th);
            m.popMatrix();
        } finally { Fonts.use = s0; }
    }

    /** Una frase posada en su punto, quieta, con su alpha/flotación de salida. */
    static void drawAt(float[] s, String text, float opa, float k, float maxW, Theme th, float rise) {
        // Skips null, empty or nearly invisible text (opacity at or below 0.01). For the edge
        // clamp, the width is measured on the whole string, capped at maxW, then multiplied by the
        // scale.
        if (text == null || text.isEmpty() || opa <= 0.01f) return;
        float sc = k * s[3] * rise;
        float eff = Math.min(maxW, tr.method_1727(text)) * sc;
        float cx = clampF(s[0] * sw, eff / 2f + 8f, sw - eff / 2f - 8f);
        Matrix3x2fStack m = ctx.method_51448();
        m.pushMatrix();
        m.translate(cx, s[1] * sh);
        m.rotate((float) Math.toRadians(s[2] * (tilt == 0 ? 0.4f : 1f)));
        m.scale(sc, sc);
        Karaoke.still(PEN2D, tr, text, opa, maxW, 1f, th);
        m.popMatrix();
    }

    static float clampF(float v, float lo, float hi) {
        // When the range is inverted (hi < lo), the midpoint is returned. Example: screen 427 and
        // a phrase 500 wide give lo 258 and hi 169, so the result is 213.5, the screen center.
        return hi < lo ? (lo + hi) / 2f : Math.max(lo, Math.min(hi, v));
    }

    // --- tick ----------------------------------------------------------------
    static void onTick(class_310 client) {
        // tick is pre-incremented from 0, so the first reload here happens on tick 20, after the
        // one onInitializeClient already did.
        if (++tick % 20 == 0) {
            reload();
            if (on.contains("video")) Video.poll();
        }
        // Music is read only when something shows it: the music or topbar element, or an open
        // MusicScreen.
        if (tick % 4 == 0 && (on.contains("music") || on.contains("topbar")
                || client.field_1755 instanceof MusicScreen)) readMusic();

        // teclas
        try {
            while (hideKey.method_1436()) hiddenByKey = !hiddenByKey;
            // Each loop calls method_1436 until it returns false. The edit and music keys open
            // their screens only when no screen is open and a player exists, passing null as the
            // parent.
            while (editKey.method_1436()) {
                if (client.field_1755 == null && client.field_1724 != null)
                    client.method_1507(new ModsScreen(null));
            }
            while (musicKey.method_1436()) {
                if (client.field_1755 == null && client.field_1724 != null)
                    client.method_1507(new MusicScreen(null));
            }
        } catch (Throwable ignored) { }

        // módulos avanzados
        Feats.tick(client);
        Extras.tick(client);
        Cosmetics.tick(client);
        NowPlaying.tick(client);

        Presence.tick(client, tick);

        // velocidad
        class_746 p = client.field_1724;
        // With no player, the speed history is dropped and the return also skips the sprint logic
        // below.
        if (p == null) { hasLast = false; return; }
        try {
            double x = p.method_23317(), z = p.method_23321();
            if (hasLast) {
                double dx = x - lastX, dz = z - lastZ;
                // Horizontal distance per tick times 20 gives blocks per second at 20 ticks per
                // second. Example: 0.2 blocks moved in one tick gives 4.0 b/s.
                double spd = Math.sqrt(dx * dx + dz * dz) * 20.0; // bloques/seg
                // From 0 at a steady 4 b/s, the shown value goes 1.6, 2.56, 3.14 and so on,
                // approaching 4.
                speed = speed * 0.6 + spd * 0.4; // suavizado
            }
            lastX = x; lastZ = z; hasLast = true;
        } catch (Throwable ignored) { }

        // sprint toggle (opcional)
        // Presses made while it is off are dropped, so switching it on does not flip it.
        if (!toggleSprintEnabled) while (client.field_1690.field_1867.method_1436()) { }
        // A failure here adds sprint-logic to broken, which stops this block until a reload parses
        // a changed config.
        if (toggleSprintEnabled && !broken.contains("sprint-logic")) {
            try {
                class_315 opts = client.field_1690;
                while (opts.field_1867.method_1436()) sprintToggled = !sprintToggled;
                // While toggled and with no screen open, method_23481(true) is called on the
                // binding every tick.
                if (sprintToggled && client.field_1755 == null) opts.field_1867.method_23481(true);
            } catch (Throwable t) { broken.add("sprint-logic"); }
        }
    }

    /**
     * Called once per drawn frame from drawAll, so clicks are sampled only while the HUD is drawn.
     * A press is a change from up to down since the last sample; presses made with a screen open
     * update the last state but are not counted. Left presses also notify Feats.onAttackClick.
     * Expiry runs on every call, so the counts drop to 0 one second after the last click.
     */
    static void countClicks(class_310 client) {
        try {
            long handle = client.method_22683().method_4490();
            boolean lmb = GLFW.glfwGetMouseButton(handle, GLFW.GLFW_MOUSE_BUTTON_LEFT) == GLFW.GLFW_PRESS;
            boolean rmb = GLFW.glfwGetMouseButton(handle, GLFW.GLFW_MOUSE_BUTTON_RIGHT) == GLFW.GLFW_PRESS;
            long now = System.currentTimeMillis();
            if (client.field_1755 == null) {
                if (lmb && !lastLmb) { lClicks.add(now); Feats.onAttackClick(client); }
                if (rmb && !lastRmb) rClicks.add(now);
            }
            lastLmb = lmb; lastRmb = rmb;
            while (!lClicks.isEmpty() && now - lClicks.peekFirst() > 1000) lClicks.pollFirst();
            while (!rClicks.isEmpty() && now - rClicks.peekFirst() > 1000) rClicks.pollFirst();
        } catch (Throwable t) { broken.add("cps"); }
    }

    // --- render -------------------------------------------------------------
    static class_310 mc;
    /**
     * Set in drawAll each frame along with ctx, sw and sh; the drawing helpers in this class read
     * these instead of taking them as parameters.
     */
    static class_327 tr;
    static class_332 ctx;
    /**
     * Canvas size after dividing the window size by scale. While an element with its own scale
     * draws, drawAll divides it again by that scale and restores it afterwards.
     */
    static int sw, sh;

    /**
     * Per-frame HUD callback. Sync.update and the low-health warning run even when the HUD is off,
     * hidden or in edit mode; only drawAll is skipped in those cases. The warning gets the window
     * size from method_4486 and method_4502 before the HUD scale is applied.
     */
    static void render(class_332 c, class_9779 tickCounter) {
        mc = class_310.method_1551();
        if (mc == null) return;

        // El reloj de la letra se actualiza al tiempo del frame.
        Sync.update();

        // Aviso de vida baja (no depende del HUD)
        Feats.frame(mc);
        if (Modules.on("lowhp")) {
            try { Feats.lowHp(c, mc.method_22683().method_4486(), mc.method_22683().method_4502()); }
            catch (Throwable ignored) { }
        }

        if (!enabled || hiddenByKey || editing) return;
        drawAll(c);
    }

    /**
     * Rebuilds rects each frame. It does nothing when the F1 option is on outside edit mode, or
     * when there is no player. The global scale is one matrix push around all elements, and it is
     * popped in finally so a throwing element cannot leave it on the stack.
     */
    static void drawAll(class_332 c) {
        mc = class_310.method_1551();
        if (mc == null) return;
        // No estorbar con F1
        try { if (mc.field_1690.field_1842 && !editing) return; } catch (Throwable ignored) { }

        class_746 p = mc.field_1724;
        if (p == null) return;

        ctx = c; tr = mc.field_1772;
        countClicks(mc);

        // escala global anclada arriba a la izquierda: el lienzo se achica a
        // ventana/escala.
        boolean scaled = false;
        try {
            class_1041 win = mc.method_22683();
            // Example: a width of 854 at scale 2.0 gives sw 427.
            sw = (int) (win.method_4486() / scale);
            sh = (int) (win.method_4502() / scale);
            if (scale != 1.0f) {
                ctx.method_51448().pushMatrix();
                ctx.method_51448().scale(scale, scale);
                scaled = true;
            }
        } catch (Throwable t) { sw = 427; sh = 240; }
        rects.clear();

        try {
            for (String id : IDS) {
                if (!on.contains(id) || broken.contains(id)) continue;
                try {
                    // escala propia del módulo: las rects se guardan ya escaladas.
                    float fs = Modules.BY_ID.containsKey(id) && !id.equals("music")
                            ? Modules.f(id, "scale") : 1f;
                    if (fs <= 0) fs = 1f;
                    if (Math.abs(fs - 1f) > 0.01f) {
                        int ow = sw, oh = sh;
                        Matrix3x2fStack m = ctx.method_51448();
                        m.pushMatrix();
                        m.scale(fs, fs);
                        // While the element draws, sw and sh shrink by fs so its percentage
                        // positions and clamps still cover the whole screen; both are restored in
                        // finally. Example: fs 2 with sw 427 gives 214.
                        sw = Math.round(ow / fs); sh = Math.round(oh / fs);
                        try { draw(id, p); } finally {
                            m.popMatrix(); sw = ow; sh = oh;
                        }
                        int[] r = rects.get(id);
                        // The element stored its rect in the shrunken canvas, so multiplying by fs
                        // converts it back to the unscaled canvas.
                        if (r != null) rects.put(id, new int[]{
                                Math.round(r[0] * fs), Math.round(r[1] * fs),
                                Math.round(r[2] * fs), Math.round(r[3] * fs)});
                    } else draw(id, p);
                } catch (Throwable t) {
                    broken.add(id); // aislado: un elemento roto no tumba el resto
                    System.err.println("[OGHaven HUD] Elemento '" + id + "' desactivado: " + t);
                }
            }
        } finally {
            if (scaled) { try { ctx.method_51448().popMatrix(); } catch (Throwable ignored) { } }
        }
    }

    /**
     * Converts the x percentage to pixels and clamps so a box of width w stays fully on the
     * canvas. Example: 93% of 427 is 397; with w 56 it is clamped to 371. When w exceeds sw the
     * result is 0.
     */
    static int px(String id, int w) { return clamp(Math.round(pos.get(id)[0] / 100f * sw), 0, Math.max(0, sw - w)); }
    /**
     * Same conversion as px, vertically, against sh and the box height.
     */
    static int py(String id, int h) { return clamp(Math.round(pos.get(id)[1] / 100f * sh), 0, Math.max(0, sh - h)); }
    /**
     * Expects lo <= hi; px, py and the box code guarantee this by passing Math.max(0, ...) as the
     * upper bound.
     */
    static int clamp(int v, int lo, int hi) { return Math.max(lo, Math.min(hi, v)); }

    /** Etiqueta "KEY valor" en una caja compacta. */
    static void label(String cfg, String tag, String value) {
        // The box is text width + 8 by font height + 6, with 4 px of side padding and 3 px of top
        // padding. With an empty tag, only the value is drawn, in the element's text color.
        // Otherwise the tag is drawn in the accent color and the value starts after the tag plus
        // one space.
        String text = tag.isEmpty() ? value : tag + " " + value;
        int w = tr.method_1727(text) + 8, h = tr.field_2000 + 6;
        int x = px(cfg, w), y = py(cfg, h);
        rects.put(cfg, new int[]{x, y, w, h});
        if (bgFor()) bgBox(x, y, w, h);
        if (tag.isEmpty()) {
            ctx.method_51433(tr, value, x + 4, y + 3, textFor(), shadow);
        } else {
            ctx.method_51433(tr, tag, x + 4, y + 3, accentFor(), shadow);
            ctx.method_51433(tr, value, x + 4 + tr.method_1727(tag + " "), y + 3, textFor(), shadow);
        }
    }

    /** Tecla del keystrokes; resaltada con el acento si está presionada. */
    static void key(int x, int y, int w, int h, String text, boolean down) {
        // A pressed key gets alpha 0xC0 over the accent RGB. A released key uses bgColor when the
        // element's background is on, and the constant 0x40000000 otherwise.
        int bg = down ? (0xC0000000 | (accentFor() & 0xFFFFFF)) : (bgFor() ? bgColor : 0x40000000);
        if (roundedBg || Modules.b(cur, "rounded"))
            Gfx.round(ctx, x, y, w, h, 3f, bg);
        else ctx.method_25294(x, y, x + w, y + h, bg);
        // The text is centered in the key; a pressed key draws it in 0xFFFFFFFF.
        ctx.method_51433(tr, text, x + (w - tr.method_1727(text)) / 2,
                y + (h - tr.field_2000) / 2 + 1, down ? 0xFFFFFFFF : textFor(), shadow);
    }

    /** Colores y fondo del módulo actual (cur), con los globales de respaldo. */
    static int textFor() {
        // A result of -1 falls back to the global color; any other value is used as this element's
        // color.
        int c = Modules.styleColor(cur, "color", 0);
        return c == -1 ? textColor : c;
    }
    static int accentFor() {
        int c = Modules.styleColor(cur, "accent", 3);
        return c == -1 ? accentColor : c;
    }
    static boolean bgFor() {
        // Mode 0 follows the global background switch, 1 forces a background, and any other value
        // turns it off.
        int m = Modules.i(cur, "bg");
        return m == 0 ? background : m == 1;
    }
    static void bgBox(int x, int y, int w, int h) {
        // Rounded boxes are drawn when either roundedBg or the element's rounded option is set;
        // when bgColor is 0, the rounded path receives 0x01000000 instead.
        if (roundedBg || Modules.b(cur, "rounded"))
            Gfx.round(ctx, x, y, w, h, 3f, bgColor != 0 ? bgColor : 0x01000000);
        else ctx.method_25294(x, y, x + w, y + h, bgColor);
    }

    /**
     * Sets cur first so the style helpers read this element's options, then dispatches by id; ids
     * without a case here go to Feats.hud. Cases that return without drawing, such as when
     * Extras.hideForStreamer is true, store no rect for that element this frame.
     */
    static void draw(String cfg, class_746 p) {
        cur = cfg;
        switch (cfg) {
            case "fps" -> label(cfg, "FPS", String.valueOf(mc.method_47599()));
            case "cps" -> label(cfg, "CPS", lClicks.size() + " | " + rClicks.size());
            case "coords" -> {
                if (Extras.hideForStreamer("coords")) return;
                // columnas con decimales según el módulo
                String f = "%." + Math.max(0, Math.min(2, Modules.i("coords", "decimals"))) + "f";
                label(cfg, "XYZ", String.format(f + " " + f + " " + f, p.method_23317(), p.method_23318(), p.method_23321()));
            }
            case "direction" -> { if (!Extras.hideForStreamer("direction")) label(cfg, "Dir", direction(p.method_36454())); }
            case "speed" -> label(cfg, "Vel", String.format("%.1f b/s", speed));
            case "clock" -> {
                // In 12-hour mode, hour 0 is shown as 12 am and hour 13 as 1 pm; seconds are
                // appended only when secs is set.
                LocalTime n = LocalTime.now();
                boolean h24 = Modules.b("clock", "h24");
                boolean secs = Modules.b("clock", "secs");
                int hr = h24 ? n.getHour() :
                        (n.getHour() % 12 == 0 ? 12 : n.getHour() % 12);
                label(cfg, "", String.format("%02d:%02d", hr, n.getMinute())
                        + (secs ? String.format(":%02d", n.getSecond()) : "")
                        + (h24 ? "" : (n.getHour() < 12 ? " am" : " pm")));
            }
            case "memory" -> {
                Runtime rt = Runtime.getRuntime();
                // 1048576 bytes is 1 MiB. Example: 512 used of 2048 max shows "25% 512/2048MB".
                // max is floored at 1 so the percentage never divides by zero.
                long used = (rt.totalMemory() - rt.freeMemory()) / 1048576;
                long max = rt.maxMemory() / 1048576;
                label(cfg, "RAM", (used * 100 / Math.max(1, max)) + "% " + used + "/" + max + "MB");
            }
            case "ping" -> {
                // Shows "—" when there is no connection or no list entry for p.method_5667().
                class_634 conn = mc.method_1562();
                class_640 entry = conn == null ? null : conn.method_2871(p.method_5667());
                label(cfg, "Ping", entry == null ? "—" : entry.method_2959() + " ms");
            }
            case "sprint" -> {
                // With toggle sprint on, the label has three states. With it off, the label
                // appears only while sprinting or in the editor, and nothing is drawn otherwise.
                if (toggleSprintEnabled) label(cfg, "", sprintToggled ? "[Corriendo (fijo)]" : (p.method_5624() ? "[Corriendo]" : "[Caminando]"));
                else if (p.method_5624() || editing) label(cfg, "", "[Corriendo]");
            }
            case "keystrokes" -> keystrokes(cfg);
            case "armor" -> armor(cfg, p);
            case "music" -> music(cfg);
            case "topbar" -> TopBar.draw(cfg);
            case "visualizer" -> visualizer(cfg);
            case "video" -> Video.draw(cfg);
            case "minimap" -> Extras.drawMap(cfg);
            case "server" -> { if (!Extras.hideForStreamer("server")) Feats.hud(cfg, p); }
            default -> Feats.hud(cfg, p);
        }
    }

    // --- visualizador de barras ---------------------------------------------
    static void visualizer(String cfg) {
        // The sizes come from the element's module options and are rounded to whole pixels.
        // Example: 10 bars, width 3 and gap 1 give W = 10*4 - 1 = 39, so the box is 43 wide and
        // height + 4 tall. The rect is stored before the early return, so it exists even when
        // nothing is drawn.
        int n = Math.round(Modules.f(cfg, "bars"));
        int bw = Math.round(Modules.f(cfg, "barw"));
        int gp = Math.round(Modules.f(cfg, "gap"));
        int mxh = Math.round(Modules.f(cfg, "height"));
        int W = n * (bw + gp) - gp;
        int x = px(cfg, W + 4), y = py(cfg, mxh + 4);
        rects.put(cfg, new int[]{x, y, W + 4, mxh + 4});
        // Sin música no se dibuja, salvo en el editor o con ritmo en vivo.
        if (!musicPlaying && !editing && !Beat.live()) return;
        if (Modules.b(cfg, "bg")) bgBox(x, y, W + 4, mxh + 4);
        // estilo y color de las barras
        Beat.bars(ctx, x + 2, y + 2, W, mxh, n, bw, gp,
                Modules.i(cfg, "style"), Modules.i(cfg, "color"),
                Modules.f(cfg, "opacity"), Theme.get(theme));
    }

    /**
     * Layout in a 70 x 78 box: W centered on top, A S D below it, two half-width bars showing left
     * and right CPS, then a full-width bar for field_1903. Height is 22*2 + 2 + 16 + 2 + 12 + 2 =
     * 78.
     */
    static void keystrokes(String cfg) {
        class_315 o = mc.field_1690;
        int s = 22, gp = 2;
        int w = s * 3 + gp * 2;            // 70: ancho de la caja entera
        int h = s * 2 + gp + 16 + gp + 12 + gp;
        int x = px(cfg, w), y = py(cfg, h);
        rects.put(cfg, new int[]{x, y, w, h});
        key(x + s + gp, y, s, s, "W", o.field_1894.method_1434());
        key(x, y + s + gp, s, s, "A", o.field_1913.method_1434());
        key(x + s + gp, y + s + gp, s, s, "S", o.field_1881.method_1434());
        key(x + 2 * (s + gp), y + s + gp, s, s, "D", o.field_1849.method_1434());
        // halfW = (70 - 2)/2 = 34, and the right bar takes the remaining 70 - 34 - 2 = 34.
        int halfW = (w - gp) / 2;
        int barY = y + 2 * (s + gp);
        key(x, barY, halfW, 16, lClicks.size() + " CPS", o.field_1886.method_1434());
        key(x + halfW + gp, barY, w - halfW - gp, 16, rClicks.size() + " CPS", o.field_1904.method_1434());
        key(x, barY + 16 + gp, w, 12, "———", o.field_1903.method_1434());
    }

    /**
     * Draws up to five rows of 18 px. Empty slots are skipped without advancing i, so equipped
     * items pack upward. The rect stored first is replaced at the end with the height of the rows
     * actually drawn, at least 18.
     */
    static void armor(String cfg, class_746 p) {
        // HELM-CHEST-LEGS-BOOTS-MAINHAND, uno debajo del otro
        String[] slots = {"head", "chest", "legs", "feet", "mainhand"};
        int rowH = 18, w = 56, h = rowH * slots.length;
        int x = px(cfg, w), y = py(cfg, h);
        rects.put(cfg, new int[]{x, y, w, h});
        int i = 0;
        for (String s : slots) {
            class_1799 st = p.method_6118(class_1304.method_5924(s));
            if (st == null || st.method_7960()) continue;
            int iy = y + i * rowH;
            ctx.method_51427(st, x, iy);
            ctx.method_51431(tr, st, x, iy);
            // durabilidad en color
            int color = textColor;
            String dur;
            // When method_7963 is true and method_7936 is positive, the number shown is
            // method_7936 minus method_7919. Example: 100 and 70 give 30 left, a fraction of 0.3,
            // which picks the middle of three colors (thresholds above 0.5 and above 0.2). Other
            // stacks show their count when it is above 1.
            if (st.method_7963() && st.method_7936() > 0) {
                int max = st.method_7936(), left = max - st.method_7919();
                float f = (float) left / max;
                dur = String.valueOf(left);
                color = f > .5f ? 0xFF55FF55 : f > .2f ? 0xFFFFC542 : 0xFFFF5470;
            } else dur = st.method_7947() > 1 ? String.valueOf(st.method_7947()) : "";
            if (!dur.isEmpty()) ctx.method_51433(tr, dur, x + 19, iy + 5, color, shadow);
            i++;
        }
        if (i == 0 && editing) { // editor sin armadura equipada
            if (background) ctx.method_25294(x, y, x + w, y + 18, bgColor);
            ctx.method_51433(tr, "Armadura", x + 4, y + 5, textColor, shadow);
            rects.put(cfg, new int[]{x, y, w, 18});
        } else {
            rects.put(cfg, new int[]{x, y, w, Math.max(18, i * rowH)});
        }
    }

    /**
     * Normalizes yaw to 0..360, including negative input, then rounds to the nearest 45° sector;
     * index 8 wraps to 0. Examples: -90 becomes 270, index 6, "E"; 350 gives 7.78, rounded to 8,
     * wrapped to 0, "S".
     */
    static String direction(float yaw) {
        String[] dirs = {"S", "SO", "O", "NO", "N", "NE", "E", "SE"};
        float a = ((yaw % 360) + 360) % 360;
        return dirs[Math.round(a / 45f) % 8];
    }
}
