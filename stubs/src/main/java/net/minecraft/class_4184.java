// Stand-in for Minecraft Camera (intermediary class_4184): follows an entity's eyes, or stands
// four blocks behind it in third person.
package net.minecraft;

import org.joml.Quaternionf;

public class class_4184 {
    private class_243 field_18712 = new class_243(0, 0, 0);
    private float yaw, pitch;
    private boolean thirdPerson;

    /** update: places the camera for this frame, in the game's order: rotation from the entity,
     *  position at its eyes, then in third person the front view's turn and the move back. */
    public void method_19321(class_1937 area, class_1297 focus, boolean thirdPerson, boolean inverse, float tickDelta) {
        this.thirdPerson = thirdPerson;
        method_19325(focus.method_36454(), focus.method_36455());
        field_18712 = focus.method_33571();
        if (thirdPerson) {
            if (inverse) method_19325(yaw + 180, -pitch);
            double ry = Math.toRadians(yaw), rp = Math.toRadians(pitch);
            double fx = -Math.sin(ry) * Math.cos(rp), fy = -Math.sin(rp), fz = Math.cos(ry) * Math.cos(rp);
            field_18712 = new class_243(field_18712.field_1352 - fx * 4, field_18712.field_1351 - fy * 4, field_18712.field_1350 - fz * 4);
        }
    }

    /** setRotation: where the camera looks. */
    protected void method_19325(float yaw, float pitch) {
        this.yaw = yaw;
        this.pitch = pitch;
    }

    public class_243 getPos() {
        return field_18712;
    }

    public Quaternionf method_23767() {
        return new Quaternionf().rotationYXZ((float) Math.PI - yaw * (float) (Math.PI / 180), -pitch * (float) (Math.PI / 180), 0);
    }

    public float method_19330() {
        return yaw;
    }

    public float method_19329() {
        return pitch;
    }

    public boolean method_19333() {
        return thirdPerson;
    }
}
