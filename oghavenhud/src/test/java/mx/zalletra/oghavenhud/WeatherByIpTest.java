package mx.zalletra.oghavenhud;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

import standin.web.WebServers;

/** Clima "Como afuera" sin ciudad: la ubicación sale de la IP, y un código de tormenta (95) trae truenos. */
class WeatherByIpTest {

    @Test
    void realWeatherByIpLocation() throws Exception {
        Path data = Files.createTempDirectory("web");
        Files.writeString(data.resolve("ip.json"), "{\"lat\": 40.4, \"lon\": -3.7}");
        Files.writeString(data.resolve("weather.json"), "[{\"latitude\": -12, \"longitude\": -77, \"weather_code\": 63},"
                + " {\"latitude\": 40, \"longitude\": -3, \"weather_code\": 95}]");
        WebServers.start(data, Path.of("../stubs/web/server.p12"));
        Game.write("oghaven-hud.json", "{\"modules\": {\"weather\": {\"on\": true, \"o\": {\"mode\": 3}}}}");
        Game.run("join singleplayer\ntick 20");
        // until repeats the script up to 40 times, 100 ms apart, because the weather reply arrives
        // in the background.
        String out = WebTest.until("tick 20\nshow world", "rain 1.0 thunder 1.0");
        assertTrue(out.contains("rain 1.0 thunder 1.0"), out);
    }
}
