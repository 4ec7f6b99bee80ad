// Stand-in for Minecraft BannerFlagModel (intermediary class_10377): a type the mod names, nothing more.
package net.minecraft;

public class class_10377 {
}
