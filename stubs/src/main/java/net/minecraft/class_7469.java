// Stand-in for Minecraft MessageSignatureData (intermediary class_7469): a type the mod names, nothing more.
package net.minecraft;

public record class_7469(byte[] data) {
}
