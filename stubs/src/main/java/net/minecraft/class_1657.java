// Stand-in for Minecraft PlayerEntity (intermediary class_1657): hunger, inventory, display name.
package net.minecraft;

import java.util.UUID;

public abstract class class_1657 extends class_11890 {
    private final class_1702 hunger = new class_1702();
    private final class_1661 inventory = new class_1661(this);

    protected class_1657(String name, UUID uuid) {
        super(name, uuid);
    }

    public class_1702 method_7344() {
        return hunger;
    }

    public class_1661 method_31548() {
        return inventory;
    }

    /** getDisplayName */
    public class_2561 method_5476() {
        // Plain name here; the game adds team formatting and hover text.
        return method_5477();
    }
}
