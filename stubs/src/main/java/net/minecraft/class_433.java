// Stand-in for Minecraft GameMenuScreen (intermediary class_433): the pause menu and its buttons.
package net.minecraft;

public class class_433 extends class_437 {
    public class_433() {
        super(class_2561.method_43470("Game Menu"));
    }

    @Override
    protected void method_25426() {
        int x = field_22789 / 2 - 102;
        method_37063(class_4185.method_46430(class_2561.method_43470("Back to Game"), b -> method_25419())
                .method_46434(x, field_22790 / 4 + 8, 204, 20).method_46431());
        // Options does nothing here, where the game opens the options screen.
        method_37063(class_4185.method_46430(class_2561.method_43470("Options..."), b -> { })
                .method_46434(x, field_22790 / 4 + 56, 98, 20).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43470("Disconnect"), this::method_19836)
                .method_46434(x, field_22790 / 4 + 104, 204, 20).method_46431());
    }

    /** The Disconnect button's action. */
    private void method_19836(class_4185 button) {
        // The game returns to the multiplayer screen after leaving a server; here it always goes
        // to the title screen.
        class_310 mc = class_310.method_1551();
        mc.disconnect();
        mc.method_1507(new class_442());
    }
}
