// Stand-in for Minecraft KeyBinding (intermediary class_304): a named binding to a key code that
// tracks presses. The stand-in client presses keys through onKey.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_304 {
    /** Every binding made, the game's and the mods'. */
    public static final List<class_304> ALL = new ArrayList<>();

    private final String translationKey;
    private final int defaultCode;
    private final class_11900 category;
    private int code;
    private boolean pressed;
    private int timesPressed;

    public class_304(String translationKey, int code, class_11900 category) {
        this.translationKey = translationKey;
        this.defaultCode = code;
        this.code = code;
        this.category = category;
        ALL.add(this);
    }

    /** The host's key event: every binding on that code follows it. */
    public static void onKey(int code, boolean down) {
        for (class_304 k : ALL) {
            if (k.code != code || code == -1) continue;
            if (down) k.timesPressed++;
            k.pressed = down;
        }
    }

    /** Rebuilds the code map after keys were rebound (nothing to rebuild here: lookups are live). */
    public static void method_1426() {
        for (class_304 k : ALL) k.pressed = false;
    }

    public boolean method_1436() {
        if (timesPressed == 0) return false;
        timesPressed--;
        return true;
    }

    public boolean method_1434() {
        return pressed;
    }

    public void method_23481(boolean pressed) {
        this.pressed = pressed;
    }

    /** getTranslationKey */
    public String method_1431() {
        return translationKey;
    }

    /** getBoundKeyTranslationKey */
    public String method_1428() {
        return class_3675.class_306.of(code).method_1441();
    }

    /** setBoundKey */
    public void method_1422(class_3675.class_306 key) {
        code = key.method_1444();
    }

    public int getCode() {
        return code;
    }

    public int getDefaultCode() {
        return defaultCode;
    }

    public class_11900 getCategory() {
        return category;
    }

    /** A binding's category (a record in the game). */
    public record class_11900(class_2960 id) {
        public static class_11900 method_74698(class_2960 id) {
            return new class_11900(id);
        }
    }
}
