/*
 * Tests gameplay features by scripting the shared game and reading back options, config files,
 * world state and frame output. The local modules helper rewrites oghaven-hud.json with the reach,
 * combo and target elements on plus the given modules, waits twenty ticks for the reload and
 * returns that output. The option helper picks one line from the options dump. Since the game is
 * shared through the class, several tests restore what they changed, such as the FOV, the modules,
 * the gamma or the connection.
 */
package mx.zalletra.oghavenhud;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Funciones de juego de Feats y sus mixins, por el cliente sustituto. */
class FeatsTest {

    @BeforeAll
    static void join() throws Exception {
        // Another world's points, one of them incomplete: the others must outlive the next save.
        Files.writeString(Game.config("oghaven-waypoints.json"), "{\"otro|minecraft:overworld\": [{\"name\": \"Casa\", \"x\": 1, \"y\": 64,"
                + " \"z\": 2, \"color\": 255}, {\"name\": \"Roto\", \"x\": 5}, {\"name\": \"Mina\", \"x\": 9, \"y\": 12, \"z\": 9, \"color\": 255}]}");
        // Joining after the waypoint file is written means it is already present at the first
        // save; the player starts at the origin facing yaw -90.
        Game.run("join play.example.net\nplayer 0 64 0 -90 0");
    }

    /**
     * Unlike Game.modules, this also turns on the reach, combo and target elements, which the hit
     * test reads from the frame.
     */
    static String modules(String json) throws Exception {
        Game.write("oghaven-hud.json", "{\"elements\": {\"reach\": {\"on\": true}, \"combo\": {\"on\": true}, \"target\": {\"on\": true}},"
                + " \"modules\": {" + json + "}}");
        return Game.run("tick 20");
    }

    static String option(String name) {
        // The trailing space in the prefix keeps a name from matching a longer option that starts
        // with it; orElseThrow fails the test when the option is missing.
        return Game.run("show options").lines().filter(l -> l.startsWith("option " + name + " ")).findFirst().orElseThrow();
    }

    /** Mantener C acerca; la rueda cambia el nivel (MouseScrollMixin); al soltar vuelve el FOV. */
    @Test
    void zoomWhileHeldWheelAndRestore() throws Exception {
        // With smooth off, the zoomed FOV is expected in the very next frame, and cinematic must
        // switch smoothCamera on while C is held.
        modules("\"zoom\": {\"o\": {\"smooth\": false, \"cinematic\": true, \"level\": 4}}");
        Game.run("hold c\nframe");
        assertEquals("option fov 18", option("fov"));
        assertEquals("option smoothCamera true", option("smoothCamera"));
        // Two wheel steps up while zoomed must narrow the view further, from 18 to 14.
        Game.run("scroll 100 100 1\nscroll 100 100 1\nframe");
        assertEquals("option fov 14", option("fov"));
        // Releasing C must restore both the FOV of 70 and smoothCamera false.
        Game.run("release c\nframe");
        assertEquals("option fov 70", option("fov"));
        assertEquals("option smoothCamera false", option("smoothCamera"));
    }

    @Test
    void fullbrightRaisesGammaAndGivesItBack() throws Exception {
        modules("\"fullbright\": {\"on\": true, \"o\": {\"gamma\": 12}}");
        Game.run("frame");
        assertEquals("option gamma 12.0", option("gamma"));
        Game.openMods();
        // The click at 280 12 focuses the panel's search field, the same spot Game.search uses, so
        // the first ACTIVADO clicked next belongs to the filtered result.
        Game.run("frame\nclick 280 12\ntype brillo");
        Game.clickOn("ACTIVADO");
        Game.run("key esc");
        // Turning the card off must hand back the gamma from before the module, 0.5.
        assertEquals("option gamma 0.5", option("gamma"));
        // Switched off by a config reload, not by the panel.
        modules("\"fullbright\": {\"on\": true, \"o\": {\"gamma\": 12}}");
        Game.run("frame");
        // The empty modules object drops fullbright in a reload; with no panel click, gamma must
        // still return to 0.5.
        modules("");
        Game.run("frame");
        assertEquals("option gamma 0.5", option("gamma"));
    }

