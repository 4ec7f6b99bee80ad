package mx.zalletra.oghavenhud;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1657;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_3675;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_4597;

import org.joml.Matrix4f;

/**
 * Lo que llaman los mixins y algunos módulos: /limpiar, perfiles de teclas, vista libre, mano,
 * calabaza, fuego bajo, apodos y la etiqueta 3D que miran todos.
 */
public final class Extras2 {
    private Extras2() {}

    /* ═══════════════════ /limpiar ═══════════════════ */

    /** /limpiar borra el chat de tu pantalla y no se manda al servidor. */
    public static boolean clearChat(String full) {
        if (!Modules.on("chattools") || !full.trim().equalsIgnoreCase("limpiar")) return false;
        class_310.method_1551().field_1705.method_1743().method_1808(false);
        return true;
    }

    /* ═══════════════════ Perfiles de teclas ═══════════════════ */

    static Path keysFile(int slot) {
        return FabricLoader.getInstance().getConfigDir().resolve("oghaven-teclas-" + slot + ".json");
    }

    /** Guarda la tecla de cada acción en el perfil (un archivo por perfil). */
    public static void saveKeys(int slot) {
        try {
            JsonObject o = new JsonObject();
            for (class_304 k : class_310.method_1551().field_1690.field_1839) o.addProperty(k.method_1431(), k.method_1428());
            Files.writeString(keysFile(slot), o.toString());
        } catch (Throwable t) {
            System.err.println("[OGHaven HUD] No pude guardar el perfil de teclas: " + t);
        }
    }

    /** Vuelve a poner las teclas del perfil; las acciones que no estén en él se quedan como están. */
    public static void loadKeys(int slot) {
        try {
            Path f = keysFile(slot);
            if (!Files.exists(f)) return;
            JsonObject o = JsonParser.parseString(Files.readString(f)).getAsJsonObject();
            for (class_304 k : class_310.method_1551().field_1690.field_1839)
                if (o.has(k.method_1431())) k.method_1422(class_3675.method_15981(o.get(k.method_1431()).getAsString()));
            class_304.method_1426();
        } catch (Throwable t) {
            System.err.println("[OGHaven HUD] No pude usar el perfil de teclas: " + t);
        }
    }

    /* ═══════════════════ Vista libre ═══════════════════ */

    static class_304 freeKey;
    static boolean freeToggled = false, freeOn = false;
    public static float freeYaw, freePitch;

    /** Mantener (modo 0) o prender y apagar (modo 1): al empezar, la cámara parte de donde miras. */
    public static boolean freelookActive() {
        class_310 mc = class_310.method_1551();
        while (freeKey != null && freeKey.method_1436()) freeToggled = !freeToggled;
        boolean on = Modules.on("freelook") && mc.field_1724 != null && freeKey != null
                && (Modules.i("freelook", "mode") == 1 ? freeToggled : freeKey.method_1434());
        if (on && !freeOn) { freeYaw = mc.field_1724.method_36454(); freePitch = mc.field_1724.method_36455(); }
        freeOn = on;
        return on;
    }

    /** El ratón gira la cámara libre y no a tu personaje. */
    public static boolean freelookTurn(Object entity, double dx, double dy) {
        if (entity != class_310.method_1551().field_1724 || !freelookActive()) return false;
        freeYaw += (float) dx * 0.15f;
        freePitch = Math.max(-90f, Math.min(90f, freePitch + (float) dy * 0.15f));
        return true;
    }

    /* ═══════════════════ Mano, calabaza, fuego ═══════════════════ */

    public static boolean handOn() { return Modules.on("hand"); }

    /** Posición en centésimas de bloque y luego el tamaño. */
    public static void handTransform(class_4587 matrices) {
        matrices.method_46416(Modules.f("hand", "x") / 100f, Modules.f("hand", "y") / 100f, Modules.f("hand", "z") / 100f);
        float s = Modules.f("hand", "size");
        matrices.method_22905(s, s, s);
    }

    public static boolean hidePumpkin(class_2960 texture) {
        return Modules.on("nopumpkin") && "minecraft:textures/misc/pumpkinblur.png".equals(texture.toString());
    }

    /** Qué tanto baja el fuego (0 = nada). */
    public static float fireDrop() {
        return Modules.on("lowfire") ? Modules.f("lowfire", "drop") / 100f : 0f;
    }

    /* ═══════════════════ Apodos ═══════════════════ */

    /** "Nombre=Apodo, ..." — sin apodo devuelve el mismo objeto. */
    public static class_2561 nickname(class_2561 name, Object player) {
        if (!Modules.on("nicknames") || !(player instanceof class_1657 p)) return name;
        String real = p.method_5477().getString();
        for (String pair : Modules.s("nicknames", "list").split(",")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).trim().equalsIgnoreCase(real) && !pair.substring(eq + 1).isBlank())
                return class_2561.method_43470(pair.substring(eq + 1).trim());
        }
        return name;
    }

    /* ═══════════════════ Etiqueta 3D ═══════════════════ */

    /** Texto centrado en (dx, dy, dz) relativo a la cámara, siempre de frente a ella. */
    public static void label(class_4587 matrices, class_4597 vcp, class_327 font, class_4184 camera,
                             double dx, double dy, double dz, String text, int color, float scale) {
        label(matrices, vcp, font, camera, dx, dy, dz, text, color, scale, 0x60000000);
    }

    static void label(class_4587 matrices, class_4597 vcp, class_327 font, class_4184 camera,
                      double dx, double dy, double dz, String text, int color, float scale, int background) {
        matrices.method_22903();
        matrices.method_46416((float) dx, (float) dy, (float) dz);
        matrices.method_22907(camera.method_23767());
        // Y invertida: el texto se dibuja hacia abajo como en pantalla.
        matrices.method_22905(scale, -scale, scale);
        Matrix4f m = matrices.method_23760().method_23761();
        font.method_27521(text, -font.method_1727(text) / 2f, 0, color, false, m, vcp,
                class_327.class_6415.values()[1], background, 0xF000F0);
        matrices.method_22909();
    }
}
