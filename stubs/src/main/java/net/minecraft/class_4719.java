// Stand-in for Minecraft WoodType (intermediary class_4719): a type the mod names, nothing more.
package net.minecraft;

public class class_4719 {
}
