// Stand-in for Minecraft Session (intermediary class_320): the signed-in player's name and token.
package net.minecraft;

public class class_320 {
    private final String name, token;

    public class_320(String name, String token) {
        this.name = name;
        this.token = token;
    }

    public String getUsername() {
        return name;
    }

    public String method_1674() {
        return token;
    }
}
