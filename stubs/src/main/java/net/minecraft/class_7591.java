// Stand-in for Minecraft MessageIndicator (intermediary class_7591): a type the mod names, nothing more.
package net.minecraft;

public record class_7591(int color, String text) {
}
