// Stand-in for Minecraft EntryListWidget (intermediary class_350): a scrolling list area.
package net.minecraft;

public class class_350 extends class_339 {
    public class_350(int x, int y, int width, int height) {
        super(x, y, width, height, class_2561.method_43470(""));
    }

    @Override
    public void method_25394(class_332 ctx, int mouseX, int mouseY, float delta) {
        if (field_22764) ctx.method_25294(method_46426(), method_46427(), method_46426() + method_25368(), method_46427() + method_25364(), 0x60000000);
    }
}
