// Stand-in for Minecraft CreativeInventoryScreen (intermediary class_481).
package net.minecraft;

public class class_481 extends class_465 {
    public class_481() {
        super(class_2561.method_43470("Creative"));
    }
}
