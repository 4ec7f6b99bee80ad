// Stand-in for Minecraft TextFieldWidget (intermediary class_342): a one-line text field.
package net.minecraft;

public class class_342 extends class_339 {
    private String text = "";

    public class_342(int x, int y, int width, int height) {
        super(x, y, width, height, class_2561.method_43470(""));
    }

    /** write: inserts at the cursor, which stays at the end here. */
    public void method_1867(String s) {
        text += s;
    }

    public String getText() {
        return text;
    }

    public void backspace() {
        if (!text.isEmpty()) text = text.substring(0, text.offsetByCodePoints(text.length(), -1));
    }

    @Override
    public void method_25394(class_332 ctx, int mouseX, int mouseY, float delta) {
        ctx.method_25294(method_46426(), method_46427(), method_46426() + method_25368(), method_46427() + method_25364(), 0x80000000);
        ctx.method_51433(class_310.method_1551().field_1772, text + "_", method_46426() + 2, method_46427() + 2, 0xFFE0E0E0, true);
    }
}
