// Stand-in for Minecraft Item (intermediary class_1792): an item type by id.
package net.minecraft;

public class class_1792 implements class_1935 {
    private final class_2960 id;

    public class_1792(class_2960 id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return id.toString();
    }
}
