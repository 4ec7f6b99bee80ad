// Stand-in for Minecraft FogData (intermediary class_7285).
package net.minecraft;

public class class_7285 {
    public float field_60582;
    public float field_60584;
}
