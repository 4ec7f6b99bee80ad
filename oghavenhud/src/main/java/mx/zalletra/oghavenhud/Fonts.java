/*
 * Turns lyric text into decorated renderings for the HUD: each entry in a table of named styles
 * pairs an id with an optional font name and a character transform. Lookups by id fall back to the
 * first entry, and cur() and deco() read the current choices from OGHavenHud's settings. textFor
 * runs map() over the raw text, then wraps the result with the style's font, caching per style and
 * text. width() measures through that same path while styled() holds, caches pixel widths, and
 * sets broken if measuring throws, which turns custom fonts off.
 */
package mx.zalletra.oghavenhud;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_11719;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_2960;
import net.minecraft.class_327;
import net.minecraft.class_5250;

final class Fonts {
    private Fonts() {}

    /**
     * A null font means plain text with no font style attached. transform selects a branch in
     * map().
     */
    record Style(String id, String name, String font, int transform) {}

    /**
     * These constants select the branches in map(); NONE makes map() return its input unchanged.
     */
    static final int NONE = 0, SCRIPT = 1, FRAKTUR = 2, DOUBLE = 3, CIRCLED = 4, SMALLCAPS = 5,
            SANS_BOLD = 6, SANS_ITALIC = 7, SERIF_BOLD = 8, SERIF_BI = 9, MONO = 10, SQUARED = 11,
            NEG_SQUARED = 12, NEG_CIRCLED = 13, PAREN = 14, STRIKE = 15, UNDER = 16, UPSIDE = 17, WIDE = 18;

