/*
 * Checks modules that change or replace parts of the game's own HUD, along with the fixed-key
 * toggles, the stopwatch and the HUD style. The world is set up once with a boss bar, a score line
 * and a speed effect. with() rewrites the whole config each time, turning on the potions and
 * stopwatch elements plus the given modules, then returns a frame after 20 ticks. As a result,
 * each test sees only its own modules.
 */
package mx.zalletra.oghavenhud;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Lo que reemplaza a partes del HUD del juego, las teclas fijas, el cronómetro y el estilo. */
class VanillaHudTest {

    @BeforeAll
    static void join() {
        Game.run("join singleplayer\nbossbar Dragón\nscore Puntos: 7\neffect speed 1 60");
    }

    static String with(String modules) throws Exception {
        // The whole file is replaced on each call, so modules from an earlier call do not carry
        // over.
        Game.write("oghaven-hud.json", "{\"elements\": {\"potions\": {\"on\": true}, \"stopwatch\": {\"on\": true}}, \"modules\": {" + modules + "}}");
        return Game.run("tick 20\nframe");
    }

    @Test
    void lowHealthVignetteBelowTheThreshold() throws Exception {
        Game.run("health 20");
        // At 20 health (10 hearts) and a 4-heart threshold, the vignette colour D01010 must be
        // absent.
        assertFalse(with("\"lowhp\": {\"on\": true, \"o\": {\"hearts\": 4}}").contains("D01010"));
        // 3 health is 1.5 hearts, below the threshold, so a gradient starting at the left edge is
        // drawn in that colour.
        String out = Game.run("health 3\nframe");
        assertTrue(out.lines().anyMatch(l -> l.startsWith("gradient 0 0 427 ") && l.contains("D01010")), out);
        // Restores full health for later tests.
        Game.run("health 20");
    }

    @Test
    void vanillaEffectIconsHideWithThePotionsElement() throws Exception {
        assertTrue(with("").contains("texture minecraft:hud/effect_background"));
        // hideVanilla drops the game's effect icons, while the mod's list still shows the effect.
        String out = with("\"potions\": {\"o\": {\"hideVanilla\": true}}");
        assertFalse(out.contains("texture minecraft:hud/effect_background"), out);
        assertTrue(out.contains("\"speed  "), out);
    }

    @Test
    void customCrosshairReplacesTheVanillaOne() throws Exception {
        assertTrue(with("").contains("texture minecraft:hud/crosshair"));
        String out = with("\"crosshair\": {\"on\": true, \"o\": {\"style\": 1, \"color\": 2}}");
        assertFalse(out.contains("texture minecraft:hud/crosshair"), out);
        assertTrue(out.contains("#FFFF4545"), out);
    }

    @Test
    void scoreboardHiddenAndBossBarScaled() throws Exception {
        String plain = with("");
        // With no modules, the score line shows and the boss bar title sits at 195, 3.
        assertTrue(plain.contains("\"Puntos: 7\"") && plain.contains("text 195 3 #FFFFFFFF \"Dragón\""), plain);
        String out = with("\"scoreboard\": {\"on\": true, \"o\": {\"hide\": true}}, \"bossbar\": {\"on\": true, \"o\": {\"scale\": 0.5}}");
        assertFalse(out.contains("\"Puntos: 7\""), out);
        // Half scale moves the title to 204, 2.
        assertTrue(out.contains("text 204 2 #FFFFFFFF \"Dragón\""), out);
    }

    @Test
    void toggleSprintAndSneakStayOnUntilSwitchedOff() throws Exception {
        // Presses made while both are off do not flip them once they are switched on.
        Game.write("oghaven-hud.json", "{}");
        Game.run("tick 20\nkey lctrl\nkey lshift\ntick");
        Game.write("oghaven-hud.json", "{\"toggleSprint\": true, \"modules\": {\"togglesneak\": {\"on\": true}}}");
        String before = Game.run("tick 20\nshow options");
        // The earlier presses must not show as held once the toggles are switched on.
        assertFalse(before.contains("key key.sprint 341 held") || before.contains("key key.sneak 340 held"), before);
        String held = Game.run("key lctrl\nkey lshift\ntick 2\nshow options");
        assertTrue(held.contains("key key.sprint 341 held") && held.contains("key key.sneak 340 held"), held);
        // A second press lets go.
        String off = Game.run("key lctrl\nkey lshift\ntick 2\nshow options");
        assertFalse(off.contains("key key.sprint 341 held") || off.contains("key key.sneak 340 held"), off);
    }

    @Test
    void stopwatchStartsStopsAndRestarts() throws Exception {
        with("");
        // Binds k to the stopwatch, starts it, waits 300 ms and stops it.
        Game.run("bind key.oghavenhud.stopwatch k\nkey k\ntick\nsleep 300\nkey k\ntick");
        String stopped = Game.run("sleep 200\nframe");
        // Stopped after about 0.3 s, and it stays there while time passes.
        assertTrue(stopped.matches("(?s).*\"00:00\\.[3-7]\".*"), stopped);
        String again = Game.run("key k\ntick\nframe");
        // A third press restarts it from zero.
        assertTrue(again.contains("\"00:00.0\""), again);
    }

    @Test
    void hudStyleColoursAndReset() throws Exception {
        String out = with("\"hudstyle\": {\"o\": {\"text\": 5, \"bg\": false}}");
        // Text colour 5 draws values in #FFFF3D6E, and bg false removes the #72000000 background.
        assertTrue(out.contains("#FFFF3D6E \"60\""), out);
        assertFalse(out.contains("#72000000"), out);
        Game.openMods();
        // Clicks the panel's search box and types the start of the style module's name.
        Game.run("frame\nclick 270 12\ntype estilo del");
        Game.clickOn("⚙");
        Game.clickOn("RESTABLECER");
        String reset = Game.run("key esc\nkey esc\nframe");
        // Reset brings back white text and the background.
        assertTrue(reset.contains("#FFFFFFFF \"60\"") && reset.contains("#72000000"), reset);
    }
}
