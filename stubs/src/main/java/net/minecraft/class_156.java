// Stand-in for Minecraft Util (intermediary class_156): the OS opener records what it was asked to
// open instead of starting a browser or file manager.
package net.minecraft;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class class_156 {
    /** Everything opened, in order. */
    public static final List<String> OPENED = new ArrayList<>();

    public static class_158 method_668() {
        return class_158.LINUX;
    }

    public enum class_158 {
        LINUX;

        public void method_670(String uri) {
            OPENED.add(uri);
        }

        public void method_672(File file) {
            OPENED.add(file.getPath());
        }
    }
}
