// Stand-in for Minecraft MessageType (intermediary class_2556): only its Parameters record is used.
package net.minecraft;

public class class_2556 {
    public record class_7602(class_2561 name) {
    }
}
