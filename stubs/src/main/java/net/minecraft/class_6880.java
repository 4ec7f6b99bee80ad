// Stand-in for Minecraft RegistryEntry (intermediary class_6880).
package net.minecraft;

public interface class_6880<T> {
    T comp_349();
}
