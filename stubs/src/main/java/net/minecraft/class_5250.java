// Stand-in for Minecraft MutableText (intermediary class_5250): literal text, colour, style, siblings.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public final class class_5250 implements class_2561 {
    private final String literal;
    private final List<class_2561> siblings = new ArrayList<>();
    private class_2583 style = class_2583.field_24360;
    private int color = -1;

    class_5250(String literal) {
        this.literal = literal;
    }

    /**
     * The colour is kept apart from the style, unlike Minecraft, where withColor sets it in the
     * style.
     */
    public class_5250 method_54663(int rgb) {
        color = rgb;
        return this;
    }

    public class_5250 method_10852(class_2561 sibling) {
        siblings.add(sibling);
        return this;
    }

    public class_5250 method_10862(class_2583 style) {
        this.style = style;
        return this;
    }

    public class_2583 getStyle() {
        return style;
    }

    public int getColor() {
        return color;
    }

    @Override
    public String getString() {
        StringBuilder b = new StringBuilder(literal);
        for (class_2561 s : siblings) b.append(s.getString());
        return b.toString();
    }

    @Override
    public String toString() {
        return getString();
    }
}
