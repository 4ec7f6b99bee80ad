// Stand-in for Minecraft NativeImage (intermediary class_1011): ARGB pixels in memory.
package net.minecraft;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

public class class_1011 implements AutoCloseable {
    private final int width, height;
    private final int[] pixels;

    public class_1011(int width, int height, boolean useStb) {
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height];
    }

    public static class_1011 method_4309(InputStream in) throws IOException {
        BufferedImage img = ImageIO.read(in);
        if (img == null) throw new IOException("Bad image");
        class_1011 n = new class_1011(img.getWidth(), img.getHeight(), false);
        for (int y = 0; y < n.height; y++)
            for (int x = 0; x < n.width; x++) n.pixels[y * n.width + x] = img.getRGB(x, y);
        return n;
    }

    public int method_4307() {
        return width;
    }

    public int method_4323() {
        return height;
    }

    public void method_61941(int x, int y, int argb) {
        pixels[y * width + x] = argb;
    }

    public int getColorArgb(int x, int y) {
        return pixels[y * width + x];
    }

    /**
     * Closing frees nothing here, so pixels stay readable after close, unlike Minecraft's
     * NativeImage, which releases its memory.
     */
    @Override
    public void close() {
    }
}
