// Stand-in for Minecraft ItemConvertible (intermediary class_1935): a type the mod names, nothing more.
package net.minecraft;

public interface class_1935 {
}
