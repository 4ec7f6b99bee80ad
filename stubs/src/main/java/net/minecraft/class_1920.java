// Stand-in for Minecraft BlockRenderView (intermediary class_1920): a type the mod names, nothing more.
package net.minecraft;

public interface class_1920 extends class_1922 {
}
