// Stand-in for Minecraft GuiRenderer (intermediary class_11228): the scale GUI items are baked at.
package net.minecraft;

public class class_11228 {
    public int atlasScale() {
        return method_70895();
    }

    private int method_70895() {
        return class_310.method_1551().method_22683().method_4495();
    }
}
