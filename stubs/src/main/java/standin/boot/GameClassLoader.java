// Part of the stand-in loader: loads the game's, Fabric's and the mods' classes itself (so they
// see one another), passing net.minecraft classes through the Mixin transformer. Libraries and the
// loader itself come from the parent. The stand-in's own classes come first, so its GLFW answers
// for the stand-in window in place of the native library's.
package standin.boot;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.List;

final class GameClassLoader extends ClassLoader {
    private static final String[] OWN = {"net.minecraft.", "net.fabricmc.api.", "net.fabricmc.loader.api.",
            "net.fabricmc.fabric.", "net.irisshaders.", "com.mojang.", "org.lwjgl.", "standin.client.", "mx.zalletra."};
    List<String> entrypoints;
    private final ClassLoader standIn = new URLClassLoader(new URL[]{
            GameClassLoader.class.getProtectionDomain().getCodeSource().getLocation()}, null);

    static {
        registerAsParallelCapable();
    }

    GameClassLoader(ClassLoader parent) {
        super("game", parent);
    }

    static boolean own(String name) {
        for (String p : OWN) if (name.startsWith(p)) return true;
        return false;
    }

    /** The class file as it is on the classpath, untransformed; null if there is none. */
    byte[] original(String name) throws IOException {
        String path = name.replace('.', '/') + ".class";
        InputStream own = standIn.getResourceAsStream(path);
        try (InputStream in = own != null ? own : getParent().getResourceAsStream(path)) {
            return in == null ? null : in.readAllBytes();
        }
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        if (!own(name)) return super.loadClass(name, resolve);
        synchronized (getClassLoadingLock(name)) {
            Class<?> c = findLoadedClass(name);
            if (c == null) {
                byte[] b;
                try {
                    b = original(name);
                } catch (IOException e) {
                    throw new ClassNotFoundException(name, e);
                }
                if (b == null) throw new ClassNotFoundException(name);
                if (name.startsWith("net.minecraft.")) b = MixinService.transformer().transformClassBytes(name, name, b);
                c = defineClass(name, b, 0, b.length);
            }
            if (resolve) resolveClass(c);
            return c;
        }
    }
}
