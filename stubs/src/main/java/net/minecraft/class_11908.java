// Stand-in for Minecraft KeyInput (intermediary class_11908): a key event for screens.
package net.minecraft;

public record class_11908(int comp_4795, int comp_4796, int comp_4797) {
}
