// Stand-in for Minecraft ItemStack (intermediary class_1799): an item, a count and its wear.
package net.minecraft;

public final class class_1799 {
    public static final class_1799 field_8037 = new class_1799(class_7923.AIR);
    private final class_1792 item;
    public int count = 1, damage, maxDamage;

    public class_1799(class_1792 item) {
        this.item = item;
        if (item == class_7923.AIR) count = 0;
    }

    public boolean method_7960() {
        return item == class_7923.AIR || count <= 0;
    }

    public boolean method_7963() {
        // Here only maxDamage counts, so unbreakable items still seem damageable, unlike the game.
        return maxDamage > 0;
    }

    public int method_7936() {
        return maxDamage;
    }

    public int method_7919() {
        return damage;
    }

    public int method_7947() {
        return count;
    }

    public class_1792 method_7909() {
        return item;
    }
}
