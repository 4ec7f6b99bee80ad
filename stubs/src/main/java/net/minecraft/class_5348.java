// Stand-in for Minecraft StringVisitable (intermediary class_5348).
package net.minecraft;

public interface class_5348 {
    String getString();
}
