// Stand-in for Minecraft GameOptions (intermediary class_315): the game's key bindings and options.
package net.minecraft;

/**
 * Unlike the game, nothing is loaded from or saved to options.txt.
 */
public class class_315 {
    private static final class_304.class_11900 MOVE = new class_304.class_11900(class_2960.method_60655("minecraft", "movement"));
    private static final class_304.class_11900 GAME = new class_304.class_11900(class_2960.method_60655("minecraft", "gameplay"));
    public final class_304 field_1894 = new class_304("key.forward", 87, MOVE);
    public final class_304 field_1881 = new class_304("key.back", 83, MOVE);
    public final class_304 field_1913 = new class_304("key.left", 65, MOVE);
    public final class_304 field_1849 = new class_304("key.right", 68, MOVE);
    public final class_304 field_1903 = new class_304("key.jump", 32, MOVE);
    public final class_304 field_1832 = new class_304("key.sneak", 340, MOVE);
    public final class_304 field_1867 = new class_304("key.sprint", 341, MOVE);
    /**
     * Mouse buttons come through onKey as -100 plus the button, where the game binds mouse buttons
     * as a separate input type.
     */
    public final class_304 field_1886 = new class_304("key.attack", -100, GAME);
    public final class_304 field_1904 = new class_304("key.use", -99, GAME);
    /** allKeys: the game's bindings, and the mods' once registered. */
    public class_304[] field_1839 = {field_1894, field_1881, field_1913, field_1849, field_1903, field_1832, field_1867, field_1886, field_1904};
    public boolean field_1842;
    public boolean field_1914;
    private class_5498 perspective = class_5498.FIRST_PERSON;
    private final class_7172<Double> damageTilt = new class_7172<>(1.0);
    private final class_7172<Integer> fov = new class_7172<>(70);
    private final class_7172<Double> gamma = new class_7172<>(0.5);


    public class_5498 method_31044() {
        return perspective;
    }

    public void method_31043(class_5498 perspective) {
        this.perspective = perspective;
    }

    public class_7172<Double> method_48974() {
        return damageTilt;
    }

    public class_7172<Integer> method_41808() {
        return fov;
    }

    public class_7172<Double> method_42473() {
        return gamma;
    }
}
