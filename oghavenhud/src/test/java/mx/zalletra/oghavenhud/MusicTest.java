/*
 * Drives a running game client through Game.run scripts and checks the text of the drawn frame
 * after each step. The tests write the JSON, PNG and binary files that a launcher and bridge would
 * write into the config folder, tick so the mod reads them, and then look for the expected draw
 * lines. music and config are the shared writers, and most tests call config first so that a style
 * left by an earlier test does not leak in. The beat test also sends UDP packets to the port the
 * mod writes into a file.
 */
package mx.zalletra.oghavenhud;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;

import java.awt.image.BufferedImage;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Música, letra y video: lo que escriben el launcher y el puente, y lo que el mod muestra. */
class MusicTest {

    @BeforeAll
    static void join() {
        Game.run("join singleplayer");
    }

    @BeforeEach
    void noScreen() {
        Game.closeAll();
    }

    /** El estado de la música como lo escribe el launcher, con la posición medida ahora (cada prueba, su canción). */
    static void music(String title, String extra) throws Exception {
        // t is the current epoch time in seconds with a fraction, so the shown position can move
        // on from 10 by the time since the write. extra is spliced in just before the closing
        // brace, so it must start with a comma when it is not empty.
        Game.write("oghaven-music.json", "{\"title\": \"" + title + "\", \"artist\": \"Vela\", \"playing\": true, \"position\": 10,"
                + " \"duration\": 200, \"t\": " + System.currentTimeMillis() / 1000.0 + extra + "}");
    }

    /**
     * Ticks 20 times after writing, so the new layout is read before the caller writes anything
     * else.
     */
    static void config(String json) throws Exception {
        Game.write("oghaven-hud.json", json);
        Game.run("tick 20");
    }

    /**
     * Lines are [start second, text] and words are [start, end, text] per line, in the same order.
     * key must equal the lyricsKey in the music file for these lyrics to be used. The closing
     * brace is left off so tests can append autoOffset first.
     */
    static final String LYRICS = "{\"key\": \"luna|vela\", \"lines\": [[5, \"primera\"], [9, \"segunda aqui\"], [30, \"tercera\"]],"
            + " \"words\": [[[5, 8, \"primera\"]], [[9, 15, \"segunda\"], [15, 25, \"aqui\"]], [[30, 33, \"tercera\"]]]";

    @Test
    void musicFileDrivesTheBox() throws Exception {
        config("{}");
        // The words span 9–13 s, around position 10, so "mundo" must be drawn as its own word.
        music("Luna", ", \"line\": \"hola mundo\", \"next\": \"y adios\", \"words\": [[9, 11, \"hola\"], [11, 13, \"mundo\"]]");
        String box = Game.run("tick 8\nframe");
        assertTrue(box.contains("#FFFF8A1F \"♪ Luna · Vela\"") && box.contains("\"mundo\"") && box.contains("#73FFFFFF \"y adios\""), box);
        // A cut-off JSON write must make the box disappear rather than keep the last good state.
        Game.write("oghaven-music.json", "{\"title\": \"Luna\", ");
        assertFalse(Game.run("tick 8\nframe").contains("Luna"));
        // Deleting the file clears the box as well.
        Files.delete(Game.config("oghaven-music.json"));
        assertFalse(Game.run("tick 8\nframe").contains("Luna"));
    }

