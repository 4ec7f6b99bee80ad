/*
 * Walks the mod's screens through scripted input (keys, clicks at fixed GUI points, typed text,
 * drags and scrolls) on a window set once at the start. It then checks the drawn frame, the open
 * screen's class, files in the config and screenshots folders, or the paths handed to the system
 * opener. Game.openMods, search and clickOn reach the panel and its labelled buttons, while raw
 * click coordinates only hold for this window size. Several tests close screens or restore the
 * config at the end, so later tests start in the world with the default HUD.
 */
package mx.zalletra.oghavenhud;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Las pantallas del mod: pausa, panel, editor del HUD, menús, galería y minijuegos. */
class ScreensTest {

    @BeforeAll
    static void join() {
        Game.run("join singleplayer\nwindow 854 640 2");
    }

    @Test
    void pauseButtonsOpenTheModScreens() {
        // esc opens the pause menu, and the mod's buttons there are pressed by label.
        Game.run("key esc");
        Game.press("⚙ OGHaven");
        assertTrue(Game.run("show screen").contains("screen ModsScreen"));
        // Escape from the mod screen returns to the pause screen, not to the game.
        Game.run("key esc");
        assertTrue(Game.run("show screen").contains("screen class_433"));
        Game.press("♪ Música");
        assertTrue(Game.run("show screen").contains("screen MusicScreen"));
        Game.run("key esc\nkey esc");
    }

    @Test
    void modsPanelSearchCategoriesAndFavourites() {
        Game.openMods();
        // Clicks the search box and types "musica" without the accent, and the check accepts
        // either module name.
        Game.run("frame\nclick 280 12\ntype musica");
        String found = Game.run("frame");
        assertTrue(found.contains("\"Música y letra\"") || found.contains("\"Música\""), found);
        Game.run("type zzzz");
        assertTrue(Game.run("frame").contains("\"No hay módulos con ese filtro.\""));
        // Ten backspaces clear "musica" plus "zzzz", which is 6 + 4 characters.
        for (int i = 0; i < 10; i++) Game.run("key backspace");
        Game.clickOn("Chat");
        String chat = Game.run("frame");
        // The chat category keeps the chat-time module, whose name is cut to fit, and leaves out
        // Keystrokes.
        assertTrue(chat.contains("\"Hora en el ch…\"") && !chat.contains("\"Keystrokes\""), chat);
        // The heart marks the shown module as a favourite, so the favourites tab lists it.
        Game.clickOn("♥");
        Game.clickOn("FAVORITOS");
        assertTrue(Game.run("frame").contains("\"Hora en el ch…\""));
        Game.run("key esc");
    }

    /** Una fila de texto del panel: se escribe, Enter la guarda, y el módulo la usa. */
    @Test
    void settingsTextRowIsTypedAndUsed() throws Exception {
        Game.search("filtros");
        Game.clickOn("DESACTIVADO");
        Game.clickOn("⚙");
        // The click focuses the module's text row, and Enter stores "compra" as its hide value in
        // oghaven-hud.json.
        Game.run("frame\nclick 300 163\ntype compra\nkey enter");
        assertTrue(Files.readString(Game.config("oghaven-hud.json")).contains("\"hide\": \"compra\""));
        Game.closeAll();
        // Screens are closed first so the chat command reaches the game, where the filter must
        // hide the message.
        assertFalse(Game.run("chat Pepe compra oro\nshow chat").contains("compra oro"));
    }

    /** Arrastrar guarda la posición, Ctrl+Z la deshace y Supr oculta el elemento. */
    @Test
    void hudEditorDragUndoAndHide() throws Exception {
        Game.openMods();
        Game.clickOn("⊞ Editar HUD");
        // Drags the FPS element 100 units right and 100 down, so the frame must no longer draw it
        // at 6, 5.
        Game.run("sleep 260\nframe\ndrag 10 8 110 108");
        String moved = Game.run("frame");
        assertTrue(moved.contains("\"FPS\"") && !moved.contains("text 6 5 #FFFF8A1F \"FPS\""), moved);
        String file = Files.readString(Game.config("oghaven-hud.json"));
        assertFalse(file.contains("\"fps\": {\"on\": true, \"x\": 0.5, \"y\": 0.5"), file);
        // Undo puts FPS back at its starting place.
        Game.run("key ctrl+z");
        assertTrue(Game.run("frame").contains("text 6 5 #FFFF8A1F \"FPS\""));
        // Selects FPS again and deletes it, which hides it and shows an undo hint.
        Game.run("click 10 8\nkey delete");
        String hidden = Game.run("frame");
        assertTrue(hidden.contains("FPS oculto · Ctrl+Z para volver"), hidden);
        Game.run("key esc\nkey esc\nkey esc");
        // The hiding is kept after the editor closes, so no FPS label is drawn.
        assertFalse(Game.run("frame").contains("\"FPS\""));
    }

    /** El globo de un elemento: tamaño con –/+, centrar con su aviso; la hoja de Estilo. */
    @Test
    void hudEditorPopoverAndStyleSheet() {
        Game.openMods();
        Game.clickOn("⊞ Editar HUD");
        // The click at 8, 63 selects the Ping element, which is drawn at 6, 61.
        Game.run("sleep 260\nframe\nclick 8 63");
        // + takes the size to 110%, and the wheel step below then gives 115%.
        Game.clickOn("+");
        assertTrue(Game.run("frame").contains("\"110%\""));
        // The wheel over the selected element: 5% a notch.
        assertTrue(Game.run("scroll 300 300 1\nframe").contains("\"115%\""));
        Game.clickOn("↔ Centrar");
        String centred = Game.run("frame");
        assertTrue(centred.contains("\"Centrado\""), centred);
        // Centring must move Ping away from its old spot at 6, 61.
        assertFalse(centred.contains("text 6 61 #FFFF8A1F \"Ping\""), centred);
        Game.run("key esc\nsleep 400");
        Game.clickOn("✎");
        assertTrue(Game.run("frame").contains("\"Tamaño de todo\""));
        // Closes the style sheet and the editor, undoing twice before leaving.
        Game.run("key esc\nkey esc\nkey ctrl+z\nkey ctrl+z\nkey esc");
    }

