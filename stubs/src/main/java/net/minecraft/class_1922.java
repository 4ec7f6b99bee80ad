// Stand-in for Minecraft BlockView (intermediary class_1922): a type the mod names, nothing more.
package net.minecraft;

public interface class_1922 {
}
