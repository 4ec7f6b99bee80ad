// Stand-in for Minecraft Text (intermediary class_2561): text with siblings and a style.
package net.minecraft;

public interface class_2561 extends class_5348 {
    static class_5250 method_43470(String text) {
        return new class_5250(text);
    }
}
