// Stand-in for Minecraft StyleSpriteSource (intermediary class_11719): the font a text style names.
package net.minecraft;

public interface class_11719 {
    /** A font by identifier. */
    record class_11721(class_2960 id) implements class_11719 {
    }
}