    static String layer(String frame) {
        // Keeps the last draw line for layer 3 of the night background, or an empty string if
        // there is none. That line carries the layer's current offset.
        return frame.lines().filter(l -> l.startsWith("texture oghavenhud:bg/noche/3 ")).reduce((a, b) -> b).orElse("");
    }

    @Test
    void titleScreenIsStyledAndClassicIsVanilla() throws Exception {
        Game.run("leave");
        String styled = Game.run("frame");
        assertTrue(styled.contains("\"Minecraft 1.21.11 · OGHaven\""), styled);
        assertTrue(styled.contains("texture oghavenhud:bg/noche/0"), styled);
        // Parallax: the layers ease toward the cursor, 6% a frame.
        String left = layer(Game.run("move 0 100" + "\nframe".repeat(40)));
        String right = layer(Game.run("move 420 100" + "\nframe".repeat(40)));
        assertFalse(left.equals(right), left + " / " + right);
        Game.write("oghaven-hud.json", "{\"menuTitle\": \"clasico\", \"menuBg\": \"minecraft\"}");
        // Rejoins and ticks so the classic title settings are read, then leaves to see the game's
        // own title screen.
        String vanilla = Game.run("join singleplayer\ntick 20\nleave\nframe");
        assertFalse(vanilla.contains("OGHaven\""), vanilla);
        assertTrue(vanilla.contains("\"Singleplayer\""), vanilla);
        // Restores the default config and the world for the tests that follow.
        Game.write("oghaven-hud.json", "{}");
        Game.run("join singleplayer\ntick 20");
    }

    /** Capturas: la carpeta, el visor, abrir en el sistema y borrar tras confirmar. */
    @Test
    void galleryShowsOpensAndDeletesScreenshots() throws Exception {
        Path shots = Game.dir.resolve("screenshots");
        Files.createDirectories(shots);
        // A text file named .png counts too, so the grid must report 2 captures.
        Files.writeString(shots.resolve("rota.png"), "no es una imagen");
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(32, 18, 1), "png", shots.resolve("2026-12-01_10.00.00.png").toFile());
        Game.search("capturas");
        Game.clickOn("⚙");
        Game.clickOn("ABRIR");
        String grid = Game.run("sleep 260\nframe");
        assertTrue(grid.contains("\"2 capturas\"") && grid.contains("texture oghavenhud:galeria/"), grid);
        Game.clickOn("Abrir carpeta");
        Game.clickOn("2026-12-01_10.00.00");
        Game.clickOn("Abrir");
        String opened = Game.run("show opened");
        // show opened lists the paths handed to the system opener: the folder, then the chosen
        // file.
        assertTrue(opened.contains("opened " + shots) && opened.contains("2026-12-01_10.00.00.png"), opened);
        Game.clickOn("Borrar");
        Game.clickOn("¿Seguro? Sí");
        assertFalse(Files.exists(shots.resolve("2026-12-01_10.00.00.png")));
        // With both files gone the folder is empty, so the gallery shows its empty-state hint.
        Files.delete(shots.resolve("rota.png"));
        Game.run("key esc\nkey esc");
        Game.clickOn("ABRIR");
        assertTrue(Game.run("sleep 260\nframe").contains("\"Toma capturas con F2 y aparecen aquí.\""));
        Game.run("key esc");
    }

    /** Se abre desde su módulo, aun en la ventana más chica; 2048 suma puntos, el primer clic del buscaminas es seguro y el récord se guarda. */
    @Test
    void miniGamesOpenFromThePanelAndKeepRecords() throws Exception {
        // The panel is opened on a shorter window, then the window goes back to 640 high.
        Game.run("window 854 480 2");
        Game.search("minijuegos");
        Game.clickOn("⚙");
        Game.clickOn("ABRIR");
        Game.run("window 854 640 2");
        assertTrue(Game.run("show screen").contains("screen MiniGamesScreen"));
        // Two seconds on another tab: back on the snake's, it goes on where it was instead of catching up into the wall.
        assertFalse(Game.run("frame\nkey tab\nsleep 2100\nframe\nkey tab\nkey tab\nframe").contains("¡Chocaste!"));
        // Tab moves to 2048, then 8 rounds of four arrow keys make 32 moves, which must score
        // points.
        Game.run("key tab" + "\nkey left\nkey up\nkey right\nkey down".repeat(8));
        String game2048 = Game.run("frame");
        assertFalse(game2048.contains("\"Puntos: 0\""), game2048);
        // Tab moves to minesweeper, and the first click there must not hit a mine.
        Game.run("key tab\nclick 200 150");
        String mines = Game.run("frame");
        assertTrue(mines.contains("\"Minas: 20   Tiempo: ") && !mines.contains("¡Boom!"), mines);
        Game.run("key esc");
        String records = Files.readString(Game.config("oghaven-minijuegos.json"));
        // Closing saves the records, and the saved array's second value must not be 0.
        assertFalse(records.matches("\\[\\d+,0,.*"), records);
    }
}
