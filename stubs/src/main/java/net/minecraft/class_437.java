// Stand-in for Minecraft Screen (intermediary class_437): a screen with a size, widgets, and mouse
// and key input. Widgets take clicks first; Esc closes the screen.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public abstract class class_437 {
    public int field_22789;
    public int field_22790;
    protected final class_327 field_22793;
    protected final class_2561 field_22785;
    /** The screen's widgets (Fabric's Screens.getButtons hands out this live list). */
    public final List<class_339> widgets = new ArrayList<>();
    /** Fabric's per-screen after-render listeners. */
    public final List<Object> afterRender = new ArrayList<>();

    protected class_437(class_2561 title) {
        this.field_22785 = title;
        class_310 mc = class_310.method_1551();
        this.field_22793 = mc == null ? new class_327() : mc.field_1772;
    }

    public class_2561 getTitle() {
        return field_22785;
    }

    /** init(width, height) */
    public void method_25423(int width, int height) {
        this.field_22789 = width;
        this.field_22790 = height;
        widgets.clear();
        afterRender.clear();
        method_25426();
    }

    /** resize(width, height) */
    public void method_25410(int width, int height) {
        this.field_22789 = width;
        this.field_22790 = height;
        widgets.clear();
        afterRender.clear();
        method_25426();
    }

    /** init(): a screen adds its widgets here. */
    protected void method_25426() {
    }

    protected <T extends class_339> T method_37063(T widget) {
        widgets.add(widget);
        return widget;
    }

    public boolean method_25421() {
        return true;
    }

    public void method_25419() {
        class_310.method_1551().method_1507(null);
    }

    public void method_25420(class_332 ctx, int mouseX, int mouseY, float delta) {
        ctx.method_25294(0, 0, field_22789, field_22790, 0xC0101010);
    }

    public void method_25394(class_332 ctx, int mouseX, int mouseY, float delta) {
        method_25420(ctx, mouseX, mouseY, delta);
        for (class_339 w : new ArrayList<>(widgets)) w.method_25394(ctx, mouseX, mouseY, delta);
    }

    /** renderWithTooltip: the game's entry point for drawing a screen. */
    public void method_47413(class_332 ctx, int mouseX, int mouseY, float delta) {
        // No tooltip is drawn here, unlike the game's renderWithTooltip.
        method_25394(ctx, mouseX, mouseY, delta);
    }

    public boolean method_25402(class_11909 click, boolean doubled) {
        for (class_339 w : new ArrayList<>(widgets)) {
            if (w.field_22764 && w.field_22763 && w.isMouseOver(click.comp_4798(), click.comp_4799())) {
                w.onClick(click);
                return true;
            }
        }
        return false;
    }

    /**
     * Drags, releases, scrolls and typed characters reach no widget here, while the game's screen
     * passes them on to its children.
     */
    public boolean method_25403(class_11909 click, double offsetX, double offsetY) {
        return false;
    }

    public boolean method_25406(class_11909 click) {
        return false;
    }

    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        return false;
    }

    public boolean method_25404(class_11908 input) {
        // Esc always closes here, while the game first checks shouldCloseOnEsc and uses Tab and
        // the arrows to move focus.
        if (input.comp_4795() == 256) {
            method_25419();
            return true;
        }
        return false;
    }

    public boolean method_25400(class_11905 input) {
        return false;
    }
}
