// Stand-in for Minecraft ChatHud (intermediary class_338): the chat lines. Lines show for 10
// seconds, or all of the last 20 while the chat is focused.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_338 {
    public record Line(class_2561 text, int addedAt) {
    }

    public final List<Line> lines = new ArrayList<>();

    public void method_1812(class_2561 message) {
        method_44811(message, null, null);
    }

    public void method_44811(class_2561 message, class_7469 signatureData, class_7591 indicator) {
        lines.add(0, new Line(message, class_310.method_1551().ticks));
        if (lines.size() > 100) lines.remove(lines.size() - 1);
    }

    /** clear(clearHistory) */
    public void method_1808(boolean clearHistory) {
        // clearHistory is ignored because this stub keeps no sent-message history, which the game
        // also empties when the flag is true.
        lines.clear();
    }

    public boolean method_1819() {
        return class_310.method_1551().field_1755 instanceof class_408;
    }

    public void render(class_332 ctx, int height) {
        boolean focused = method_1819();
        int now = class_310.method_1551().ticks, y = height - 48;
        class_327 tr = class_310.method_1551().field_1772;
        int shown = 0;
        for (Line l : new ArrayList<>(lines)) {
            if (shown >= (focused ? 20 : 10) || (!focused && now - l.addedAt >= 200)) break;
            ctx.method_51439(tr, l.text, 4, y, 0xFFFFFFFF, true);
            y -= 9;
            shown++;
        }
    }
}
