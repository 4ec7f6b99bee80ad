/*
 * Checks that the HUD elements draw values taken from the game and that the mod's keys act only
 * when no screen is open. The config helper turns on every id in ALL, plus optional modules, by
 * rewriting oghaven-hud.json and waiting twenty ticks. The player starts at 10 64 -3 facing yaw
 * -90. Tests that change the config, such as streamer mode or a failing element, call config("")
 * again so the next test sees every element on.
 */
package mx.zalletra.oghavenhud;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Los elementos del HUD, dibujados con lo que pasa en el juego, y sus teclas. */
class HudTest {
    /**
     * The ids are split on single spaces, so a double space would add an empty id.
     */
    static final String ALL = "fps cps keystrokes coords direction ping armor speed clock memory sprint potions items combo"
            + " reach saturation server packs playtime stopwatch daycount fpsgraph durability target mouse minimap";

    /** Prende todos los elementos (y el módulo streamer si se pide) con el archivo de configuración. */
    static void config(String extra) throws Exception {
        StringBuilder els = new StringBuilder();
        // Each id becomes an "id": {"on": true} entry, with a comma only before entries after the
        // first.
        for (String id : ALL.split(" ")) els.append(els.length() == 0 ? "" : ",").append('"').append(id).append("\": {\"on\": true}");
        Game.write("oghaven-hud.json", "{\"elements\": {" + els + "}, \"modules\": {" + extra + "}}");
        Game.run("tick 20");
    }

    @BeforeAll
    static void join() throws Exception {
        Game.run("join play.example.net\nplayer 10 64 -3 -90 0");
        config("");
    }

    @Test
    void everyElementDrawsFromTheGame() {
        // The player ends two blocks east at 12 64 -3, wearing a damaged helmet, holding a totem
        // and under strength II for 90 s, at world time 30000.
        String out = Game.run("""
                equip head minecraft:diamond_helmet 350 363
                equip mainhand minecraft:totem_of_undying
                effect strength 2 90
                time 30000
                tick 10
                player 12 64 -3
                tick
                frame
                """);
        assertTrue(out.contains("\"XYZ\"") && out.contains("\"12 64 -3\""), out);
        assertTrue(out.contains("\"Dir\""), out);
        assertTrue(out.contains("\"42 ms\""), out);
        assertTrue(out.contains("item minecraft:diamond_helmet") && out.contains("#FFFF5470 \"13\""), out);
        assertTrue(out.contains("\"Vel\"") && out.contains("b/s\""), out);
        // Either 1:30 or 1:29 is accepted, since the effect may lose a second over the ticks run.
        assertTrue(out.contains("\"strength II  1:30\"") || out.contains("\"strength II  1:29\""), out);
        assertTrue(out.contains("item minecraft:totem_of_undying") && out.contains("\"1\""), out);
        assertTrue(out.contains("\"20 · 5.0\""), out);
        assertTrue(out.contains("\"play.example.net\""), out);
        // 30000 ticks is 1.25 days of 24000 ticks, shown as day 2.
        assertTrue(out.contains("\"Día\"") && out.contains("\"2\""), out);
        // Damage 350 of 363 leaves 13, the number drawn with the helmet, and 13 / 363 is about
        // 3.6%, shown as 4% in the warning.
        assertTrue(out.contains("\"⚠ Casco 4%\""), out);
        assertTrue(out.contains("texture oghavenhud:minimap") && out.contains("\"12, 64, -3\""), out);
        // Facing east (yaw -90), the arrow's white tip stands 5 px right of the white centre.
        Matcher arrow = Pattern.compile("fill (\\d+) (\\d+) \\d+ \\d+ #FFFFFFFF\nfill (\\d+) (\\d+) \\d+ \\d+ #FFFFFFFF\ntext \\S+ \\S+ #FFFFFFFF \"N\"").matcher(out);
        // The two white fills right before the N label are read as the tip and the centre, so a
        // change in drawing order makes find fail.
        assertTrue(arrow.find(), out);
        assertEquals(5, Integer.parseInt(arrow.group(1)) - Integer.parseInt(arrow.group(3)));
        assertEquals(0, Integer.parseInt(arrow.group(2)) - Integer.parseInt(arrow.group(4)));
        // A lake ten blocks north, lower than the ground (shaded darker); a hill ten blocks east, higher (lighter).
        String map = Game.run("block 12 -13 62 #4060FF\nblock 22 -3 70 #7F7F7F\ntick 10"
                + "\nshow pixel oghavenhud:minimap 32 22\nshow pixel oghavenhud:minimap 42 32");
        // Ten blocks north and ten blocks east land ten pixels from 32 32, so the map is centred
        // on the player at one block per pixel.
        assertTrue(map.contains("pixel oghavenhud:minimap 32 22 #FF3651D6") && map.contains("pixel oghavenhud:minimap 42 32 #FF8E8E8E"), map);
    }

    @Test
    void streamerModeHidesCoordinatesAndServer() throws Exception {
        // Streamer mode with its direction option must also hide Dir, while FPS keeps drawing.
        config("\"streamer\": {\"on\": true, \"o\": {\"direction\": true}}");
        String out = Game.run("frame");
        // The config is reset before the assertions, so a failing check still leaves streamer mode
        // off for the other tests.
        config("");
        assertFalse(out.contains("\"XYZ\""), out);
        assertFalse(out.contains("\"play.example.net\""), out);
        assertFalse(out.contains("\"Dir\""), out);
        assertTrue(out.contains("\"FPS\""), out);
    }

    /** Un elemento que falla se apaga solo y los demás siguen (decimales -1 escritos a mano). */
    @Test
    void aFailingElementTurnsOffAlone() throws Exception {
        config("\"reach\": {\"o\": {\"decimals\": -1}}");
        // Rival stands at the player's own position, and the click at 200 100 hits it.
        String out = Game.run("spawn Rival 12 64 -3\ntick\nclick 200 100\nframe");
        assertTrue(out.contains("Elemento 'reach' desactivado"), out);
        assertFalse(out.contains("\"Alcance\""), out);
        assertTrue(out.contains("\"Combo\"") && out.contains("\"1\""), out);
        config("");
        // A fresh config must turn reach back on and draw it again.
        assertTrue(Game.run("frame").contains("\"Alcance\""));
    }

    @Test
    void keysOpenScreensAndHideOnlyInGame() {
        // Right shift opens ModsScreen; J pressed with it open must be ignored.
        assertTrue(Game.run("key rshift\ntick\nshow screen").contains("screen ModsScreen"));
        // With a screen open, J does nothing.
        assertTrue(Game.run("key j\ntick\nshow screen").contains("screen ModsScreen"));
        // After escape closes the panel, J opens MusicScreen in game.
        assertTrue(Game.run("key esc\nkey j\ntick\nshow screen").contains("screen MusicScreen"));
        Game.run("key esc\nbind key.oghavenhud.hide h");
        String hidden = Game.run("key h\ntick\nframe");
        // Hiding removes the HUD elements but the crosshair still draws.
        assertFalse(hidden.contains("\"FPS\""), hidden);
        assertTrue(hidden.contains("texture minecraft:hud/crosshair"), hidden);
        // A second press of h must bring the HUD back.
        assertTrue(Game.run("key h\ntick\nframe").contains("\"FPS\""));
    }
}
