// Stand-in for Minecraft SimpleOption (intermediary class_7172): one option value.
package net.minecraft;

public class class_7172<T> {
    private T field_37868;

    public class_7172(T value) {
        this.field_37868 = value;
    }

    public T method_41753() {
        return field_37868;
    }

    public void setValue(T value) {
        field_37868 = value;
    }
}
