// Stand-in for Minecraft WaterFogModifier (intermediary class_11403): the fog under water.
package net.minecraft;

public class class_11403 {
    public void method_42591(class_7285 data, class_4184 camera, class_638 world, float viewDistance, class_9779 tickCounter) {
        data.field_60582 = -8f;
        data.field_60584 = 96f;
    }
}
