// Stand-in for Minecraft Heightmap (intermediary class_2902): only its Type enum is used.
package net.minecraft;

public class class_2902 {
    public enum class_2903 {
        field_13202
    }
}
