// Stand-in for Minecraft PlayerListHud (intermediary class_355): the tab list with each player's
// name and ping icon.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_355 {
    public void render(class_332 ctx, int scaledWidth, class_634 handler) {
        // Entries keep the handler's order, while the game sorts them before drawing.
        List<class_640> entries = new ArrayList<>(handler.method_2880());
        class_327 tr = class_310.method_1551().field_1772;
        int width = 150, x = scaledWidth / 2 - width / 2, y = 10;
        for (class_640 e : entries) {
            ctx.method_51433(tr, e.method_2966().name(), x, y, 0xFFFFFFFF, true);
            method_1923(ctx, width, x, y, e);
            y += 9;
        }
    }

    /** renderLatencyIcon: bars by ping. */
    protected void method_1923(class_332 context, int width, int x, int y, class_640 entry) {
        int ms = entry.method_2959();
        // A negative ping gives icon/ping_0 here, where the game draws icon/ping_unknown.
        int bars = ms < 0 ? 0 : ms < 150 ? 5 : ms < 300 ? 4 : ms < 600 ? 3 : ms < 1000 ? 2 : 1;
        context.method_25290(class_10799.field_56883, class_2960.method_60655("minecraft", "icon/ping_" + bars), x + width - 11, y, 0, 0, 10, 8, 10, 8);
    }
}
