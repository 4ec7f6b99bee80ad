// Stand-in for Minecraft BannerPatternsComponent (intermediary class_9307): a type the mod names, nothing more.
package net.minecraft;

public record class_9307() {
}
