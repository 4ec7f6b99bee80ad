// Stand-in for Minecraft ParticleTypes (intermediary class_2398).
package net.minecraft;

/**
 * Only five of the game's particle types exist here.
 */
public class class_2398 {
    public static final class_2400 field_11207 = new class_2400("end_rod");
    public static final class_2400 field_11248 = new class_2400("firework");
    public static final class_2400 field_11204 = new class_2400("cloud");
    public static final class_2400 field_11205 = new class_2400("crit");
    public static final class_2400 field_11208 = new class_2400("enchanted_hit");
}
