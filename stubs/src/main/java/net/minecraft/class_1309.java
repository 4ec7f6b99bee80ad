// Stand-in for Minecraft LivingEntity (intermediary class_1309): health, equipment and effects.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public abstract class class_1309 extends class_1297 {
    public float field_6283, field_6220, field_6241, field_6259;
    public int field_6235;
    protected float health = 20f;
    public boolean gliding;
    public final Map<class_1304, class_1799> equipment = new EnumMap<>(class_1304.class);
    public final List<class_1293> effects = new ArrayList<>();

    protected class_1309(String name, UUID uuid) {
        super(name, uuid);
    }

    public void setHealth(float health) {
        // Lowering health starts the hurt timer here; the game's setHealth only clamps and stores.
        if (health < this.health) field_6235 = 10;
        this.health = Math.max(0, Math.min(method_6063(), health));
        alive = this.health > 0;
    }

    @Override
    public void baseTick() {
        super.baseTick();
        field_6220 = field_6283;
        field_6259 = field_6241;
        field_6283 = field_6241 = yaw;
        if (field_6235 > 0) field_6235--;
        effects.removeIf(e -> !e.tick());
    }

    public float method_6032() {
        return health;
    }

    public float method_6063() {
        // Fixed at 20 here; the game reads the max-health attribute.
        return 20f;
    }

    public boolean method_6128() {
        return gliding;
    }

    public class_1799 method_6118(class_1304 slot) {
        return equipment.getOrDefault(slot, class_1799.field_8037);
    }

    public Collection<class_1293> method_6026() {
        return effects;
    }
}
