/*
 * Holds named text colour sets as ARGB ints, with alpha in the top byte. It has a fixed table of
 * 18 entries and an id lookup that falls back to the first one. glowFor either returns a set's
 * glow colour or, when OGHavenHud.chroma is on, a hue that moves with time and the word index. hsv
 * builds that hue as RGB, and darker scales a colour's RGB channels.
 */
package mx.zalletra.oghavenhud;

/** Paletas de la letra: blanco + acentos. 18 paletas para elegir en los ajustes. */
final class Theme {
    final String id, name;
    final int text, glow, highlight, top, bottom;
    Theme(String id, String name, int text, int glow, int highlight, int top, int bottom) {
        this.id = id; this.name = name; this.text = text;
        this.glow = glow; this.highlight = highlight; this.top = top; this.bottom = bottom;
    }

    /**
     * Order matters: index 0 is the fallback returned by get for unknown ids.
     */
    static final Theme[] ALL = {
        new Theme("hielo",     "Hielo",     0xFFFFFFFF, 0xFF8EC2FF, 0xFF4C7DFF, 0xFFA9D2FF, 0xFF3B66D6),
        new Theme("oghaven",   "OGHaven",   0xFFFFFFFF, 0xFFFF9A3C, 0xFFFF7A1A, 0xFFFFB766, 0xFFD9560B),
        new Theme("atardecer", "Atardecer", 0xFFFFF4E8, 0xFFFF7C5C, 0xFFFF5E62, 0xFFFFC371, 0xFFE0405E),
        new Theme("neon",      "Neón",      0xFFF2FFFF, 0xFF21E6FF, 0xFF00B3FF, 0xFF22F2FF, 0xFF6E2BFF),
        new Theme("lavanda",   "Lavanda",   0xFFFFFFFF, 0xFFBDA4FF, 0xFF8C6BFF, 0xFFDCCBFF, 0xFF7354F0),
        new Theme("menta",     "Menta",     0xFFFFFFFF, 0xFF5CE8B6, 0xFF14C48A, 0xFF95F7D3, 0xFF0C9670),
        new Theme("oro",       "Oro",       0xFFFFF9E6, 0xFFFFBE2E, 0xFFE59A00, 0xFFFFE18A, 0xFFC27200),
        new Theme("sangre",    "Luna roja", 0xFFFFEEF0, 0xFFFF3A5C, 0xFFE0183F, 0xFFFF8094, 0xFF84102B),
        new Theme("galaxia",   "Galaxia",   0xFFFFFFFF, 0xFFB15CFF, 0xFF7446FF, 0xFF4A2F95, 0xFF130C33),
        new Theme("sakura",    "Sakura",    0xFFFFFFFF, 0xFFFF8FB8, 0xFFFF5C9A, 0xFFFFC9DC, 0xFFE8507F),
        new Theme("oceano",    "Océano",    0xFFF0FCFF, 0xFF3FC1FF, 0xFF1E8FFF, 0xFF6FD6FF, 0xFF0B4F9C),
        new Theme("toxico",    "Tóxico",    0xFFF6FFE6, 0xFF9BFF3A, 0xFF4FC400, 0xFFC8FF6B, 0xFF2F7F00),
        new Theme("vapor",     "Vaporwave", 0xFFFFFFFF, 0xFFFF71CE, 0xFF01B4E4, 0xFFFF71CE, 0xFF01CDFE),
        new Theme("medianoche","Medianoche",0xFFE8EDFF, 0xFF6573FF, 0xFF3949AB, 0xFF2D3878, 0xFF0B1030),
        new Theme("fuego",     "Fuego",     0xFFFFF4E0, 0xFFFF5A1F, 0xFFFF3D00, 0xFFFFB03A, 0xFFC21500),
        new Theme("nieve",     "Nieve",     0xFFFFFFFF, 0xFF7FA3C7, 0xFF6C93BD, 0xFFFFFFFF, 0xFFB5CFE8),
        new Theme("carbon",    "Carbón",    0xFFFFFFFF, 0xFF5A606B, 0xFF3A3F48, 0xFF505662, 0xFF15171C),
        new Theme("bloque",    "Pasto",     0xFFFFFFFF, 0xFF4E9A35, 0xFF5DA63A, 0xFF86C95A, 0xFF3D6E2A),
    };

    static Theme get(String id) {
        // A linear scan by exact id. A null or unmatched id falls through to ALL[0], "hielo".
        for (Theme t : ALL) if (t.id.equals(id)) return t;
        return ALL[0];
    }

    /** Glow de la palabra i: tema o arcoíris animado si chroma. */
    static int glowFor(Theme th, int i) {
        if (!OGHavenHud.chroma) return th.glow;
        // The hue goes around once every 4 s, and each word index shifts it by 0.09. For example,
        // at a time whose fraction of the 4 s cycle is 0.25, word 0 gets h=0.25 and word 2 gets
        // h=0.43.
        float h = (float) (((System.currentTimeMillis() / 4000.0) + i * 0.09) % 1.0);
        // hsv returns RGB only, so full alpha is OR'ed in.
        return 0xFF000000 | hsv(h, 0.55f, 1f);
    }

    static int hsv(float h, float s, float v) {
        // h*6 picks one of six colour sectors, and f is the position inside it. Example: h=0.25,
        // s=0.55, v=1 gives i=1, f=0.5, p=0.45 and q=0.725. Case 1 then yields r=185, g=255,
        // b=115, that is 0xB9FF73.
        int i = (int) Math.floor(h * 6);
        float f = h * 6 - i, p = v * (1 - s), q = v * (1 - f * s), t = v * (1 - (1 - f) * s), r, g, b;
        // This folds any sector into 0..5, including negative ones. h=1.0 gives i=6, which maps to
        // case 0, the same red as h=0.
        switch (((i % 6) + 6) % 6) {
            case 0 -> { r = v; g = t; b = p; }
            case 1 -> { r = q; g = v; b = p; }
            case 2 -> { r = p; g = v; b = t; }
            case 3 -> { r = p; g = q; b = v; }
            case 4 -> { r = t; g = p; b = v; }
            default -> { r = v; g = p; b = q; }
        }
        // For s and v in 0..1, each channel stays in 0..255. No alpha is set.
        return (Math.round(r * 255) << 16) | (Math.round(g * 255) << 8) | Math.round(b * 255);
    }

    /** Color más oscuro; conserva el alfa. */
    static int darker(int c, float k) {
        // A k from 0 to 1 keeps every channel in 0..255. Example: 0xFF804020 with k=0.5 gives
        // 0xFF402010.
        int a = c & 0xFF000000;
        return a | (Math.round((c >> 16 & 0xFF) * k) << 16)
                 | (Math.round((c >> 8 & 0xFF) * k) << 8)
                 | Math.round((c & 0xFF) * k);
    }
}
