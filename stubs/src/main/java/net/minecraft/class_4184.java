// Stand-in for Minecraft Camera (intermediary class_4184): follows an entity's eyes, or stands
// four blocks behind it in third person.
package net.minecraft;

import org.joml.Quaternionf;

public class class_4184 {
    private class_243 field_18712 = new class_243(0, 0, 0);
    private float yaw, pitch;
    private boolean thirdPerson;

    /** update: places the camera for this frame. */
    public void method_19321(class_1922 area, class_1297 focus, boolean thirdPerson, boolean inverse, float tickDelta) {
        this.thirdPerson = thirdPerson;
        yaw = focus.method_36454() + (inverse ? 180 : 0);
        pitch = inverse ? -focus.method_36455() : focus.method_36455();
        method_19325(yaw, pitch);
        class_243 eye = focus.method_33571();
        // One way out, as in the game, so hooks at the end of the method see every update.
        double back = thirdPerson ? 4 : 0, ry = Math.toRadians(yaw), rp = Math.toRadians(pitch);
        double fx = -Math.sin(ry) * Math.cos(rp), fy = -Math.sin(rp), fz = Math.cos(ry) * Math.cos(rp);
        field_18712 = new class_243(eye.field_1352 - fx * back, eye.field_1351 - fy * back, eye.field_1350 - fz * back);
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
