// Stand-in for Minecraft BookModel (intermediary class_557): a type the mod names, nothing more.
package net.minecraft;

public class class_557 {
}
