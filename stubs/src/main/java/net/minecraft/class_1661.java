// Stand-in for Minecraft PlayerInventory (intermediary class_1661): 36 slots plus what is worn.
package net.minecraft;

public class class_1661 {
    public final class_1799[] main = new class_1799[36];
    private final class_1309 owner;

    public class_1661(class_1309 owner) {
        this.owner = owner;
        java.util.Arrays.fill(main, class_1799.field_8037);
    }

    /** count(Item): every stack of that item, held and worn included. */
    public int method_18861(class_1792 item) {
        int n = 0;
        for (class_1799 s : main) if (s.method_7909() == item) n += s.method_7947();
        for (class_1799 s : owner.equipment.values()) if (s.method_7909() == item) n += s.method_7947();
        return n;
    }
}
