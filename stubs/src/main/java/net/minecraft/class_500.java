// Stand-in for Minecraft MultiplayerScreen (intermediary class_500): the server list and its buttons.
package net.minecraft;

public class class_500 extends class_437 {
    private final class_437 parent;

    public class_500(class_437 parent) {
        super(class_2561.method_43470("Play Multiplayer"));
        this.parent = parent;
    }

    @Override
    protected void method_25426() {
        method_37063(new class_350(0, 32, field_22789, field_22790 - 96));
        // Join Server does nothing here, unlike Minecraft, which connects to the selected server.
        method_37063(class_4185.method_46430(class_2561.method_43470("Join Server"), b -> { })
                .method_46434(field_22789 / 2 - 154, field_22790 - 52, 100, 20).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43470("Back"), b -> method_25419())
                .method_46434(field_22789 / 2 + 4, field_22790 - 28, 150, 20).method_46431());
    }

    @Override
    public void method_25419() {
        class_310.method_1551().method_1507(parent);
    }
}
