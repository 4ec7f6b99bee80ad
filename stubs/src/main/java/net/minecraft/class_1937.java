// Stand-in for Minecraft World (intermediary class_1937): rain and thunder levels.
package net.minecraft;

public abstract class class_1937 {
    protected float rainGradient, thunderGradient;

    public float method_8430(float delta) {
        // Ignores delta here; the game interpolates from the last level.
        return rainGradient;
    }

    public float method_8478(float delta) {
        return thunderGradient;
    }

    public void method_8519(float rainGradient) {
        this.rainGradient = rainGradient;
    }

    public void method_8496(float thunderGradient) {
        this.thunderGradient = thunderGradient;
    }
}
