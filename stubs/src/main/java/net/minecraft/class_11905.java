// Stand-in for Minecraft CharInput (intermediary class_11905): one typed character.
package net.minecraft;

public record class_11905(int comp_4793, int comp_4794) {
    public String method_74226() {
        return Character.toString(comp_4793);
    }
}
