package mx.zalletra.oghavenhud;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Vista y mundo: AFK, estelas, combate, agua, vista libre, mano, calabaza, fuego y escala del inventario. */
class ViewTest {

    @BeforeAll
    static void join() {
        Game.run("join singleplayer\nplayer 0 64 0 0 0");
    }

    @BeforeEach
    void noScreen() {
        Game.closeAll();
    }

    /** Sin tocar nada pasa a tercera persona y gira sola; cualquier movimiento la regresa. */
    @Test
    void afkCameraTurnsAndComesBack() throws Exception {
        Game.modules("\"afkcam\": {\"on\": true, \"o\": {\"minutes\": 0.005, \"speed\": 2}}");
        String afk = Game.run("tick\nsleep 400\ntick 3\nshow options\nshow player");
        assertTrue(afk.contains("option perspective THIRD_PERSON_BACK"), afk);
        assertFalse(afk.contains("yaw 0.0 pitch 0.0 health"), afk);
        assertTrue(Game.run("player 3 64 0\ntick\nshow options").contains("option perspective FIRST_PERSON"));
        Game.modules("");
    }

    @Test
    void elytraTrailsWhileGlidingFast() throws Exception {
        Game.modules("\"wingtip\": {\"on\": true, \"o\": {\"style\": 1}}");
        Game.run("state gliding on\ntick\nplayer 0 64 0.2\ntick\nframe");
        String fast = Game.run("player 0 64 1.2\ntick\nframe");
        assertTrue(fast.contains("particle end_rod -1.10 64.40 1.20") && fast.contains("particle end_rod 1.10 64.40 1.20"), fast);
        assertFalse(Game.run("player 0 64 1.4\ntick\nframe").contains("particle "));
        Game.run("state gliding off");
    }

    @Test
    void combatFeelZeroTiltRestoredWhenOff() throws Exception {
        Game.modules("\"combat\": {\"on\": true}");
        assertTrue(Game.run("show options").contains("option damageTilt 0.0"));
        Game.modules("");
        assertTrue(Game.run("show options").contains("option damageTilt 1.0"));
    }

    /** WaterFogMixin: el agua clara aleja el final de la niebla. */
    @Test
    void clearWaterPushesTheFogOut() throws Exception {
        Game.run("state water on");
        assertTrue(Game.run("frame").contains("fog water -8.0 96.0"));
        Game.modules("\"clearwater\": {\"on\": true, \"o\": {\"distance\": 160}}");
        assertTrue(Game.run("frame").contains("fog water -8.0 160.0"));
        Game.run("state water off");
    }

    /** Con Alt el ratón gira la cámara y no al jugador (EntityMixin y el gancho de la cámara). */
    @Test
    void freelookTurnsTheCameraOnly() throws Exception {
        Game.modules("\"freelook\": {\"on\": true}");
        String free = Game.run("player 0 64 0 0 0\ntick\nhold lalt\nlook 200 0\nframe\nshow player");
        assertTrue(free.contains("yaw 0.0 pitch 0.0") && free.contains("camera yaw 30.0"), free);
        String back = Game.run("release lalt\nframe\nshow player");
        assertTrue(back.contains("camera yaw 0.0"), back);
        String turned = Game.run("look 200 0\nshow player");
        assertTrue(turned.contains("player 0.00 64.00 0.00 yaw 30.0"), turned);
        Game.run("player 0 64 0 0 0\ntick");
        // In third person the camera circles the player; the front view still faces the player.
        String behind = Game.run("perspective 1\nhold lalt\nlook 600 0\nframe\nshow player");
        assertTrue(behind.contains("camera yaw 90.0 pitch 0.0 at 4.00 65.62 "), behind);
        String front = Game.run("perspective 2\nframe\nshow player");
        assertTrue(front.contains("camera yaw 270.0") && front.contains(" at -4.00 65.62 "), front);
        Game.run("release lalt\nperspective 0");
    }

    /** Mano (HeldItemMixin), calabaza (HudOverlayMixin) y fuego bajo (OverlayMixin). */
    @Test
    void handPumpkinAndFire() throws Exception {
        Game.run("perspective 0\nequip mainhand minecraft:iron_sword\nequip head minecraft:carved_pumpkin\nstate fire on");
        String plain = Game.run("frame");
        assertTrue(plain.contains("held mainhand minecraft:iron_sword at 0.56 -0.52 -0.72 scale 1.00"), plain);
        assertTrue(plain.contains("texture minecraft:textures/misc/pumpkinblur.png") && plain.contains("fire overlay y -0.30"), plain);
        Game.modules("\"hand\": {\"on\": true, \"o\": {\"size\": 0.5, \"x\": 10}}, \"nopumpkin\": {\"on\": true},"
                + " \"lowfire\": {\"on\": true, \"o\": {\"drop\": 30}}");
        String out = Game.run("frame");
        assertTrue(out.contains("held mainhand minecraft:iron_sword at 0.38 -0.26 -0.36 scale 0.50"), out);
        assertFalse(out.contains("pumpkinblur"), out);
        assertTrue(out.contains("fire overlay y -0.60"), out);
        Game.run("state fire off\nequip head minecraft:air");
        Game.modules("");
    }

    /** Contenedores a otra escala (Screen, GameRenderer, Mouse y GuiAtlas mixins); el HUD no cambia. */
    @Test
    void inventoryScaleOnlyForContainers() throws Exception {
        Game.run("window 1920 1080 2");
        Game.modules("\"invscale\": {\"on\": true, \"o\": {\"scale\": 6}}");
        String inv = Game.run("open inventory\nshow screen\nframe");
        assertTrue(inv.contains("screen class_490 \"Crafting\" 480x270"), inv);
        assertTrue(inv.contains("text 320 116 #FF404040 \"Crafting\"") && inv.contains("atlas 4"), inv);
        // The player's figure (DrawContextMixin) grows with the rest: box and scale doubled.
        assertTrue(inv.contains("entity 356 120 454 260 scale 60.0"), inv);
        assertTrue(inv.contains("text 9 6 #FFFF8A1F \"FPS\""), inv);
        // Drawn twice as big: the panel pixel (8, 6) of the title sits at GUI (320, 116), and a click there reaches it.
        assertTrue(Game.run("click 320 116").contains("container click 8 6"));
        Game.run("close");
        assertTrue(Game.run("open chat\nshow screen").contains("screen class_408 \"Chat\" 960x540"));
        Game.run("close");
        Game.modules("\"invscale\": {\"on\": true, \"o\": {\"scale\": 6, \"which\": 1}}");
        assertTrue(Game.run("open chest\nshow screen").contains("960x540"));
        Game.run("close\nwindow 854 480");
    }
}
