// Stand-in for Minecraft ChatScreen (intermediary class_408): a text field that sends its line
// on Enter.
package net.minecraft;

public class class_408 extends class_437 {
    protected class_342 field_2382;
    private final String initial;

    public class_408(String originalChatText, boolean draft) {
        super(class_2561.method_43470("Chat"));
        this.initial = originalChatText;
    }

    @Override
    protected void method_25426() {
        String old = field_2382 == null ? initial : field_2382.getText();
        field_2382 = new class_342(4, field_22790 - 12, field_22789 - 4, 12);
        field_2382.method_1867(old);
        method_37063(field_2382);
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    @Override
    public boolean method_25404(class_11908 input) {
        // Enter or keypad Enter sends the text as is, while the game trims it and sends nothing
        // for an empty line.
        if (input.comp_4795() == 257 || input.comp_4795() == 335) {
            class_310 mc = class_310.method_1551();
            mc.sendChat(field_2382.getText());
            mc.method_1507(null);
            return true;
        }
        if (input.comp_4795() == 259) {
            field_2382.backspace();
            return true;
        }
        return super.method_25404(input);
    }

    @Override
    public boolean method_25400(class_11905 input) {
        field_2382.method_1867(input.method_74226());
        return true;
    }
}