    /** La letra sincronizada manda cuando su clave coincide; autoOffset la corre (hasta 30 s). */
    @Test
    void syncedLyricsFollowTheClock() throws Exception {
        config("{}");
        Game.write("oghaven-lyrics.json", LYRICS + "}");
        music("Sol", ", \"lyricsKey\": \"luna|vela\", \"line\": \"otra\"");
        // At about 10.6 s the active line is the one starting at 9 ("segunda aqui"), drawn word by
        // word, and "tercera" at 30 is the next line. Because the keys match, the plain "otra"
        // line from the music file is not used.
        String synced = Game.run("tick 8\nframe\nsleep 600\nframe");
        assertTrue(synced.contains("\"segunda\"") && synced.contains("\"aqui\"") && synced.contains("\"tercera\""), synced);
        // A rewrite of the music file keeps the synced line and the next one.
        music("Sol", ", \"lyricsKey\": \"luna|vela\", \"line\": \"otra\"");
        String again = Game.run("tick 8\nframe");
        assertTrue(again.contains("\"aqui\"") && again.contains("\"tercera\""), again);
        // Lines 22 s earlier: at 10 s the song is already at "tercera" (8 s).
        Game.write("oghaven-lyrics.json", LYRICS + ", \"autoOffset\": -22}");
        music("Sol", ", \"lyricsKey\": \"luna|vela\"");
        String late = Game.run("tick 8\nframe\nsleep 600\nframe");
        assertTrue(late.contains("\"tercera\"") && !late.contains("\"segunda\""), late);
        // 40 is past the 30 s limit named above, and the check only needs "segunda" to be drawn.
        Game.write("oghaven-lyrics.json", LYRICS + ", \"autoOffset\": 40}");
        music("Sol", ", \"lyricsKey\": \"luna|vela\"");
        assertTrue(Game.run("tick 8\nframe\nsleep 600\nframe").contains("\"segunda\""));
        // With the key changed nothing matches, so the unsynced line is used; only one of its
        // words is checked.
        Game.write("oghaven-lyrics.json", LYRICS.replace("luna|vela", "otra|cancion") + "}");
        music("Sol", ", \"lyricsKey\": \"luna|vela\", \"line\": \"sin sincronizar\"");
        assertTrue(Game.run("tick 8\nframe\nsleep 600\nframe").contains("\"sincronizar\""));
    }

    @Test
    void skyLyricsWithTheirStyle() throws Exception {
        // lyricOpacity 0.5 gives an alpha of about 0.5 × 255 ≈ 128, hex 80, which the check below
        // looks for in a text line's colour.
        config("{\"musicStyle\": \"sky\", \"lyricOpacity\": 0.5, \"lyricExtrude\": false, \"lyricTheme\": \"fuego\"}");
        Game.write("oghaven-lyrics.json", LYRICS + "}");
        music("Cielo", ", \"lyricsKey\": \"luna|vela\"");
        String sky = Game.run("tick 8\nframe\nsleep 600\nframe");
        // The sky style drops the title box, so the "♪ title · artist" label must be absent.
        assertFalse(sky.contains("\"♪ Cielo · Vela\""), sky);
        assertTrue(sky.lines().anyMatch(l -> l.startsWith("text ") && l.contains(" #80") && l.endsWith("\"segunda\"")), sky);
    }

    /** 3D en el mundo; con un shader pack y "shaders2d", la letra va en la pantalla. */
    @Test
    void worldLyricsAndTheShaderPath() throws Exception {
        config("{\"musicStyle\": \"3d\", \"elements\": {\"topbar\": {\"on\": false}}}");
        Game.write("oghaven-lyrics.json", LYRICS + "}");
        music("Mundo", ", \"lyricsKey\": \"luna|vela\"");
        // The player is set at a fixed position before the frame, and the 3D style must draw the
        // current line as a label3d line rather than a text line.
        String world = Game.run("player 0 64 0 0 0\ntick 8\nframe");
        assertTrue(world.lines().anyMatch(l -> l.startsWith("label3d ") && l.endsWith("\"segunda\"")), world);
        // Shaders.active() looks again at most once a second.
        String shaders = Game.run("shaders on\nsleep 1100\nframe");
        assertFalse(shaders.contains("label3d"), shaders);
        assertTrue(shaders.lines().anyMatch(l -> l.startsWith("text ") && l.endsWith("\"segunda\"")), shaders);
        // Turns shaders off and resets the config so later tests start from the default layout.
        Game.run("shaders off");
        config("{}");
    }

