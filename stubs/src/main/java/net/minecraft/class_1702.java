// Stand-in for Minecraft HungerManager (intermediary class_1702).
package net.minecraft;

public class class_1702 {
    public int food = 20;
    public float saturation = 5f;

    public float method_7589() {
        return saturation;
    }

    public int method_7586() {
        return food;
    }
}
