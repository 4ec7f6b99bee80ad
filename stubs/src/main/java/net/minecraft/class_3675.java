// Stand-in for Minecraft InputUtil (intermediary class_3675): key codes and their names.
package net.minecraft;

public class class_3675 {
    /** fromTranslationKey: "key.keyboard.74" style names back to a key. */
    public static class_306 method_15981(String name) {
        String n = name.substring(name.lastIndexOf('.') + 1);
        return class_306.of("unknown".equals(n) ? -1 : Integer.parseInt(n));
    }

    /** A key (InputUtil.Key). */
    public record class_306(int code) {
        public static class_306 of(int code) {
            return new class_306(code);
        }

        public int method_1444() {
            return code;
        }

        public String method_1441() {
            return code == -1 ? "key.keyboard.unknown" : "key.keyboard." + code;
        }
    }
}