    /** La hora y el clima forzados pasan por WorldTimeMixin y WorldWeatherMixin. */
    @Test
    void forcedTimeAndWeather() throws Exception {
        modules("\"timechanger\": {\"on\": true, \"o\": {\"time\": 3}}, \"weather\": {\"on\": true, \"o\": {\"mode\": 2}}");
        // The script sets time 1000 and clear weather, yet the world must show the forced time
        // 15000 with full rain and thunder.
        String out = Game.run("time 1000\ntick\nweather 0 0\nframe\nshow world");
        assertTrue(out.contains("world time 15000 rain 1.0 thunder 1.0"), out);
        modules("\"timechanger\": {\"on\": true, \"o\": {\"time\": 5}}, \"weather\": {\"on\": true, \"o\": {\"mode\": 3}}");
        // The real time is read just before the run so the shown time can be compared within a
        // margin of 30.
        long real = Extras.realTime();
        out = Game.run("weather 0.3 0\nshow world");
        // The third space-separated word of the world line is its time value.
        long shown = Long.parseLong(out.split(" ")[2]);
        assertTrue(Math.abs(shown - real) < 30, out + " vs " + real);
        // Real weather still unknown: the server's own weather stays.
        assertTrue(out.contains("rain 0.3 thunder 0.0"), out);
        // Clearing the modules turns forced time and weather off for later tests.
        modules("");
    }

    @Test
    void waypointsAddDeleteAndLabels() throws Exception {
        modules("\"waypoints\": {\"on\": true}");
        // Key b stores a point at 10 and then at 40 blocks east; returning to the origin sets the
        // distances the labels show.
        Game.run("player 10 64 -3\nkey b\ntick\nplayer 40 64 -3\nkey b\ntick\nplayer 0 64 0\ntick");
        JsonObject file = JsonParser.parseString(Files.readString(Game.config("oghaven-waypoints.json"))).getAsJsonObject();
        assertEquals(2, file.getAsJsonArray("play.example.net|minecraft:overworld").size());
        // The other world's list must keep only its two complete entries after the save, the
        // incomplete Roto entry being left out.
        assertEquals(2, file.getAsJsonArray("otro|minecraft:overworld").size());
        String labels = Game.run("frame");
        assertTrue(labels.contains("\"◆ Punto 1  11 m\"") && labels.contains("\"◆ Punto 2  41 m\""), labels);
        // Pressing n at 38 64 -3, two blocks from Punto 2, must delete that point and keep Punto
        // 1.
        Game.run("player 38 64 -3\nkey n\ntick\nplayer 0 64 0\ntick");
        String after = Game.run("frame");
        assertTrue(after.contains("\"◆ Punto 1  11 m\"") && !after.contains("Punto 2"), after);
        Game.search("puntos de ruta");
        Game.clickOn("⚙");
        // BORRAR in the waypoints card removes the remaining point, so no label is drawn once the
        // screens close.
        Game.clickOn("BORRAR");
        Game.closeAll();
        assertFalse(Game.run("frame").contains("◆ Punto"));
    }

    @Test
    void quickTextKeysSendCommandOrChat() throws Exception {
        // t3 holds only spaces, so key 3 must send nothing, while keys 1 and 2 send the chat text
        // gg and the command /spawn.
        modules("\"autotext\": {\"on\": true, \"o\": {\"t3\": \"  \"}}");
        String out = Game.run("bind key.oghavenhud.text1 1\nbind key.oghavenhud.text2 2\nbind key.oghavenhud.text3 3\nkey 1\nkey 2\nkey 3\ntick");
        assertTrue(out.contains("sent gg") && out.contains("sent /spawn"), out);
        // Exactly two sent lines prove the blank text was skipped rather than sent empty.
        assertEquals(2, out.lines().filter(l -> l.startsWith("sent ")).count(), out);
    }

