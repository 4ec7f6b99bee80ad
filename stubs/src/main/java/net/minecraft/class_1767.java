// Stand-in for Minecraft DyeColor (intermediary class_1767): a type named in mixin descriptors.
package net.minecraft;

public enum class_1767 {
    WHITE, BLACK
}
