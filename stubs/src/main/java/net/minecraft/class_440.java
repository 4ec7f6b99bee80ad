// Stand-in for Minecraft SkinOptionsScreen (intermediary class_440): the skin layer options, with Done.
package net.minecraft;

public class class_440 extends class_437 {
    private final class_437 parent;

    public class_440(class_437 parent, class_315 options) {
        super(class_2561.method_43470("Skin Customization"));
        this.parent = parent;
    }

    /**
     * Only Done is added; the game's screen also has a toggle for each skin layer.
     */
    @Override
    protected void method_25426() {
        method_37063(class_4185.method_46430(class_2561.method_43470("Done"), b -> method_25419())
                .method_46434(field_22789 / 2 - 100, field_22790 - 27, 200, 20).method_46431());
    }

    @Override
    public void method_25419() {
        class_310.method_1551().method_1507(parent);
    }
}