    /**
     * Order matters, because ALL[0] is the fallback for any unknown id, and its null font makes
     * styled() false.
     */
    static final Style[] ALL = {
            new Style("minecraft", "Minecraft", null, NONE),
            new Style("moderna", "Moderna", "poppins", NONE),
            new Style("elegante", "Elegante", "lora", NONE),
            new Style("clasica", "Clásica", "serif", NONE),
            new Style("maquina", "Máquina", "mono", NONE),
            new Style("cursiva", "Cursiva", "fancy", SCRIPT),
            new Style("gotica", "Gótica", "fancy", FRAKTUR),
            new Style("doble", "Doble", "fancy", DOUBLE),
            new Style("burbujas", "Burbujas", "fancy", CIRCLED),
            new Style("versalitas", "Versalitas", "fancy", SMALLCAPS),
            new Style("condensada", "Condensada", "condensada", NONE),
            new Style("ligera", "Ligera", "ligera", NONE),
            new Style("periodico", "Periódico", "periodico", NONE),
            new Style("deportiva", "Deportiva", "deportiva", NONE),
            new Style("libro", "Libro", "libro", NONE),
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

    /* Decoraciones de la línea; el primer campo es el id */
    static final String[][] DECOS = {
            {"none", "Nada", "", ""},
            {"", "", "", ""},
            {"", "", "", ""},
            {"", "", "", ""},
            {"", "", "", ""},
            {"", "", "", ""},
    };

    /**
     * Both flags gate styled(); width() sets broken after a failed measurement.
     */
    static boolean use = false;
    static boolean broken = false;

    /**
     * A null or unknown id never equals any entry's id, so the scan finishes and the first style
     * is returned.
     */
    static Style get(String id) {
        for (Style s : ALL) if (s.id.equals(id)) return s;
        return ALL[0];
    }

    static Style cur() { return get(OGHavenHud.lyricFont); }

    /**
     * Matches on the first column; anything unmatched gets the "none" row.
     */
    static String[] deco() {
        for (String[] d : DECOS) if (d[0].equals(OGHavenHud.lyricDeco)) return d;
        return DECOS[0];
    }

    /** ¿Hay que pintar con fuente custom? */
    static boolean styled() { return use && !broken && cur().font != null; }

    /* ---- transformación de caracteres (calculado: cada "plano" Unicode empieza en una letra fija) ---- */
    static final String SMALL = "";
    /**
     * UP_FROM and UP_TO pair up by index: the position found in UP_FROM picks the replacement in
     * UP_TO.
     */
    static final String UP_FROM = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789.,!?'";
    static final String UP_TO   = "";

    /**
     * Works one char at a time; characters outside the ranges a transform handles are copied
     * through unchanged.
     */
    static String map(String s, int t) {
        if (t == NONE || s == null) return s;

        /* tachado / subrayado: agregan un caracter combinador tras cada letra */
        if (t == STRIKE || t == UNDER) {
            // No mark is added after spaces, so "ab c" grows from 4 chars to 7.
            int comb = (t == STRIKE) ? 0x0336 : 0x0332;
            StringBuilder b = new StringBuilder();
            for (int i = 0; i < s.length(); i++) {
                b.append(s.charAt(i));
                if (s.charAt(i) != ' ') b.append((char) comb);
            }
            return b.toString();
        }

        /* al revés: invierte la frase y cambia cada caracter conocido por su par de UP_TO */
        if (t == UPSIDE) {
            StringBuilder b = new StringBuilder();
            // Walking backwards reverses the phrase; characters missing from UP_FROM are kept as
            // they are.
            for (int i = s.length() - 1; i >= 0; i--) {
                int k = UP_FROM.indexOf(s.charAt(i));
                b.append(k >= 0 ? UP_TO.charAt(k) : s.charAt(i));
            }
            return b.toString();
        }

        // Capacity is doubled because code points above 0xFFFF take two chars each.
        StringBuilder b = new StringBuilder(s.length() * 2);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            boolean up = c >= 'A' && c <= 'Z';
            boolean lo = c >= 'a' && c <= 'z';
            boolean nu = c >= '0' && c <= '9';

            // -1 means no mapping applies, so the original char is kept.
            int cp = -1;
            switch (t) {
                // Letters are offsets from a base: 'C' becomes 0x1D4D0 + 2 = 0x1D4D2 and 'c'
                // becomes 0x1D4EA + 2 = 0x1D4EC. Digits are left alone.
                case SCRIPT:   cp = up ? 0x1D4D0 + (c - 'A') : lo ? 0x1D4EA + (c - 'a') : -1; break;
                case FRAKTUR:  cp = up ? 0x1D56C + (c - 'A') : lo ? 0x1D586 + (c - 'a') : -1; break;
                case DOUBLE:
                    // Seven capitals have fixed code points outside the contiguous run, so they
                    // get explicit cases; the others use an offset, for example 'B' becomes
                    // 0x1D538 + 1 = 0x1D539.
                    if (up) {
                        switch (c) {
                            case 'C': cp = 0x2102; break;
                            case 'H': cp = 0x210D; break;
                            case 'N': cp = 0x2115; break;
                            case 'P': cp = 0x2119; break;
                            case 'Q': cp = 0x211A; break;
                            case 'R': cp = 0x211D; break;
                            case 'Z': cp = 0x2124; break;
                            default:  cp = 0x1D538 + (c - 'A');
                        }
                    } else if (lo) cp = 0x1D552 + (c - 'a');
                    else if (nu)   cp = 0x1D7D8 + (c - '0');
                    break;
                case SMALLCAPS: cp = lo ? (int) SMALL.charAt(c - 'a') : -1; break;
                // '0' has its own code point, while '1' to '9' count up from 0x2460, so '3'
                // becomes 0x2462.
                case CIRCLED:  cp = up ? 0x24B6 + (c - 'A') : lo ? 0x24D0 + (c - 'a') : nu ? (c == '0' ? 0x24EA : 0x2460 + (c - '1')) : -1; break;
                case SANS_BOLD:   cp = up ? 0x1D5D4 + (c - 'A') : lo ? 0x1D5EE + (c - 'a') : nu ? 0x1D7EC + (c - '0') : -1; break;
                case SANS_ITALIC: cp = up ? 0x1D608 + (c - 'A') : lo ? 0x1D622 + (c - 'a') : -1; break;
                case SERIF_BOLD:  cp = up ? 0x1D400 + (c - 'A') : lo ? 0x1D41A + (c - 'a') : nu ? 0x1D7CE + (c - '0') : -1; break;
                case SERIF_BI:    cp = up ? 0x1D468 + (c - 'A') : lo ? 0x1D482 + (c - 'a') : -1; break;
                case MONO:        cp = up ? 0x1D670 + (c - 'A') : lo ? 0x1D68A + (c - 'a') : nu ? 0x1D7F6 + (c - '0') : -1; break;
                // Lowercase uses the uppercase base, so 'a' and 'A' both become 0x1F130.
                case SQUARED:     cp = up ? 0x1F130 + (c - 'A') : lo ? 0x1F130 + (c - 'a') : -1; break; /* solo mayúsculas */
                case NEG_SQUARED: cp = up ? 0x1F170 + (c - 'A') : lo ? 0x1F170 + (c - 'a') : -1; break; /* texto negativo */
                case NEG_CIRCLED: cp = up ? 0x1F150 + (c - 'A') : lo ? 0x1F150 + (c - 'a') : -1; break; /* solo mayúsculas */
                // Both cases share one base, so 'B' and 'b' both become 0x249D.
                case PAREN:       cp = lo ? 0x249C + (c - 'a') : up ? 0x249C + (c - 'A') : -1; break;
                // Also maps a space to 0x3000; '5' becomes 0xFF10 + 5 = 0xFF15.
                case WIDE:        cp = up ? 0xFF21 + (c - 'A') : lo ? 0xFF41 + (c - 'a') : nu ? 0xFF10 + (c - '0') : (c == ' ' ? 0x3000 : -1); break;
            }
            // appendCodePoint writes a surrogate pair for code points above 0xFFFF.
            if (cp < 0) b.append(c);
            else b.appendCodePoint(cp);
        }
        return b.toString();
    }

