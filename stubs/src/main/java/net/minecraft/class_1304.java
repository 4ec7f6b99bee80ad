// Stand-in for Minecraft EquipmentSlot (intermediary class_1304).
package net.minecraft;

/**
 * Lacks the game's body and saddle slots, so method_5924 throws for their names.
 */
public enum class_1304 {
    MAINHAND("mainhand"), OFFHAND("offhand"), FEET("feet"), LEGS("legs"), CHEST("chest"), HEAD("head");

    private final String name;

    class_1304(String name) {
        this.name = name;
    }

    public static class_1304 method_5924(String name) {
        for (class_1304 s : values()) if (s.name.equals(name)) return s;
        throw new IllegalArgumentException("Invalid slot '" + name + "'");
    }

    public String getName() {
        return name;
    }
}
