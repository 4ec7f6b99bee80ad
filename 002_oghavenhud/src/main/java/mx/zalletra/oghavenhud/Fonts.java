package mx.zalletra.oghavenhud;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_11719;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_2960;
import net.minecraft.class_327;
import net.minecraft.class_5250;

/** Estilos tipográficos para las letras: mapeo de texto a bloques Unicode
 *  (tipo cursiva, góticas, etc.) + fuentes propias del namespace oghavenhud. */
final class Fonts {
    private Fonts() {}

    /** id interno, etiqueta, fuente (o null), transformación */
    record Style(String id, String name, String font, int transform) {}

    static final int NONE = 0, SCRIPT = 1, FRAKTUR = 2, DOUBLE = 3, CIRCLED = 4,
            SMALLCAPS = 5, SANS_BOLD = 6, SANS_ITALIC = 7, SERIF_BOLD = 8,
            SERIF_BI = 9, MONO = 10, SQUARED = 11, NEG_SQUARED = 12,
            NEG_CIRCLED = 13, PAREN = 14, STRIKE = 15, UNDER = 16,
            UPSIDE = 17, WIDE = 18;

    static final Style[] ALL = {
            new Style("minecraft", "Minecraft", null, 0),
            new Style("moderna", "Moderna", "poppins", 0),
            new Style("elegante", "Elegante", "lora", 0),
            new Style("clasica", "Clásica", "serif", 0),
            new Style("maquina", "Máquina", "mono", 0),
            new Style("cursiva", "Cursiva", "fancy", SCRIPT),
            new Style("gotica", "Gótica", "fancy", FRAKTUR),
            new Style("doble", "Doble", "fancy", DOUBLE),
            new Style("burbujas", "Burbujas", "fancy", CIRCLED),
            new Style("versalitas", "Versalitas", "fancy", SMALLCAPS),
            new Style("condensada", "Condensada", "condensada", 0),
            new Style("ligera", "Ligera", "ligera", 0),
            new Style("periodico", "Periódico", "periodico", 0),
            new Style("deportiva", "Deportiva", "deportiva", 0),
            new Style("libro", "Libro", "libro", 0),
            new Style("negrita", "Negrita", "fancy", SANS_BOLD),
            new Style("italica", "Itálica", "fancy", SANS_ITALIC),
            new Style("titulo", "Título", "fancy", SERIF_BOLD),
            new Style("firma", "Firma", "fancy", SERIF_BI),
            new Style("codigo", "Código", "fancy", MONO),
            new Style("cuadros", "Cuadros", "fancy", SQUARED),
            new Style("bloques", "Bloques", "fancy", NEG_SQUARED),
            new Style("burbujas2", "Burbujas negras", "fancy", NEG_CIRCLED),
            new Style("parentesis", "Paréntesis", "fancy", PAREN),
            new Style("tachada", "Tachada", "fancy", STRIKE),
            new Style("subrayada", "Subrayada", "fancy", UNDER),
            new Style("ancha", "Ancha", "fancy", WIDE),
            new Style("alreves", "Al revés", "fancy", UPSIDE),
    };

    /** [id, nombre, adorno izquierdo, adorno derecho] de las decoraciones */
    static final String[][] DECOS = {
            {"none", "Nada", "", ""},
            {"", "", "", ""},
            {"", "", "", ""},
            {"", "", "", ""},
            {"", "", "", ""},
            {"", "", "", ""},
    };

    static Style get(String id) {
        for (Style s : ALL) if (s.id.equals(id)) return s;
        return ALL[0];
    }

    static Style cur() { return get(OGHavenHud.lyricFont); }

    static String[] deco() {
        for (String[] d : DECOS) if (d[0].equals(OGHavenHud.lyricDeco)) return d;
        return DECOS[0];
    }

    /** ¿Se puede usar el estilo (no es base y no se desactivó por error)? */
    static boolean styled() { return use && !broken && cur().font != null; }

    static boolean use = false, broken = false;

    static final String SMALL = "";
    static final String UP_FROM = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789.,!?'";
    static final String UP_TO = "";

