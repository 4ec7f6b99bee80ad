package mx.zalletra.oghavenhud;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.UnaryOperator;

import standin.boot.Boot;

/**
 * El juego de prueba: el cliente sustituto con el mod cargado por su cargador, en una carpeta
 * temporal. Uno por JVM (Surefire abre una JVM por clase de prueba).
 */
final class Game {
    private Game() {}

    static Path dir;
    static UnaryOperator<String> client;

    /** Corre los comandos (uno por línea) y devuelve lo que mostró el juego. */
    static synchronized String run(String script) {
        try {
            if (client == null) {
                dir = Files.createTempDirectory("oghaven");
                client = Boot.start(dir);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return client.apply(script);
    }

    /** Cierra las pantallas abiertas, una tras otra. */
    static void closeAll() {
        for (int i = 0; i < 5 && !run("show screen").contains("screen none"); i++) run("close");
    }

    /** Abre el panel de OGHaven con su tecla y espera a que termine de aparecer. */
    static void openMods() {
        closeAll();
        run("key rshift\ntick\nsleep 260");
    }

    /** Abre el panel en todas las categorías y filtros, y busca esos módulos. */
    static void search(String text) {
        openMods();
        clickOn("Todos");
        clickOn("TODOS");
        run("frame\nclick 280 12\ntype " + text);
    }

    /** Hace clic sobre un texto que se ve en pantalla (el primero con ese texto exacto). */
    static String clickOn(String label) {
        return clickOn(label, 0);
    }

    /** Hace clic sobre el texto número n (desde 0) de los que dicen eso. */
    static String clickOn(String label, int n) {
        String frame = run("frame");
        for (String l : frame.split("\n")) {
            if (!l.startsWith("text ") || !l.endsWith(" \"" + label + "\"") || n-- > 0) continue;
            String[] p = l.split(" ");
            return run("click " + (Integer.parseInt(p[1]) + 2) + " " + (Integer.parseInt(p[2]) + 3));
        }
        throw new AssertionError("no se ve \"" + label + "\":\n" + frame + run("show screen"));
    }

    /** Pulsa el botón (widget) de la pantalla abierta que lleva ese texto. */
    static String press(String label) {
        for (String l : run("show screen").split("\n")) {
            if (!l.startsWith("widget ") || !l.contains(" \"" + label + "\" ")) continue;
            String[] p = l.substring(l.lastIndexOf('"') + 2).split("[ x]");
            return run("click " + (Integer.parseInt(p[0]) + Integer.parseInt(p[2]) / 2) + " " + (Integer.parseInt(p[1]) + Integer.parseInt(p[3]) / 2));
        }
        throw new AssertionError("no hay botón \"" + label + "\"");
    }

    static Path config(String name) {
        run("");
        return dir.resolve("config").resolve(name);
    }

    /** Deja solo estos módulos con sus opciones (el resto vuelve a lo de fábrica) y espera la recarga. */
    static void modules(String json) throws Exception {
        write("oghaven-hud.json", "{\"modules\": {" + json + "}}");
        run("tick 20");
    }

    /** Escribe un archivo de la carpeta de configuración con una fecha nueva, para que se relea. */
    static void write(String name, String text) throws Exception {
        Path f = config(name);
        long before = Files.exists(f) ? Files.getLastModifiedTime(f).toMillis() : 0;
        Files.writeString(f, text);
        Files.setLastModifiedTime(f, java.nio.file.attribute.FileTime.fromMillis(Math.max(before + 2000, System.currentTimeMillis())));
    }
}
