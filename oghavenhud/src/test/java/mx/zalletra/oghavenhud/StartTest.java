/*
 * Checks what the mod sets up at start: the key bindings and HUD layer it registers, the default
 * HUD values read from the game, chat filtering on incoming messages, and the saved config. Every
 * test after the first joins singleplayer itself, so it does not depend on the order the tests run
 * in.
 */
package mx.zalletra.oghavenhud;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Arranque: lo que registra el punto de entrada, el HUD por defecto y un camino por mixins. */
class StartTest {

    @Test
    void entryPointRegistersKeysAndHudLayer() {
        String out = Game.run("show options\nshow hud");
        // Each binding is printed with its default key code, and the trailing newline keeps a
        // longer code from matching.
        assertTrue(out.contains("key key.oghavenhud.edit 344\n"), out);
        assertTrue(out.contains("key key.oghavenhud.music 74\n"), out);
        assertTrue(out.contains("key key.oghavenhud.hide -1\n"), out);
        assertTrue(out.contains("key key.oghavenhud.zoom 67\n"), out);
        assertTrue(out.contains("key key.oghavenhud.freelook 342\n"), out);
        List<String> layers = out.lines().filter(l -> l.startsWith("layer ")).toList();
        // The mod's HUD layer must be the last one listed.
        assertEquals("layer oghavenhud:hud", layers.get(layers.size() - 1));
    }

    @Test
    void defaultHudShowsValuesFromTheGame() {
        String out = Game.run("""
                join singleplayer
                player 10 64 -3
                equip head minecraft:diamond_helmet 10 363
                tick 20
                frame
                """);
        assertTrue(out.contains("\"FPS\"") && out.contains("\"60\""), out);
        assertTrue(out.contains("\"CPS\"") && out.contains("\"0 | 0\""), out);
        assertTrue(out.contains("\"W\"") && out.contains("\"S\""), out);
        assertTrue(out.contains("\"Ping\"") && out.contains("\"0 ms\""), out);
        assertTrue(out.contains("item minecraft:diamond_helmet"), out);
        // The helmet is equipped with 10 damage out of 363, so its durability shows as 363 − 10 =
        // 353.
        assertTrue(out.contains("\"353\""), out);
        // The coordinates element is off by default.
        assertFalse(out.contains("\"XYZ\""), out);
    }

    @Test
    void incomingChatGoesThroughTheChatHudMixin() throws Exception {
        Game.run("join singleplayer");
        // The filter's words go in the module's "o" options, and a message containing "spam" must
        // not reach the chat.
        Game.write("oghaven-hud.json", "{\"modules\": {\"chatfilter\": {\"on\": true, \"o\": {\"hide\": \"spam\"}}}}");
        String out = Game.run("tick 20\nchat Pepe compra spam barato\nchat Ana hola\nshow chat");
        assertFalse(out.contains("spam barato"), out);
        assertTrue(out.contains("chat \"<Ana> hola\""), out);
    }

    @Test
    void savedConfigReadsBack() throws Exception {
        // rshift opens the panel and esc closes it, which leaves the config file that is read
        // below.
        Game.run("join singleplayer\nkey rshift\ntick\nkey esc");
        JsonObject saved = JsonParser.parseString(Files.readString(Game.config("oghaven-hud.json"))).getAsJsonObject();
        assertTrue(saved.get("enabled").getAsBoolean());
        assertTrue(saved.getAsJsonObject("modules").has("chatfilter"));
    }
}
