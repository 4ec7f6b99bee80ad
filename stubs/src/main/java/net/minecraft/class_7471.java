// Stand-in for Minecraft SignedMessage (intermediary class_7471): a type the mod names, nothing more.
package net.minecraft;

public record class_7471(String content) {
}
