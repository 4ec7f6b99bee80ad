// Stand-in for Minecraft AbstractTexture (intermediary class_1044): a type the mod names, nothing more.
package net.minecraft;

public abstract class class_1044 {
}
