// Stand-in for Minecraft Entity (intermediary class_1297): position, rotation, name, flags.
package net.minecraft;

import java.util.UUID;

public abstract class class_1297 {
    public double field_6014, field_6036, field_5969;
    public float field_6004;
    protected double x, y, z;
    protected float yaw, pitch;
    protected class_2561 name;
    protected UUID uuid;
    public boolean sprinting, invisible, sneaking, alive = true, onFire, inWater;

    protected class_1297(String name, UUID uuid) {
        this.name = class_2561.method_43470(name);
        this.uuid = uuid;
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    private double[] pending;

    /** Where the entity moves during the next tick (as the game's movement does). */
    public void moveTo(double x, double y, double z) {
        pending = new double[]{x, y, z};
    }

    /** The tick's movement, after baseTick. */
    public void move() {
        if (pending != null) setPos(pending[0], pending[1], pending[2]);
        pending = null;
    }

    public void setRotation(float yaw, float pitch) {
        this.yaw = yaw;
        this.pitch = pitch;
    }

    /** Start of a tick: the current position becomes the last one. */
    public void baseTick() {
        field_6014 = x;
        field_6036 = y;
        field_5969 = z;
        field_6004 = pitch;
    }

    public double method_23317() {
        return x;
    }

    public double method_23318() {
        return y;
    }

    public double method_23321() {
        return z;
    }

    public float method_36454() {
        return yaw;
    }

    public float method_36455() {
        return pitch;
    }

    public void method_36456(float yaw) {
        this.yaw = yaw;
    }

    public class_2561 method_5477() {
        return name;
    }

    public UUID method_5667() {
        return uuid;
    }

    public void method_5783(class_3414 sound, float volume, float pitch) {
        // Logged by the client here, not played in the world at the entity's position.
        class_310.method_1551().playSound(sound, volume, pitch);
    }

    public boolean method_5805() {
        return alive;
    }

    public boolean method_5624() {
        return sprinting;
    }

    public boolean method_5767() {
        return invisible;
    }

    public boolean method_18276() {
        return sneaking;
    }

    public class_243 method_33571() {
        // Eye height is fixed at 1.62 here; the game uses each entity's pose, lower when sneaking.
        return new class_243(x, y + 1.62, z);
    }

    /** changeLookDirection: the mouse turns the entity. */
    public void method_5872(double cursorDeltaX, double cursorDeltaY) {
        // Unlike the game, this does not move the last pitch and yaw by the same turn.
        pitch = Math.max(-90f, Math.min(90f, pitch + (float) cursorDeltaY * 0.15f));
        yaw += (float) cursorDeltaX * 0.15f;
    }
}
