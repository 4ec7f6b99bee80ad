/*
 * Drives the mod's chat and social features end to end through scripted game runs: each test sets
 * options with Game.modules or writes config files with Game.write, runs a script of game
 * commands, and checks the printed output lines such as chat, sent, sound, widget and label3d. All
 * tests share one game per JVM, so the join in the BeforeAll and the player Ana spawned there
 * carry over to every test. The BeforeEach closes any screen left open, because clickOn and press
 * act on whatever is drawn. Each Game.modules call rewrites oghaven-hud.json with only the named
 * modules, so options from an earlier test do not carry over through that file.
 */
package mx.zalletra.oghavenhud;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import java.nio.file.Files;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Chat, comandos y lo social de Extras, por el cliente sustituto. */
class ChatTest {

    @BeforeAll
    static void join() {
        Game.run("join play.example.net\nspawn Ana 3 64 0");
    }

    /**
     * Closing screens before each test keeps a leftover picker or panel from catching this test's
     * clicks; closeAll gives up after five closes.
     */
    @BeforeEach
    void noScreen() {
        Game.closeAll();
    }

    @Test
    void filterHidesAndHighlightsWithChime() throws Exception {
        // The hide list has mixed case and a space after the comma, yet the lowercase message must
        // still be hidden, so the test expects the match to ignore case and the space.
        Game.modules("\"chatfilter\": {\"on\": true, \"o\": {\"hide\": \"Compra, spam\", \"highlight\": \"torneo\"}}");
        // Jugador is the local player's name, as FeatsTest.ownTag shows, so the third message
        // tests a mention of your own name next to a plain keyword.
        String out = Game.run("chat Pepe compra oro barato\nchat Pepe hay TORNEO hoy\nchat Pepe hola Jugador\nshow chat");
        assertFalse(out.contains("oro barato"), out);
        assertTrue(out.contains("chat \"» <Pepe> hay TORNEO hoy\"") && out.contains("chat \"» <Pepe> hola Jugador\""), out);
        // Exactly two chimes are expected: one for each highlighted line and none for the hidden
        // one.
        assertEquals(2, out.lines().filter(l -> l.startsWith("sound minecraft:block.amethyst_block.chime")).count(), out);
    }

    @Test
    void antiSpamDropsRepeatsWithinFourSeconds() throws Exception {
        Game.modules("\"antispam\": {\"on\": true}");
        String out = Game.run("chat Pepe compren\nchat Pepe compren\nchat Pepe otra cosa\nshow chat");
        // The count compares whole lines, so any prefix such as » or a timestamp on the repeated
        // message would make it fail.
        assertEquals(1, out.lines().filter(l -> l.equals("chat \"<Pepe> compren\"")).count(), out);
    }

    @Test
    void timestampsPrefixEachLine() throws Exception {
        Game.modules("\"chattime\": {\"on\": true, \"o\": {\"format\": 1}}");
        String out = Game.run("chat Pepe con hora\nshow chat");
        // The regex only checks three two-digit fields in brackets before the sender, not the
        // actual clock time.
        assertTrue(out.lines().anyMatch(l -> l.matches("chat \"\\[\\d\\d:\\d\\d:\\d\\d\\] <Pepe> con hora\"")), out);
    }

    /** Con Z se ve todo el chat (el segundo gancho de ChatHudMixin). */
    @Test
    void peekShowsOldLinesWhileHeld() throws Exception {
        Game.modules("\"chatpeek\": {\"on\": true}");
        // Ageing the line by 220 ticks means the next plain frame must not draw it, while holding
        // z must bring it back.
        Game.run("chat Pepe viejo\ntick 220");
        assertFalse(Game.run("frame").contains("\"<Pepe> viejo\""));
        assertTrue(Game.run("hold z\nframe").contains("\"<Pepe> viejo\""));
        // Releasing z keeps the held key from leaking into later tests in the same game.
        Game.run("release z");
    }

