// Stand-in for Minecraft ResourcePackProfile (intermediary class_3288).
package net.minecraft;

public class class_3288 {
    private final String name;

    public class_3288(String name) {
        this.name = name;
    }

    public class_2561 method_14457() {
        return class_2561.method_43470(name);
    }
}
