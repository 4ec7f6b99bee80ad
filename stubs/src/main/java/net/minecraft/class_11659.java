// Stand-in for Minecraft OrderedRenderCommandQueue (intermediary class_11659): a type the mod names, nothing more.
package net.minecraft;

public interface class_11659 {
}
