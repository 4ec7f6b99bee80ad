// Stand-in for Minecraft ClickableWidget (intermediary class_339): a box with a label that draws
// itself and takes clicks.
package net.minecraft;

public abstract class class_339 {
    public boolean field_22764 = true;
    public boolean field_22763 = true;
    private int x, y, width, height;
    private float alpha = 1f;
    private class_2561 message;
    private boolean hovered;

    protected class_339(int x, int y, int width, int height, class_2561 message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    public void method_25394(class_332 ctx, int mouseX, int mouseY, float delta) {
        if (!field_22764) return;
        hovered = isMouseOver(mouseX, mouseY);
        ctx.method_25294(x, y, x + width, y + height, hovered ? 0xFF808080 : 0xFF555555);
        class_327 tr = class_310.method_1551().field_1772;
        int c = ((int) (alpha * 255) << 24) | (field_22763 ? 0xFFFFFF : 0xA0A0A0);
        ctx.method_51439(tr, message, x + (width - tr.method_27525(message)) / 2, y + (height - 8) / 2, c, true);
    }

    /**
     * Unlike the game's widget, this test ignores the active and visible flags, so callers such as
     * the screen's click handler check them first.
     */
    public boolean isMouseOver(double mx, double my) {
        return mx >= x && my >= y && mx < x + width && my < y + height;
    }

    /** The widget was clicked. */
    public void onClick(class_11909 click) {
    }

    public void method_25350(float alpha) {
        this.alpha = alpha;
    }

    public int method_46426() {
        return x;
    }

    public int method_46427() {
        return y;
    }

    public void method_46421(int x) {
        this.x = x;
    }

    public void method_46419(int y) {
        this.y = y;
    }

    public int method_25368() {
        return width;
    }

    public int method_25364() {
        return height;
    }

    public void method_25358(int width) {
        this.width = width;
    }

    public void method_53533(int height) {
        this.height = height;
    }

    public boolean method_49606() {
        return hovered;
    }

    /**
     * Focus is never tracked here; always false.
     */
    public boolean method_25370() {
        return false;
    }

    public class_2561 method_25369() {
        return message;
    }

    public void setMessage(class_2561 message) {
        this.message = message;
    }
}
