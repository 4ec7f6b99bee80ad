// Stand-in for Minecraft NativeImageBackedTexture (intermediary class_1043): a texture over a
// NativeImage that counts its uploads.
package net.minecraft;

import java.util.function.Supplier;

public class class_1043 extends class_1044 {
    private final Supplier<String> name;
    private final class_1011 image;
    public int uploads;

    public class_1043(Supplier<String> nameSupplier, class_1011 image) {
        this.name = nameSupplier;
        this.image = image;
    }

    public void method_4524() {
        uploads++;
    }

    public class_1011 getImage() {
        return image;
    }

    @Override
    public String toString() {
        return name.get() + " " + image.method_4307() + "x" + image.method_4323();
    }
}
