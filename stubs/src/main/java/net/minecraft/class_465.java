// Stand-in for Minecraft HandledScreen (intermediary class_465): a container screen.
package net.minecraft;

public abstract class class_465 extends class_437 {
    protected class_465(class_2561 title) {
        super(title);
    }

    @Override
    public void method_25394(class_332 ctx, int mouseX, int mouseY, float delta) {
        super.method_25394(ctx, mouseX, mouseY, delta);
        int x = (field_22789 - 176) / 2, y = (field_22790 - 166) / 2;
        ctx.method_25294(x, y, x + 176, y + 166, 0xFFC6C6C6);
        ctx.method_51439(field_22793, field_22785, x + 8, y + 6, 0xFF404040, false);
    }

    /** A click on the container panel, in the panel's own pixels (where a slot would be). */
    @Override
    public boolean method_25402(class_11909 click, boolean doubled) {
        int x = (int) click.comp_4798() - (field_22789 - 176) / 2, y = (int) click.comp_4799() - (field_22790 - 166) / 2;
        if (x < 0 || y < 0 || x >= 176 || y >= 166) return super.method_25402(click, doubled);
        class_310.method_1551().log("container click " + x + " " + y);
        return true;
    }
}
