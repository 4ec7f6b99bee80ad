// Stand-in for LWJGL's GLFW: the host's window is a stand-in with no native window behind it, so
// these queries answer from the stand-in window's keys, buttons and cursor. Codes are GLFW's.
package org.lwjgl.glfw;

import net.minecraft.class_1041;
import net.minecraft.class_310;

public final class GLFW {
    public static final int GLFW_RELEASE = 0, GLFW_PRESS = 1;
    public static final int GLFW_MOD_SHIFT = 0x1, GLFW_MOD_CONTROL = 0x2;
    public static final int GLFW_MOUSE_BUTTON_LEFT = 0, GLFW_MOUSE_BUTTON_RIGHT = 1;
    public static final int GLFW_KEY_UNKNOWN = -1, GLFW_KEY_B = 66, GLFW_KEY_C = 67, GLFW_KEY_G = 71, GLFW_KEY_N = 78,
            GLFW_KEY_Z = 90, GLFW_KEY_ESCAPE = 256, GLFW_KEY_ENTER = 257, GLFW_KEY_BACKSPACE = 259, GLFW_KEY_DELETE = 261,
            GLFW_KEY_RIGHT = 262, GLFW_KEY_LEFT = 263, GLFW_KEY_DOWN = 264, GLFW_KEY_UP = 265, GLFW_KEY_KP_ENTER = 335,
            GLFW_KEY_LEFT_ALT = 342, GLFW_KEY_RIGHT_ALT = 346;

    private GLFW() {
    }

    private static class_1041 window() {
        return class_310.method_1551().method_22683();
    }

    public static int glfwGetKey(long window, int key) {
        return window().keysDown.contains(key) ? GLFW_PRESS : GLFW_RELEASE;
    }

    public static int glfwGetMouseButton(long window, int button) {
        return window().buttonsDown.contains(button) ? GLFW_PRESS : GLFW_RELEASE;
    }

    public static void glfwGetCursorPos(long window, double[] x, double[] y) {
        x[0] = window().cursorX;
        y[0] = window().cursorY;
    }
}