    @Test
    void symbolsPickerWritesIntoTheChatField() {
        Game.run("open chat hola");
        // The ☺ widget opens the symbols picker, and clicking the drawn ★ must append it after the
        // existing text hola.
        Game.press("☺");
        Game.clickOn("★");
        String chat = Game.run("show screen");
        assertTrue(chat.contains("widget class_342 \"hola★\""), chat);
        Game.run("close");
    }

    @Test
    void ownCommandsFriendsAndClear() throws Exception {
        Game.modules("\"commander\": {\"on\": true, \"o\": {\"c3\": \"p = /party invite {1}; listo {todo}\"}}");
        String alias = Game.run("say /p Rita y Leo");
        assertTrue(alias.contains("sent /party invite Rita") && alias.contains("sent listo Rita y Leo"), alias);
        assertFalse(alias.contains("sent /p "), alias);
        Game.run("say /amigo Ana ven al server");
        // The outbox is read as a JSON array, and its first object must carry the recipient in to
        // and the rest of the command in text.
        JsonArray out = JsonParser.parseString(Files.readString(Game.config("oghaven-outbox.json"))).getAsJsonArray();
        assertEquals("Ana", out.get(0).getAsJsonObject().get("to").getAsString());
        assertEquals("ven al server", out.get(0).getAsJsonObject().get("text").getAsString());
        // Without a message after the name, the command must print its usage line.
        assertTrue(Game.run("say /amigo Ana\nshow chat").contains("Usa: /amigo Nombre mensaje"));
        // After /limpiar, show chat must list no chat line at all.
        assertFalse(Game.run("say /limpiar\nshow chat").contains("chat "));
    }

    @Test
    void inboxShowsFriendMessagesAndDropsBadFiles() throws Exception {
        Game.write("oghaven-inbox.json", "[{\"name\": \"Ana\", \"text\": \"¿jugamos?\"}]");
        // Twenty ticks give the mod time to notice the inbox file; the message must show with an
        // [Amigo] prefix and a sound, and the file must then be deleted.
        String out = Game.run("tick 20\nshow chat");
        assertTrue(out.contains("chat \"[Amigo] Ana: ¿jugamos?\"") && out.contains("sound minecraft:entity.experience_orb.pickup"), out);
        assertFalse(Files.exists(Game.config("oghaven-inbox.json")));
        // A truncated JSON document must also be deleted rather than left in place.
        Game.write("oghaven-inbox.json", "[{\"name\": ");
        Game.run("tick 20");
        assertFalse(Files.exists(Game.config("oghaven-inbox.json")));
    }

    @Test
    void shareTheCurrentSong() throws Exception {
        Game.modules("\"songshare\": {\"on\": true}");
        // The timestamp t is the current epoch time in seconds, so the music file looks current
        // when it is read.
        Game.write("oghaven-music.json", "{\"title\": \"Luna\", \"artist\": \"Vela\", \"playing\": true, \"t\": "
                + System.currentTimeMillis() / 1000.0 + "}");
        // Eight ticks let the music file be read before m, bound to the songshare key, is pressed;
        // one more tick sends the message.
        String out = Game.run("tick 8\nbind key.oghavenhud.songshare m\nkey m\ntick");
        assertTrue(out.contains("sent ♪ Escuchando: Luna — Vela"), out);
    }

    /** Entrada rápida: el comando del launcher sale 2.5 s después; apagada, no sale. */
    @Test
    void quickJoinSendsTheLauncherCommand() throws Exception {
        // Epoch seconds, the same unit as the at field written into the join file.
        long now = System.currentTimeMillis() / 1000;
        Game.write("oghaven-join.json", "{\"at\": " + now + ", \"command\": \"/play bedwars\"}");
        // The sleep of 2600 ms goes past the 2.5 s delay, so the last tick is the one expected to
        // send the command.
        String out = Game.run("join play.example.net\ntick\nsleep 2600\ntick");
        assertTrue(out.contains("sent /play bedwars"), out);
        // Older than five minutes: dropped.
        Game.write("oghaven-join.json", "{\"at\": " + (now - 400) + ", \"command\": \"/play duels\"}");
        assertFalse(Game.run("join play.example.net\ntick\nsleep 2600\ntick").contains("sent /play"));
        // The stale file must be deleted, not just skipped.
        assertFalse(Files.exists(Game.config("oghaven-join.json")));
        // With quickjoin off, even a fresh command must not be sent.
        Game.modules("\"quickjoin\": {\"on\": false}");
        Game.write("oghaven-join.json", "{\"at\": " + now + ", \"command\": \"/play skywars\"}");
        assertFalse(Game.run("join play.example.net\ntick\nsleep 2600\ntick").contains("sent /play"));
        // The joins above start fresh sessions, so Ana is spawned again for the tests that follow.
        Game.run("spawn Ana 3 64 0");
    }

