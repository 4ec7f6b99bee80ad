// Stand-in for Minecraft PlayerEntityModel (intermediary class_591): a type the mod names, nothing more.
package net.minecraft;

public class class_591 {
}
