package mx.zalletra.oghavenhud;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.class_332;

/** Ritmo de la música: se recibe en vivo por UDP en un puerto de bucle local
 *  (el número se anota en oghaven-beat-port.txt). El último valor recibido
 *  queda guardado; si deja de llegar, las barras caen a una animación suave
 *  por su cuenta. */
final class Beat {
    private Beat() {}
    static final int N = 16;
    static final float[] raw = new float[N]; // último cuadro recibido
    static final float[] shown = new float[N]; // valor mostrado (suavizado)
    static volatile float beat = 0f; // golpe del bombo
    static float beatShown = 0f; // su eco
    static volatile long last = 0; // momento del último cuadro
    static long lastFrame = 0;

    static void start(Path cfgDir) {
        Thread t = new Thread(() -> {
            try (DatagramSocket s = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
                Path pf = cfgDir.resolve("oghaven-beat-port.txt");
                Files.createDirectories(cfgDir);
                Files.writeString(pf, String.valueOf(s.getLocalPort()));
                Runtime.getRuntime().addShutdownHook(new Thread(() -> {
                    try { Files.deleteIfExists(pf); } catch (Exception ignored) {}
                }));
                byte[] buf = new byte[256];
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                while (true) {
                    s.receive(p);
                    int len = p.getLength();
                    // 4 bytes magia "OGB1" + 16 floats barras + 1 float golpe = 72
                    if (len < 72 || buf[0] != 'O' || buf[1] != 'G' || buf[2] != 'B' || buf[3] != '1') continue;
                    ByteBuffer b = ByteBuffer.wrap(buf, 4, 68).order(ByteOrder.LITTLE_ENDIAN);
                    synchronized (raw) {
                        for (int i = 0; i < N; i++) raw[i] = Math.max(0f, Math.min(1f, b.getFloat()));
                    }
                    beat = Math.max(0f, Math.min(1f, b.getFloat()));
                    last = System.currentTimeMillis();
                }
            } catch (Throwable err) {
                System.err.println("[OGHaven HUD] Sin ritmo real (las barras se animan solas): " + err);
            }
        }, "OGHaven-ritmo");
        t.setDaemon(true);
        t.start();
    }

    static boolean live() { return System.currentTimeMillis() - last < 800; }

    /** Llamar una vez por cuadro antes de dibujar: suaviza subida rápida y bajada lenta.
     *  Si llega el ritmo real se usa tal cual; si no, animación idle. */
    static void frame() {
        long now = System.currentTimeMillis();
        if (now == lastFrame) return;
        float dt = lastFrame == 0 ? 0.016f : Math.min(0.1f, (now - lastFrame) / 1000f);
        lastFrame = now;
        boolean live = live();
        double t = now / 1000.0;
        synchronized (raw) {
            for (int i = 0; i < N; i++) {
                float target;
                if (live) {
                    target = raw[i]; // ritmo real de OGHaven
                } else if (OGHavenHud.musicPlaying || OGHavenHud.editing) {
                    double wave = 0.55 * Math.abs(Math.sin(t * (2.1 + i * 0.37) + i * 1.3))
                            * (1.0 - i * 0.025) + 0.30;
                    target = (float) wave;
                } else {
                    target = 0.08f;
                }
                float rate = target > shown[i] ? 22f : 9f;
                shown[i] += (target - shown[i]) * (1f - (float) Math.exp(-rate * dt));
            }
        }
        // golpe: ataque casi seco, release lento
        float bt = live ? beat : 0f;
        float br = bt > beatShown ? 30f : 6f;
        beatShown += (bt - beatShown) * (1f - (float) Math.exp(-br * dt));
    }

    /** Altura interpolada (0..1) en la posición 0..1 a lo largo de las barras. */
    static float level(float pos) {
        float p = Math.max(0f, Math.min(1f, pos)) * (N - 1);
        int i = (int) Math.floor(p);
        int j = Math.min(N - 1, i + 1);
        float k = p - i;
        return shown[i] * (1f - k) + shown[j] * k;
    }

    /** 0 Blanco, 1 Tema, 2 Arcoíris vivo, 3 Degradado, 4 Al ritmo */
    static final String[] COLOR_MODES = {"Blanco", "Tema", "Arcoíris", "Degradado", "Al ritmo"};

    static int barColor(int mode, int i, int n, float h, Theme th) {
        return switch (mode) {
            case 1 -> th.highlight;
            case 2 -> 0xFF000000 | Theme.hsv((float) ((System.currentTimeMillis() / (4000.0 / OGHavenHud.rainbowSpeed)
                    + (double) i / Math.max(1, n)) % 1.0), 0.65f, 1f);
            case 3 -> 0xFF000000 | Karaoke.mix(th.top, th.bottom, n <= 1 ? 0f : i / (float) (n - 1));
            case 4 -> 0xFF000000 | Karaoke.mix(th.glow, 0xFFFFFFFF, h);
            default -> 0xFFFFFFFF;
        };
    }

    /** 0 Barras, 1 Espejo, 2 Puntos, 3 Línea */
    static final String[] STYLES = {"Barras", "Espejo", "Puntos", "Línea"};

    /** Dibuja n barras. x,y esquina superior izquierda; h alto; barW ancho de cada barra; gap px entre barras. */
    static void bars(class_332 g, int x, int y, int w, int h, int n, int barW,
                     int gap, int style, int colorMode, float alpha, Theme th) {
        frame();
        for (int i = 0; i < n; i++) {
            float lv = level(n <= 1 ? 0f : i / (float) (n - 1));
            int col = Gfx.alpha(barColor(colorMode, i, n, lv, th), alpha);
            int bx = x + i * (barW + gap);
            int bh = Math.max(1, Math.round(h * lv));
            switch (style) {
                case 1 -> { // espejo: el mismo latido sale hacia arriba y abajo
                    int mid = y + h / 2;
                    int half = Math.max(1, bh / 2);
                    g.method_25294(bx, mid - half, bx + barW, mid + half, col);
                }
                case 2 -> { // VU de LEDs: cuadritos apilados
                    int celda = barW + 1;
                    int niveles = Math.max(1, Math.round(lv * ((float) h / celda)));
                    for (int k = 0; k < niveles; k++) {
                        int ey = y + h - (k + 1) * celda;
                        g.method_25294(bx, ey, bx + barW, ey + barW, col);
                    }
                }
                case 3 -> { // línea/ola: marcas en la cima
                    int by = y + h - bh;
                    g.method_25294(bx, by, bx + barW + gap, by + Math.max(1, barW), col);
                }
                default -> g.method_25294(bx, y + h - bh, bx + barW, y + h, col);
            }
        }
    }
}
