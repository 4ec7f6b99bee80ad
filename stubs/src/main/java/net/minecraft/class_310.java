// Stand-in for Minecraft MinecraftClient (intermediary class_310): the running client. It owns the
// window, options, HUD and renderer, joins and leaves worlds, ticks (key bindings, the mods' end of
// tick), draws frames and carries chat both ways. What a frame or a command shows is collected as
// lines for the stand-in client to print.
package net.minecraft;

import com.mojang.authlib.GameProfile;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;

public class class_310 {
    private static class_310 instance;

    public class_746 field_1724;
    public class_437 field_1755;
    public class_638 field_1687;
    public final class_315 field_1690;
    public final class_327 field_1772 = new class_327();
    public final class_757 field_1773;
    public final class_329 field_1705;
    public final class_702 field_1713 = new class_702();
    public class_239 field_1765;
    public final class_309 field_1774 = new class_309();
    public final File field_1697;
    public final class_312 mouse = new class_312();
    public int ticks, hotbarSlot, fps = 60;
    public boolean running = true;

    private final class_1041 window = new class_1041();
    private final class_1060 textures = new class_1060();
    private final class_3283 packs = new class_3283();
    private final class_320 session;
    private final class_9779 tickCounter = ignoreFreeze -> 1f;
    private final List<String> log = new ArrayList<>();
    private class_634 network;
    private class_642 server;
    private boolean singleplayer;

    public class_310(File runDirectory, String playerName, String accessToken) {
        instance = this;
        field_1697 = runDirectory;
        session = new class_320(playerName, accessToken);
        field_1690 = new class_315();
        field_1773 = new class_757();
        field_1705 = new class_329();
    }

    public static class_310 method_1551() {
        return instance;
    }

    public void method_1507(class_437 screen) {
        if (screen == null && field_1687 == null) screen = new class_442();
        field_1755 = screen;
        if (screen == null) return;
        screen.method_25423(window.method_4486(), window.method_4502());
        for (ScreenEvents.AfterInit l : ScreenEvents.AFTER_INIT.listeners())
            l.afterInit(this, screen, window.method_4486(), window.method_4502());
    }

    public class_1041 method_22683() {
        return window;
    }

    public class_634 method_1562() {
        return network;
    }

    public class_1060 method_1531() {
        return textures;
    }

    public class_9779 method_61966() {
        return tickCounter;
    }

    public int method_47599() {
        return fps;
    }

    public class_642 method_1558() {
        return server;
    }

    public boolean method_1542() {
        return singleplayer;
    }

    public class_3283 method_1520() {
        return packs;
    }

    public class_320 method_1548() {
        return session;
    }

    /** takePanorama: six views around the camera as PNG files in the game folder's screenshots;
     *  the renderer is a stand-in, so each view, window-sized, is the sky colour of the world's time. */
    public class_2561 method_35698(File gameDirectory) {
        File directory = new File(gameDirectory, "screenshots");
        int width = window.method_4489(), height = window.method_4506();
        long t = field_1687 == null ? 6000 : field_1687.method_8532() % 24000;
        int sky = t < 13000 || t > 23000 ? 0x78A7FF : 0x0B0F26;
        try {
            directory.mkdirs();
            for (int i = 0; i < 6; i++) {
                java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(width, height, java.awt.image.BufferedImage.TYPE_INT_RGB);
                java.awt.Graphics2D g = img.createGraphics();
                g.setColor(new java.awt.Color(i == 5 ? 0x7FB238 : sky));
                g.fillRect(0, 0, width, height);
                g.dispose();
                javax.imageio.ImageIO.write(img, "png", new File(directory, "panorama_" + i + ".png"));
            }
            return class_2561.method_43470("Saved screenshots as panorama_0..5.png in " + directory.getName());
        } catch (java.io.IOException e) {
            return class_2561.method_43470("Couldn't save screenshot: " + e.getMessage());
        }
    }

    // ---- the host's own work ------------------------------------------------

    /** Joins "singleplayer" or a server address: a world, the player, the connection. */
    public void join(String address) {
        if (field_1687 != null) disconnect();
        singleplayer = "singleplayer".equals(address);
        server = singleplayer ? null : new class_642(address);
        field_1687 = new class_638("minecraft:overworld");
        String name = session.getUsername();
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        field_1724 = new class_746(name, id);
        field_1724.setPos(0.5, 64, 0.5);
        field_1724.baseTick();
        field_1687.method_18456().add(field_1724);
        network = new class_634();
        network.addPlayer(new GameProfile(id, name), singleplayer ? 0 : 42);
        method_1507(null);
        for (ClientPlayConnectionEvents.Join l : ClientPlayConnectionEvents.JOIN.listeners()) l.onPlayReady(network, null, this);
    }

    /** Leaves the world and returns to the title screen. */
    public void disconnect() {
        if (network != null) {
            for (ClientPlayConnectionEvents.Disconnect l : ClientPlayConnectionEvents.DISCONNECT.listeners()) l.onPlayDisconnect(network, this);
        }
        network = null;
        server = null;
        field_1687 = null;
        field_1724 = null;
        field_1765 = null;
        method_1507(new class_442());
    }

    public void stop() {
        running = false;
    }

    /** Another player (or the server) sends a chat line: Fabric's event, then the chat HUD. */
    public void receiveChat(String sender, String text) {
        class_5250 line = class_2561.method_43470("<" + sender + "> " + text);
        GameProfile profile = null;
        if (network != null) {
            for (class_640 e : network.method_2880()) if (e.method_2966().name().equals(sender)) profile = e.method_2966();
        }
        for (ClientReceiveMessageEvents.Chat l : ClientReceiveMessageEvents.CHAT.listeners())
            l.onReceiveChatMessage(line, null, profile, new class_2556.class_7602(class_2561.method_43470(sender)), Instant.now());
        field_1705.method_1743().method_1812(line);
    }

    /** The player sends a line from the chat screen: a /command or a chat message. */
    public void sendChat(String line) {
        if (network == null || line.isBlank()) return;
        if (line.startsWith("/")) network.method_45730(line.substring(1));
        else network.method_45729(line);
    }

    /** One client tick: the world's clock and entities, then the mods' end-of-tick listeners. */
    public void tick() {
        ticks++;
        if (field_1687 != null) {
            field_1687.method_8401().method_165(field_1687.method_8401().method_217() + 1);
            for (class_742 p : field_1687.method_18456()) {
                p.baseTick();
                p.move();
            }
        }
        for (ClientTickEvents.EndTick l : ClientTickEvents.END_CLIENT_TICK.listeners()) l.onEndTick(this);
    }

    /** One frame drawn, nothing collected. */
    public void render() {
        field_1773.method_3192(tickCounter, true);
    }

    /** One frame; returns what it drew. */
    public List<String> frame() {
        render();
        List<String> out = new ArrayList<>(field_1773.lastContext.drawn);
        out.addAll(field_1772.drawn3d);
        field_1772.drawn3d.clear();
        for (Map.Entry<String, Integer> e : field_1773.vertices.entrySet()) out.add("vertices " + e.getKey() + " " + e.getValue());
        out.addAll(field_1713.spawned);
        field_1713.spawned.clear();
        out.addAll(drain());
        return out;
    }

    public void playSound(class_3414 sound, float volume, float pitch) {
        log(String.format("sound %s %.2f %.2f", sound, volume, pitch));
    }

    /** A line for the stand-in client to print. */
    public void log(String line) {
        log.add(line);
    }

    public List<String> drain() {
        List<String> out = new ArrayList<>(log);
        log.clear();
        return out;
    }
}