    @Test
    void bubblesOverTheSenderAndNumericTabPing() throws Exception {
        Game.modules("\"bubbles\": {\"on\": true}");
        String out = Game.run("chat Ana nos vemos\nframe");
        // The bubble is a 3D label holding only the message text, without the <Ana> prefix.
        assertTrue(out.lines().anyMatch(l -> l.startsWith("label3d") && l.endsWith("\"nos vemos\"")), out);
        String tab = Game.run("hold tab\nframe\nrelease tab");
        // While tab is held, the ping must be drawn as the number 50 and no ping icon texture may
        // be drawn.
        assertTrue(tab.contains("\"50\"") && !tab.contains("texture minecraft:icon/ping_"), tab);
    }

    @Test
    void playerMenuCopiesMessagesAndOpensLinks() {
        // Yaw -90 faces along +x, toward Ana at x 3; the sleep of 260 ms lets the menu opened by g
        // finish appearing before its text is clicked.
        Game.run("player 0 64 0 -90 0\ntick\nkey g\ntick\nsleep 260");
        Game.clickOn("Copiar nombre");
        assertTrue(Game.run("show clipboard").contains("\"Ana\""));
        Game.clickOn("Ver perfil (NameMC)");
        assertTrue(Game.run("show opened").contains("opened https://namemc.com/profile/Ana"));
        // The private message button must open chat already filled with /msg, the name and a
        // trailing space.
        Game.clickOn("Mandar mensaje privado");
        assertTrue(Game.run("show screen").contains("widget class_342 \"/msg Ana \""));
        Game.run("close");
        // Nobody in the crosshair: the picker from the tab list.
        Game.run("player 0 64 0 90 0\ntick\nkey g\ntick\nsleep 260");
        String picker = Game.run("frame");
        assertTrue(picker.contains("\"Elige un jugador\"") && picker.contains("\"Ana\""), picker);
        Game.run("close");
    }

    /** Apodos (PlayerNameMixin) y perfiles de teclas guardados y usados. */
    @Test
    void nicknamesAndKeyProfiles() throws Exception {
        // The key ana must rename Ana regardless of case, and the empty value after Pepe= must not
        // stop the parsing; Ana's name tag must read La jefa.
        Game.modules("\"nicknames\": {\"on\": true, \"o\": {\"list\": \"ana=La jefa, Pepe=\"}}");
        assertTrue(Game.run("frame").lines().anyMatch(l -> l.startsWith("nametag ") && l.endsWith(" \"La jefa\"")));
        Game.run("bind key.oghavenhud.hide h");
        keyProfile("GUARDAR");
        Game.run("bind key.oghavenhud.hide j");
        keyProfile("USAR");
        // Profile 1 was saved with h, then the binding changed to j; after USAR the options must
        // hold h's key code again.
        assertTrue(Game.run("show options").contains("key key.oghavenhud.hide 72\n"));
    }

    /** Los botones GUARDAR / USAR del perfil 1 en el panel. */
    static void keyProfile(String button) {
        // The search must leave the key profiles card as the first ⚙ on screen, because clickOn
        // clicks the first matching text.
        Game.search("perfiles de teclas");
        Game.clickOn("⚙");
        Game.clickOn(button);
        Game.run("close");
    }
}
