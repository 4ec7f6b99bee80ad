// Stand-in for Minecraft InGameHud (intermediary class_329): draws the HUD layers in order
// (crosshair, status effects, boss bars, scoreboard, chat, tab list, then the mods' layers), and
// the pumpkin overlay while a carved pumpkin is worn.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElement;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;

public class class_329 {
    private final class_338 chat = new class_338();
    private final class_355 playerList = new class_355();
    public final List<String> bossBars = new ArrayList<>();
    public final List<String> scoreboard = new ArrayList<>();
    public boolean tabHeld;

    public class_329() {
        // The crosshair is always drawn here, while the game skips it outside first person.
        HudElementRegistry.addLast(id("crosshair"), (ctx, tc) -> {
            class_1041 w = class_310.method_1551().method_22683();
            ctx.method_25290(class_10799.field_56883, id("hud/crosshair"), (w.method_4486() - 15) / 2, (w.method_4502() - 15) / 2, 0, 0, 15, 15, 15, 15);
        });
        HudElementRegistry.addLast(id("status_effects"), (ctx, tc) -> {
            class_746 p = class_310.method_1551().field_1724;
            int x = class_310.method_1551().method_22683().method_4486() - 25;
            // Each effect gets one background in a single row from the right edge; the game skips
            // effects that hide their icon and puts harmful ones in a second row.
            for (class_1293 e : p.method_6026()) {
                ctx.method_25290(class_10799.field_56883, id("hud/effect_background"), x, 1, 0, 0, 24, 24, 24, 24);
                x -= 25;
            }
        });
        HudElementRegistry.addLast(id("boss_bar"), (ctx, tc) -> {
            class_327 tr = class_310.method_1551().field_1772;
            int y = 3, mid = class_310.method_1551().method_22683().method_4486() / 2;
            for (String b : bossBars) {
                ctx.method_51433(tr, b, mid - tr.method_1727(b) / 2, y, 0xFFFFFFFF, true);
                y += 19;
            }
        });
        HudElementRegistry.addLast(id("scoreboard"), (ctx, tc) -> {
            class_327 tr = class_310.method_1551().field_1772;
            class_1041 w = class_310.method_1551().method_22683();
            int y = w.method_4502() / 2 - scoreboard.size() * 9 / 2;
            for (String s : scoreboard) {
                ctx.method_51433(tr, s, w.method_4486() - 3 - tr.method_1727(s), y, 0xFFFFFFFF, false);
                y += 9;
            }
        });
        HudElementRegistry.addLast(id("chat"), (ctx, tc) -> chat.render(ctx, class_310.method_1551().method_22683().method_4502()));
        HudElementRegistry.addLast(id("player_list"), (ctx, tc) -> {
            class_310 mc = class_310.method_1551();
            if (tabHeld && mc.method_1562() != null) playerList.render(ctx, mc.method_22683().method_4486(), mc.method_1562());
        });
    }

    private static class_2960 id(String path) {
        return class_2960.method_60655("minecraft", path);
    }

    public class_338 method_1743() {
        return chat;
    }

    public void render(class_332 ctx, class_9779 tickCounter) {
        class_746 p = class_310.method_1551().field_1724;
        // Unlike the game, which draws the pumpkin blur only in first person, this check ignores
        // the camera perspective.
        if (p != null && p.method_6118(class_1304.HEAD).method_7909().toString().equals("minecraft:carved_pumpkin"))
            method_31977(ctx, id("textures/misc/pumpkinblur.png"), 1f);
        for (Map.Entry<class_2960, HudElement> e : HudElementRegistry.layers().entrySet()) {
            e.getValue().render(ctx, tickCounter);
        }
    }

    /** renderOverlay: a full-screen texture. */
    private void method_31977(class_332 context, class_2960 texture, float opacity) {
        class_1041 w = class_310.method_1551().method_22683();
        context.method_25290(class_10799.field_56883, texture, 0, 0, 0, 0, w.method_4486(), w.method_4502(), w.method_4486(), w.method_4502());
    }
}
