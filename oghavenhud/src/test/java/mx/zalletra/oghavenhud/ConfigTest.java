package mx.zalletra.oghavenhud;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** El archivo de configuración: recarga en caliente, guardado, perfiles y módulos. */
class ConfigTest {

    @BeforeAll
    static void join() {
        Game.run("join singleplayer");
    }

    /** Abre y cierra el panel (que guarda) y lee lo guardado. */
    static JsonObject saved() throws Exception {
        Game.run("key rshift\ntick\nkey esc");
        return JsonParser.parseString(Files.readString(Game.config("oghaven-hud.json"))).getAsJsonObject();
    }

    @Test
    void reloadClampsAndFallsBack() throws Exception {
        Game.write("oghaven-hud.json", "{\"scale\": 9, \"musicStyle\": \"rara\", \"textColor\": \"#zz\", \"lyricTilt\": -99,"
                + " \"accentColor\": \"#80FF0000\", \"elements\": {\"coords\": {\"on\": true, \"x\": 50, \"y\": 50}}}");
        String frame = Game.run("tick 20\nframe");
        JsonObject c = saved();
        assertEquals(2.5, c.get("scale").getAsDouble());
        assertEquals("box", c.get("musicStyle").getAsString());
        assertEquals("#FFFFFF", c.get("textColor").getAsString());
        assertEquals("#FF0000", c.get("accentColor").getAsString());
        assertEquals(-25, c.get("lyricTilt").getAsInt());
        // Scale 2.5: the coords label sits at the middle of a canvas 2.5 times smaller.
        assertTrue(frame.contains("#80FF0000 \"XYZ\""), frame);
    }

    /** Un valor dañado corta la lectura: lo leído antes se queda, lo de después no. */
    @Test
    void badValueKeepsWhatWasParsedBefore() throws Exception {
        Game.write("oghaven-hud.json", "{\"shadow\": true, \"liteMode\": false}");
        Game.run("tick 20");
        Game.write("oghaven-hud.json", "{\"shadow\": false, \"lyricTilt\": \"mucho\", \"liteMode\": true}");
        String out = Game.run("tick 20");
        assertTrue(out.contains("No pude leer la config"), out);
        JsonObject c = saved();
        assertFalse(c.get("shadow").getAsBoolean());
        assertFalse(c.get("liteMode").getAsBoolean());
    }

    /** Se escribe de una vez (sin .tmp que quede) y lo guardado se vuelve a leer igual. */
    @Test
    void saveWritesWholeAndReadsBackEqual() throws Exception {
        String first = saved().toString();
        Game.config("oghaven-hud.json").toFile().setLastModified(System.currentTimeMillis() + 5000);
        Game.run("tick 20");
        assertEquals(first, saved().toString());
        assertFalse(Files.exists(Game.config("oghaven-hud.json.tmp")));
    }

    @Test
    void profilesAreCreatedAndSwitched() throws Exception {
        Game.openMods();
        Game.clickOn("+  CREAR PERFIL");
        String f = Game.run("frame");
        assertTrue(f.contains("\"▣ perfil 1\""), f);
        assertTrue(Files.exists(Game.config("oghaven-perfiles/perfil 1.json")));
        Game.clickOn("CAMBIAR");
        assertTrue(Game.run("frame").contains("\"▣ default\""));
        Game.run("key esc");
        assertEquals("default", saved().get("profile").getAsString());
    }

    /** Una tarjeta se prende con su botón y RESTABLECER devuelve sus opciones. */
    @Test
    void moduleToggleAndReset() throws Exception {
        Game.openMods();
        Game.clickOn("DESACTIVADO");
        assertTrue(Game.run("frame").contains("\"XYZ\""));
        Game.clickOn("⚙");
        String page = Game.run("drag 339 113 380 113\nframe");
        assertFalse(page.contains("\"1.00x\""), page);
        Game.clickOn("RESTABLECER");
        assertTrue(Game.run("frame").contains("\"1.00x\""));
        Game.run("key esc\nkey esc");
        assertTrue(saved().getAsJsonObject("elements").getAsJsonObject("coords").get("on").getAsBoolean());
    }
}
