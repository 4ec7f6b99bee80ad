// The stand-in client's main: starts the stand-in loader in a game directory (and, if asked, the
// outside servers' stand-ins), then runs one command a line from a script file or standard input,
// printing what the game shows.
package standin.boot;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.UnaryOperator;

public final class Main {
    private Main() {
    }

    public static void main(String[] args) throws Exception {
        Path gameDir = Path.of(args.length > 0 ? args[0] : "run");
        Files.createDirectories(gameDir);
        // -Dstandin.web=<data folder>: the outside servers' stand-ins answer from that folder.
        String web = System.getProperty("standin.web");
        if (web != null) standin.web.WebServers.start(Path.of(web), Path.of(System.getProperty("standin.keystore", "stubs/web/server.p12")));
        UnaryOperator<String> client = Boot.start(gameDir);
        BufferedReader in = args.length > 1 ? Files.newBufferedReader(Path.of(args[1]))
                : new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        System.out.print(client.apply(""));
        for (String line; (line = in.readLine()) != null; ) {
            System.out.print(client.apply(line));
            System.out.flush();
            if (line.trim().equals("quit")) break;
        }
        System.exit(0);
    }
}
