// Stand-in for Minecraft RenderLayer (intermediary class_1921): a named layer.
package net.minecraft;

public class class_1921 {
    private final String name;

    public class_1921(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
