// Stand-in for Minecraft EntityRenderState (intermediary class_10017): a type the mod names, nothing more.
package net.minecraft;

public class class_10017 {
}
