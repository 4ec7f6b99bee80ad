package mx.zalletra.oghavenhud;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.web.WebServers;

/** Lo que el mod pide a los servidores de afuera, contestado por sus sustitutos con datos de prueba. */
class WebTest {
    static Path data;

    static String id(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
    }

    static final String HAT = "{\"kind\": \"hat\", \"model\": {\"palette\": [\"#ff0000\", \"#00ff00\"], \"glow\": [1],"
            + " \"parts\": [{\"size\": [2, 1, 1], \"voxels\": \"01\"}]}}";

    @BeforeAll
    static void servers() throws Exception {
        data = Files.createTempDirectory("web");
        Files.createDirectories(data.resolve("cosmetics"));
        Files.writeString(data.resolve("cosmetics/" + id("Ana") + ".json"),
                "[" + HAT + ", {\"kind\": \"hat\", \"model\": {\"palette\": [\"#fff\"], \"parts\": [{\"size\": [2, 2, 2], \"voxels\": \"0\"}]}}]");
        Files.createDirectories(data.resolve("images"));
        ImageIO.write(new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB), "png", data.resolve("images/luna.png").toFile());
        Files.writeString(data.resolve("cities.json"), "[{\"name\": \"Lima\", \"latitude\": -12.05, \"longitude\": -77.04}]");
        Files.writeString(data.resolve("weather.json"), "[{\"latitude\": -12, \"longitude\": -77, \"weather_code\": 63},"
                + " {\"latitude\": 40, \"longitude\": -3, \"weather_code\": 0}]");
        Files.writeString(data.resolve("session-token.txt"), "token-local");
        WebServers.start(data, Path.of("../stubs/web/server.p12"));
        // Off before joining: its first lookup waits for the OGHaven users the cosmetics reply names.
        Game.write("oghaven-hud.json", "{\"modules\": {\"nowplaying\": {\"on\": false}}}");
        Game.run("tick 20\njoin play.example.net\nplayer 0 64 0 0 0\nperspective 0\ntick 20\nspawn Ana 0 64 4");
    }

    @BeforeEach
    void noScreen() {
        Game.closeAll();
    }

    /** Espera a que llegue la respuesta de fondo: hasta que el cuadro muestre lo pedido. */
    static String until(String script, String wanted) throws Exception {
        String out = "";
        for (int i = 0; i < 40 && !out.contains(wanted); i++) {
            Thread.sleep(100);
            out = Game.run(script);
        }
        return out;
    }

    /** Cosméticos: el modelo bueno se dibuja sobre el jugador, el malo se descarta, y un 503 no borra lo que había. */
    @Test
    void cosmeticsAreFetchedAndDrawn() throws Exception {
        Game.modules("\"nowplaying\": {\"on\": false}");
        String out = until("tick\nframe", "vertices ");
        // One hat of two voxels (the second item, with too few voxels for its size, is dropped).
        assertTrue(out.contains("vertices text_background 80\n"), out);
        Files.move(data.resolve("cosmetics"), data.resolve("cosmetics-off"));
        String kept = until("spawn Leo 1 64 5\nsleep 4100\ntick\nsleep 300\nframe", "vertices ");
        assertTrue(kept.contains("vertices "), kept);
        Files.move(data.resolve("cosmetics-off"), data.resolve("cosmetics"));
    }

    /** Lo que escucha Ana: tarjeta con carátula del host permitido; modo texto; carátula no permitida. */
    @Test
    void whatOthersListenTo() throws Exception {
        Files.createDirectories(data.resolve("nowplaying"));
        Files.writeString(data.resolve("nowplaying/" + id("Ana") + ".json"),
                "{\"t\": \"Luna\", \"a\": \"Vela\", \"c\": \"https://is2-ssl.mzstatic.com/image/thumb/luna.png\"}");
        until("tick\nframe", "vertices ");
        Game.write("oghaven-hud.json", "{\"modules\": {\"nowplaying\": {\"on\": true}}}");
        String card = until("tick 20\nframe", "\"Luna\"");
        assertTrue(card.lines().anyMatch(l -> l.startsWith("label3d ") && l.endsWith("\"Luna\"")), card);
        Game.write("oghaven-hud.json", "{\"modules\": {\"nowplaying\": {\"on\": true, \"o\": {\"style\": 1}}}}");
        String text = Game.run("tick 20\nframe");
        assertTrue(text.lines().anyMatch(l -> l.startsWith("label3d ") && l.endsWith("\"♪ Luna — Vela\"")), text);
        Game.write("oghaven-hud.json", "{\"modules\": {\"nowplaying\": {\"on\": true}}}");
        String cover = until("tick 20\nframe", "oghavenhud:np/");
        assertTrue(cover.contains("vertices text oghavenhud:np/"), cover);
        // Only the image host's thumbnails are downloaded; anything else keeps the placeholder.
        assertFalse(NowPlaying.allowed("https://evil.example/image/thumb/luna.png"));
    }

    /** Clima "Como afuera": la ciudad se busca, y el código de lluvia (63) trae lluvia sin truenos. */
    @Test
    void realWeatherByCity() throws Exception {
        Game.write("oghaven-hud.json", "{\"modules\": {\"nowplaying\": {\"on\": false},"
                + " \"weather\": {\"on\": true, \"o\": {\"mode\": 3, \"city\": \"lima\"}}}}");
        String out = until("tick 20\nweather 0 1\nshow world", "rain 1.0 thunder 0.0");
        assertTrue(out.contains("rain 1.0 thunder 0.0"), out);
        Game.write("oghaven-hud.json", "{\"modules\": {\"nowplaying\": {\"on\": false}}}");
        Game.run("tick 20");
    }

    /** "Usar" sube la skin con el token de la sesión; sin token válido, 401; "Capas de la skin" abre el juego. */
    @Test
    void skinLibraryUploads() throws Exception {
        Path home = Files.createTempDirectory("home");
        System.setProperty("user.home", home.toString());
        Path skins = Files.createDirectories(home.resolve(".oghaven/skins"));
        ImageIO.write(new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB), "png", skins.resolve("roja.png").toFile());
        Files.writeString(skins.resolve("skins.json"), "{\"skins\": [{\"file\": \"roja.png\", \"name\": \"Roja\", \"variant\": \"slim\"},"
                + " {\"file\": \"falta.png\", \"name\": \"Falta\"}, {\"file\": \"roja.png\", \"name\": null}]}");
        Game.search("cambiar skin");
        Game.clickOn("⚙");
        Game.clickOn("ABRIR");
        String lib = Game.run("sleep 260\nframe");
        assertTrue(lib.contains("\"Roja\"") && !lib.contains("\"Falta\""), lib);
        Game.clickOn("Usar");
        String done = until("frame", "¡Listo!");
        assertTrue(done.contains("¡Listo! Vuelve a entrar al servidor para verla"), done);
        assertTrue(Files.exists(data.resolve("skins/uploaded-slim.png")));
        Files.writeString(data.resolve("session-token.txt"), "otro-token");
        Game.clickOn("Usar");
        String denied = until("frame", "Tu sesión");
        assertTrue(denied.contains("Tu sesión no deja cambiar la skin (cuenta sin Microsoft)"), denied);
        Game.run("key esc");
        Game.clickOn("ABRIR", 1);
        assertTrue(Game.run("show screen").contains("screen class_440 \"Skin Customization\""));
    }
}
