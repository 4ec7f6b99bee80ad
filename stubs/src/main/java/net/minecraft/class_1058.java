// Stand-in for Minecraft Sprite (intermediary class_1058): a type the mod names, nothing more.
package net.minecraft;

public class class_1058 {
}
