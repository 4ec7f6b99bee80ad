// Stand-in for Minecraft ParticleEffect (intermediary class_2394): a type the mod names, nothing more.
package net.minecraft;

public interface class_2394 {
}
