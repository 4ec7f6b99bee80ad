// Stand-in for Minecraft ClientPlayNetworkHandler (intermediary class_634): the connection's player
// list and what the player sends. Fabric's send events run here, as in the game.
package net.minecraft;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.client.message.v1.ClientSendMessageEvents;

public class class_634 {
    public final Map<UUID, class_640> players = new LinkedHashMap<>();
    /** Lines and commands sent, in order ("/cmd" for commands). */
    public final List<String> sent = new ArrayList<>();

    public void addPlayer(GameProfile profile, int latency) {
        players.put(profile.id(), new class_640(profile, latency));
    }

    public void method_45729(String message) {
        sent.add(message);
        class_310.method_1551().log("sent " + message);
        class_310 mc = class_310.method_1551();
        mc.receiveChat(mc.field_1724.method_5477().getString(), message);
    }

    public void method_45730(String command) {
        for (ClientSendMessageEvents.AllowCommand l : ClientSendMessageEvents.ALLOW_COMMAND.listeners()) {
            if (!l.allowSendCommandMessage(command)) return;
        }
        sent.add("/" + command);
        class_310.method_1551().log("sent /" + command);
    }

    public Collection<class_640> method_2880() {
        return players.values();
    }

    public class_640 method_2871(UUID uuid) {
        return players.get(uuid);
    }
}
