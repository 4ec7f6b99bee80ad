// Stand-in for Minecraft MouseInput (intermediary class_11910): a type the mod names, nothing more.
package net.minecraft;

public record class_11910(int button, int modifiers) {
}