    /** Pasa el texto a glifos Unicode según la transformación t. */
    static String map(String s, int t) {
        if (t == 0 || s == null) return s;
        if (t == STRIKE || t == UNDER) { // marca combinable tras cada carácter que no sea espacio
            int mark = t == STRIKE ? 0x336 : 0x332;
            StringBuilder b = new StringBuilder();
            for (int i = 0; i < s.length(); i++) {
                b.append(s.charAt(i));
                if (s.charAt(i) != ' ') b.append((char) mark);
            }
            return b.toString();
        }
        if (t == UPSIDE) { // voltear letra por letra; lo que no tenga formato se queda
            StringBuilder b = new StringBuilder();
            for (int i = s.length() - 1; i >= 0; i--) {
                int j = UP_FROM.indexOf(s.charAt(i));
                b.append(j >= 0 ? UP_TO.charAt(j) : s.charAt(i));
            }
            return b.toString();
        }
        StringBuilder b = new StringBuilder(s.length() * 2);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            boolean up = c >= 'A' && c <= 'Z', lo = c >= 'a' && c <= 'z';
            boolean dg = c >= '0' && c <= '9';
            int cp = -1; // -1 = sin glifo: deja el carácter en base
            switch (t) {
                case SCRIPT -> cp = up ? 0x1D4D0 + (c - 'A') : lo ? 0x1D4EA + (c - 'a') : -1;
                case FRAKTUR -> cp = up ? 0x1D56C + (c - 'A') : lo ? 0x1D586 + (c - 'a') : -1;
                case DOUBLE -> cp = up ? (c == 'C' ? 0x2102 : c == 'H' ? 0x210D : c == 'N' ? 0x2115
                        : c == 'P' ? 0x2119 : c == 'Q' ? 0x211A : c == 'R' ? 0x211D
                        : c == 'Z' ? 0x2124 : 0x1D538 + (c - 'A')) : lo ? 0x1D552 + (c - 'a')
                        : dg ? 0x1D7D8 + (c - '0') : -1;
                case CIRCLED -> cp = up ? 0x24B6 + (c - 'A') : lo ? 0x24D0 + (c - 'a')
                        : dg ? (c == '0' ? 0x24EA : 0x2460 + (c - '1')) : -1;
                case SMALLCAPS -> cp = lo ? SMALL.charAt(c - 'a') : -1;
                case SANS_BOLD -> cp = up ? 0x1D5D4 + (c - 'A') : lo ? 0x1D5EE + (c - 'a')
                        : dg ? 0x1D7EC + (c - '0') : -1;
                case SANS_ITALIC -> cp = up ? 0x1D608 + (c - 'A') : lo ? 0x1D622 + (c - 'a') : -1;
                case SERIF_BOLD -> cp = up ? 0x1D400 + (c - 'A') : lo ? 0x1D41A + (c - 'a')
                        : dg ? 0x1D7CE + (c - '0') : -1;
                case SERIF_BI -> cp = up ? 0x1D468 + (c - 'A') : lo ? 0x1D482 + (c - 'a') : -1;
                case MONO -> cp = up ? 0x1D670 + (c - 'A') : lo ? 0x1D68A + (c - 'a')
                        : dg ? 0x1D7F6 + (c - '0') : -1;
                case SQUARED -> cp = up ? 0x1F130 + (c - 'A') : lo ? 0x1F130 + (c - 'a') : -1;
                case NEG_SQUARED -> cp = up ? 0x1F170 + (c - 'A') : lo ? 0x1F170 + (c - 'a') : -1;
                case NEG_CIRCLED -> cp = up ? 0x1F150 + (c - 'A') : lo ? 0x1F150 + (c - 'a') : -1;
                case PAREN -> cp = lo ? 0x249C + (c - 'a') : up ? 0x249C + (c - 'A') : -1;
                case WIDE -> cp = up ? 0xFF21 + (c - 'A') : lo ? 0xFF41 + (c - 'a')
                        : dg ? 0xFF10 + (c - '0') : c == ' ' ? 0x3000 : -1;
            }
            if (cp < 0) b.append(c); else b.appendCodePoint(cp);
        }
        return b.toString();
    }

    static final Map<String, class_2561> CACHE = new HashMap<>();
    static String cacheFor = "";

    static class_2561 text(String s) { return textFor(cur(), s); }

    static class_2561 textFor(Style f, String s) { // mapea una vez y cachea
        String key = f.id + "" + s;
        if (!f.id.equals(cacheFor) && CACHE.size() > 600) CACHE.clear();
        class_2561 c = CACHE.get(key);
        if (c != null) return c;
        String mapped = map(s, f.transform);
        class_5250 out;
        if (f.font == null) {
            out = class_2561.method_43470(mapped);
        } else {
            class_2583 scope = class_2583.field_24360.method_27704(
                    new class_11719.class_11721(class_2960.method_60655("oghavenhud", f.font)));
            out = class_2561.method_43470(mapped).method_10862(scope);
        }
        if (CACHE.size() > 1500) CACHE.clear();
        CACHE.put(key, out);
        cacheFor = f.id; // último estilo cacheado
        return out;
    }

    static final Map<String, Integer> WIDTHS = new HashMap<>();
    static int width(class_327 font, String s) {
        boolean styled = styled(); // la fuente también entra a la clave: no mezclar
        String key = (styled ? OGHavenHud.lyricFont : "") + "" + s;
        Integer cached = WIDTHS.get(key);
        if (cached != null) return cached;
        int w;
        if (!styled) { w = font.method_1727(s); }
        else {
            try { w = font.method_27525(text(s)); }
            catch (Throwable err) { // si una fuente no carga, no romper el hud
                broken = true;
                System.err.println("[OGHaven HUD] Fuentes desactivadas: " + err);
                w = font.method_1727(s);
            }
        }
        if (WIDTHS.size() > 3000) WIDTHS.clear();
        WIDTHS.put(key, w);
        return w;
    }
}
