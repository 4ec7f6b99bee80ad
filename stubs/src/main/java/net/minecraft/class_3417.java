// Stand-in for Minecraft SoundEvents (intermediary class_3417).
package net.minecraft;

/**
 * Each event is a plain id record, not registered as the game's sound events are.
 */
public class class_3417 {
    public static final class_3414 field_26980 = of("block.amethyst_block.chime");
    public static final class_3414 field_14627 = of("entity.experience_orb.pickup");
    public static final class_3414 field_15224 = of("entity.arrow.hit_player");
    public static final class_3414 field_14833 = of("block.anvil.land");
    public static final class_3414 field_14709 = of("entity.player.levelup");

    private static class_3414 of(String path) {
        return new class_3414(class_2960.method_60655("minecraft", path));
    }
}
