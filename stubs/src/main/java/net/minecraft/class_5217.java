// Stand-in for Minecraft WorldProperties (intermediary class_5217): a type the mod names, nothing more.
package net.minecraft;

public interface class_5217 {
}
