// Stand-in for Minecraft StatusEffectInstance (intermediary class_1293): an effect, its level and
// the ticks it has left (-1 forever).
package net.minecraft;

public class class_1293 {
    private final class_1291 type;
    private final int amplifier;
    private int duration;

    public class_1293(class_1291 type, int amplifier, int duration) {
        this.type = type;
        this.amplifier = amplifier;
        this.duration = duration;
    }

    /** One tick passes; false once it has run out. */
    boolean tick() {
        if (duration > 0) duration--;
        return duration != 0;
    }

    public class_6880<class_1291> method_5579() {
        return () -> type;
    }

    public int method_5578() {
        return amplifier;
    }

    public boolean method_48559() {
        return duration == -1;
    }

    public String method_48563() {
        int s = duration / 20;
        return String.format("%d:%02d", s / 60, s % 60);
    }
}
