// Stand-in for Minecraft Mouse (intermediary class_312): turns window positions into GUI positions,
// and routes clicks, drags, the wheel and movement to the screen or the player.
package net.minecraft;

public class class_312 {
    private int held = -1;

    public static double method_68880(class_1041 window, double x) {
        return x * window.method_4486() / window.method_4489();
    }

    public static double method_68884(class_1041 window, double y) {
        return y * window.method_4502() / window.method_4506();
    }

    public double guiX() {
        class_1041 w = class_310.method_1551().method_22683();
        return method_68880(w, w.cursorX);
    }

    public double guiY() {
        class_1041 w = class_310.method_1551().method_22683();
        return method_68884(w, w.cursorY);
    }

    /** The cursor moves to a window position. */
    public void moveTo(double wx, double wy) {
        class_310 mc = class_310.method_1551();
        double ox = guiX(), oy = guiY();
        mc.method_22683().cursorX = wx;
        mc.method_22683().cursorY = wy;
        if (held >= 0 && mc.field_1755 != null)
            mc.field_1755.method_25403(new class_11909(guiX(), guiY(), new class_11910(held, 0)), guiX() - ox, guiY() - oy);
    }

    public void button(int button, boolean down, int mods) {
        class_310 mc = class_310.method_1551();
        held = down ? button : -1;
        if (down) mc.method_22683().buttonsDown.add(button);
        else mc.method_22683().buttonsDown.remove(button);
        if (mc.field_1755 != null) {
            class_11909 c = new class_11909(guiX(), guiY(), new class_11910(button, mods));
            if (down) mc.field_1755.method_25402(c, false);
            else mc.field_1755.method_25406(c);
        } else {
            class_304.onKey(-100 + button, down);
        }
    }

    /** In game the window holds the cursor: its reported position moves as the mouse does. */
    public void look(double dx, double dy) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1755 != null || mc.field_1724 == null) return;
        mc.method_22683().cursorX += dx;
        mc.method_22683().cursorY += dy;
        mc.field_1724.method_5872(dx, dy);
    }

    /** onMouseScroll */
    public void method_1598(long window, double horizontal, double vertical) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1755 != null) mc.field_1755.method_25401(guiX(), guiY(), horizontal, vertical);
        else if (mc.field_1724 != null) mc.hotbarSlot = Math.floorMod(mc.hotbarSlot - (int) Math.signum(vertical), 9);
    }
}
