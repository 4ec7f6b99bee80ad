// Stand-in for Minecraft HitResult (intermediary class_239): a type the mod names, nothing more.
package net.minecraft;

public abstract class class_239 {
}