    @Test
    void topBarWithTheCoverArt() throws Exception {
        config("{\"elements\": {\"topbar\": {\"on\": true}}}");
        // Writes a 64×64 PNG as the cover file, and the music file names a cover with the "cover"
        // field.
        ImageIO.write(new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB), "png", Game.config("oghaven-cover.png").toFile());
        music("Portada", ", \"cover\": \"c1\"");
        String bar = Game.run("tick 8\nframe");
        assertTrue(bar.contains("texture oghavenhud:cover") && bar.contains("\"♪ Portada · Vela\""), bar);
    }

    /** Los botones del reproductor escriben la orden para el launcher; cada ajuste se guarda. */
    @Test
    void musicScreenCommandsAndSettings() throws Exception {
        music("Pista", "");
        // "key j" opens the music screen, and the script waits 260 ms before the tab clicks below.
        Game.run("tick 8\nkey j\ntick\nsleep 260");
        Game.clickOn("Caja");
        // Clicking "Caja" stores musicStyle "box" straight into oghaven-hud.json.
        assertEquals("box", JsonParser.parseString(Files.readString(Game.config("oghaven-hud.json"))).getAsJsonObject().get("musicStyle").getAsString());
        // ⏭ is drawn, not written: right of the ⏯ circle under the progress bar.
        Game.run("frame\nclick 107 198");
        // The button writes {"cmd": "next"} to oghaven-music-cmd.json for the launcher to read.
        assertEquals("next", JsonParser.parseString(Files.readString(Game.config("oghaven-music-cmd.json"))).getAsJsonObject().get("cmd").getAsString());
        Game.clickOn("Letra");
        assertTrue(Game.run("frame").contains("\"Distancia y altura: con el estilo 3D.\""));
        // This click sets lyricLines to 1. Its coordinates depend on the layout of the Letra tab.
        Game.run("click 378 76");
        assertEquals(1, JsonParser.parseString(Files.readString(Game.config("oghaven-hud.json"))).getAsJsonObject().get("lyricLines").getAsInt());
        Game.clickOn("Temas");
        Game.clickOn("Neón");
        assertEquals("neon", JsonParser.parseString(Files.readString(Game.config("oghaven-hud.json"))).getAsJsonObject().get("lyricTheme").getAsString());
    }

    /** Ritmo por UDP: los paquetes buenos mueven el visualizador; los cortos o ajenos no cuentan. */
    @Test
    void beatPacketsDriveTheVisualizer() throws Exception {
        config("{\"elements\": {\"visualizer\": {\"on\": true}}}");
        Game.write("oghaven-music.json", "{\"title\": \"Pausa\", \"playing\": false}");
        Game.run("tick 8");
        // The port is read from oghaven-beat-port.txt only after the ticks above.
        int port = Integer.parseInt(Files.readString(Game.config("oghaven-beat-port.txt")).trim());
        try (DatagramSocket s = new DatagramSocket()) {
            // Neither packet should count: "XXXX" has the wrong magic, and 40 bytes is shorter
            // than the 72 of a good packet.
            send(s, port, "XXXX", 72);
            send(s, port, "OGB1", 40);
            // The sleep gives the packets time to arrive before the frame is drawn.
            Thread.sleep(100);
            long idle = fills(Game.run("frame"));
            send(s, port, "OGB1", 72);
            Thread.sleep(100);
            long live = fills(Game.run("frame"));
            // A good packet must add more than 8 fill rectangles over the idle frame.
            assertTrue(live > idle + 8, idle + " -> " + live);
        }
    }

    /**
     * Counts the fill draw lines in a frame, which is how much the visualizer draws.
     */
    static long fills(String frame) {
        return frame.lines().filter(l -> l.startsWith("fill ")).count();
    }

    static void send(DatagramSocket s, int port, String magic, int size) throws Exception {
        // The buffer starts zeroed. With little-endian order each float is written low byte first.
        ByteBuffer b = ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
        b.put(magic.getBytes());
        while (b.remaining() >= 4) b.putFloat(0.8f);
        s.send(new DatagramPacket(b.array(), size, InetAddress.getLoopbackAddress(), port));
    }

    @Test
    void nowPlayingBoxInTheMenus() throws Exception {
        config("{}");
        music("Menu", "");
        // leave goes to the title screen, where the box must still show the title and artist.
        String title = Game.run("tick 8\nleave\nframe");
        // Rejoins before asserting, so a failed check does not leave later tests outside the
        // world.
        Game.run("join singleplayer");
        assertTrue(title.contains("\"Menu\"") && title.contains("\"Vela\""), title);
    }

    /** Video en ventana: versión 1, y una cabecera rota que no se dibuja. */
    @Test
    void videoPictureInPicture() throws Exception {
        config("{\"elements\": {\"video\": {\"on\": true}}}");
        Path frames = Game.config("video.bin");
        // A 32-byte header followed by 16 × 9 pixels of 4 bytes each, which is 576 bytes.
        ByteBuffer b = ByteBuffer.allocate(32 + 16 * 9 * 4).order(ByteOrder.LITTLE_ENDIAN);
        // The magic fills offsets 0–3, then ints go at absolute offsets 4, 8 and 12. The values 16
        // and 9 match the pixel area allocated above.
        b.put("OGV1".getBytes()).putInt(4, 1).putInt(8, 16).putInt(12, 9);
        Files.write(frames, b.array());
        // Backslashes in the path are doubled so that a Windows path stays valid inside the JSON
        // string.
        Game.write("oghaven-video.json", "{\"active\": true, \"title\": \"Clip\", \"kind\": \"yt\", \"file\": \""
                + frames.toString().replace("\\", "\\\\") + "\"}");
        String video = Game.run("tick 20\nframe");
        assertTrue(video.contains("texture oghavenhud:video") && video.contains("\"Clip\""), video);
        // Showing the video also makes the mod write oghaven-video-want.json.
        assertTrue(Files.exists(Game.config("oghaven-video-want.json")));
        // Turns the magic into "XGV1" and changes the int at offset 4, so the next read sees a
        // broken header.
        b.put(0, (byte) 'X').putInt(4, 2);
        Files.write(frames, b.array());
        Game.write("oghaven-video.json", "{\"active\": true, \"title\": \"Rota\", \"kind\": \"yt\", \"file\": \""
                + frames.toString().replace("\\", "\\\\") + "\"}");
        // The wait of over 3 s must leave no video texture drawn.
        assertFalse(Game.run("tick 20\nsleep 3100\nframe").contains("texture oghavenhud:video"));
        // Version 2: two frame slots; the int at 16 says which one holds the newest frame.
        ByteBuffer v2 = ByteBuffer.allocate(32 + 2 * 1280 * 720 * 4).order(ByteOrder.LITTLE_ENDIAN);
        // The header is followed by two 1280 × 720 slots of 4-byte pixels, and slot index 1 is
        // written at offset 16.
        v2.put("OGV2".getBytes()).putInt(4, 5).putInt(8, 16).putInt(12, 9).putInt(16, 1);
        Files.write(frames, v2.array());
        Game.write("oghaven-video.json", "{\"active\": true, \"title\": \"Doble\", \"kind\": \"yt\", \"file\": \""
                + frames.toString().replace("\\", "\\\\") + "\"}");
        String slot = Game.run("tick 20\nframe");
        assertTrue(slot.contains("texture oghavenhud:video") && slot.contains("\"Doble\""), slot);
        // The info can name a frame file before its writer creates it.
        Path later = Game.config("later.bin");
        Game.write("oghaven-video.json", "{\"active\": true, \"title\": \"Tarde\", \"kind\": \"yt\", \"file\": \""
                + later.toString().replace("\\", "\\\\") + "\"}");
        // Ticks while later.bin does not exist yet; the picture must still appear once the file is
        // written.
        Game.run("tick 20");
        // Puts the 'O' back so the buffer starts with "OGV1" again. The int at offset 4 keeps the
        // 2 written earlier.
        Files.write(later, b.put(0, (byte) 'O').array());
        String late = Game.run("tick 20\nframe");
        assertTrue(late.contains("texture oghavenhud:video") && late.contains("\"Tarde\""), late);
    }
}