    /** Golpe: alcance, combo, objetivo, sonido, partículas y el sonido de kill. */
    @Test
    void hitsTrackReachComboTargetAndKill() throws Exception {
        modules("\"hitsound\": {\"on\": true}, \"combat\": {\"on\": true}");
        // Rival stands three blocks ahead along +x; the click at 200 150 hits it, and reach,
        // sound, particles at its position and its name as target must all appear.
        String hit = Game.run("spawn Rival 3 64 0 2\ntick\nclick 200 150\ntick\nframe");
        assertTrue(hit.contains("\"2.70 bl\""), hit);
        assertTrue(hit.contains("sound minecraft:entity.arrow.hit_player"), hit);
        assertTrue(hit.contains("particle crit 3.00 64.00 0.00") && hit.contains("particle enchanted_hit 3.00 64.00 0.00"), hit);
        assertTrue(hit.contains("\"Rival\""), hit);
        // The second hit is expected to kill Rival, which the levelup sound marks.
        String kill = Game.run("click 200 150\ntick");
        assertTrue(kill.contains("sound minecraft:entity.player.levelup"), kill);
        // The combo element then shows 2 for the two hits in a row.
        assertTrue(Game.run("frame").contains("\"2\""));
    }

    @Test
    void presenceTitleAndStatusFile() throws Exception {
        // Forty ticks give the window title and the status file time to update.
        Game.run("tick 40");
        assertTrue(Game.run("show title").contains("OGHaven Client · 1.21.11 · play.example.net"));
        JsonObject st = JsonParser.parseString(Files.readString(Game.config("oghaven-status.json"))).getAsJsonObject();
        assertEquals("multijugador", st.get("where").getAsString());
        assertEquals("play.example.net", st.get("server").getAsString());
    }

    @Test
    void panoramaKeyTakesSixViews() throws Exception {
        modules("\"panorama\": {\"on\": true}");
        // One press and four ticks must write six images, panorama_0 to panorama_5, under
        // screenshots in the game folder, and report them in chat.
        String out = Game.run("bind key.oghavenhud.panorama p\nkey p\ntick 4\nshow chat");
        assertTrue(out.contains("panorama_0..5.png"), out);
        for (int i = 0; i < 6; i++) assertTrue(Files.exists(Game.dir.resolve("screenshots/panorama_" + i + ".png")));
    }

    /** Confirmar al desconectar (PauseMixin): "No" vuelve a la pausa, "Sí" desconecta. */
    @Test
    void confirmQuitAsksFirst() throws Exception {
        modules("\"confirmquit\": {\"on\": true}");
        // Escape opens the pause menu; with confirmquit on, Disconnect must ask first instead of
        // leaving.
        Game.run("key esc");
        Game.press("Disconnect");
        assertTrue(Game.run("show screen").contains("screen class_410 \"¿Salir del servidor?\""));
        Game.press("No");
        assertTrue(Game.run("show screen").contains("screen class_433"));
        Game.press("Disconnect");
        Game.press("Yes");
        assertTrue(Game.run("show screen").contains("screen class_442"));
        // Rejoining restores the connection and the starting pose for the tests that follow.
        Game.run("join play.example.net\nplayer 0 64 0 -90 0");
    }

    /**
     * Jugador is the local player's name, so a nametag line ending in it is your own tag.
     */
    static boolean ownTag(String frame) {
        return frame.lines().anyMatch(l -> l.startsWith("nametag ") && l.endsWith(" \"Jugador\""));
    }

    /** Tu nombre (OwnNameMixin) según la cámara, y el tótem de la mano izquierda (HeldItemMixin). */
    @Test
    void ownNameTagAndOffhandTotem() throws Exception {
        // With which 1, the own tag must show in perspective 1 but not in 2; with totems in both
        // hands, only the main hand one must be drawn.
        modules("\"ownname\": {\"on\": true, \"o\": {\"which\": 1}}, \"totem\": {\"on\": true}");
        assertTrue(ownTag(Game.run("perspective 1\nframe")));
        assertFalse(ownTag(Game.run("perspective 2\nframe")));
        String hand = Game.run("perspective 0\nequip offhand minecraft:totem_of_undying\nequip mainhand minecraft:totem_of_undying\nframe");
        assertTrue(hand.contains("held mainhand minecraft:totem_of_undying") && !hand.contains("held offhand"), hand);
    }
}
