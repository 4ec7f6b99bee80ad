// Stand-in for Minecraft Model (intermediary class_3879): a type named in mixin descriptors.
package net.minecraft;

public class class_3879 {
    public static class class_9948 extends class_3879 {
    }
}