    /* ---- cache ---- */
    static final Map<String, class_2561> CACHE = new HashMap<>();
    /**
     * Holds the style id of the last insert, which the size check in textFor compares against.
     */
    static String cacheFor = "";

    /**
     * Uses the currently selected style.
     */
    static class_2561 text(String raw) { return textFor(cur(), raw); }

    static class_2561 textFor(Style st, String raw) {
        String key = st.id + "" + raw;
        // Switching styles with more than 600 entries cached drops them all. For example, 700
        // entries built under "gotica" are cleared by the first call for "cursiva".
        if (!st.id.equals(cacheFor) && CACHE.size() > 600) CACHE.clear();
        class_2561 c = CACHE.get(key);
        if (c != null) return c;
        String mapped = map(raw, st.transform);
        class_5250 made;
        // A style with no font gets a bare text object; otherwise the mapped text gets a style
        // built from the "oghavenhud" namespace and the style's font name.
        if (st.font == null) {
            made = class_2561.method_43470(mapped);
        } else {
            class_2583 style = class_2583.field_24360.method_27704(new class_11719.class_11721(class_2960.method_60655("oghavenhud", st.font)));
            made = class_2561.method_43470(mapped).method_10862(style);
        }
        // Hard cap whatever the style: at 1500 entries one more put gives 1501, and the next miss
        // clears the map before inserting.
        if (CACHE.size() > 1500) CACHE.clear();
        CACHE.put(key, made);
        cacheFor = st.id;
        return made;
    }

    /**
     * Pixel widths keyed by font id plus text, kept apart from the text cache.
     */
    static final Map<String, Integer> WIDTHS = new HashMap<>();

    static int width(class_327 f, String s) {
        boolean styled = styled();
        // Unstyled widths are measured on the raw string, and their keys carry no font id, so all
        // styles share them.
        String key = (styled ? OGHavenHud.lyricFont : "") + "" + s;
        Integer w = WIDTHS.get(key);
        if (w != null) return w;
        int width;
        if (!styled) width = f.method_1727(s);
        else {
            try {
                // Measures the same transformed, font-styled text that text() produces for
                // drawing.
                width = f.method_27525(text(s));
            } catch (Throwable t) {
                // Once broken is set, styled() is false and keys lose the font prefix, so widths
                // cached earlier under styled keys are no longer looked up.
                broken = true;   /* la fuente no cargó: nunca mas la intentamos */
                System.err.println("[OGHaven HUD] Fuentes desactivadas: " + t);
                width = f.method_1727(s);
            }
        }
        // Cap of 3000 entries; the whole map is cleared rather than trimmed.
        if (WIDTHS.size() > 3000) WIDTHS.clear();
        WIDTHS.put(key, width);
        return width;
    }
}
