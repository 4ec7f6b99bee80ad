// Stand-in for Fabric API's ScreenEvents.
package net.fabricmc.fabric.api.client.screen.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;

public final class ScreenEvents {
    public static final Event<AfterInit> AFTER_INIT = new Event<>();

    private ScreenEvents() {
    }

    /** The screen's own after-render event; it lasts until the screen is initialised again. */
    @SuppressWarnings("unchecked")
    public static Event<AfterRender> afterRender(class_437 screen) {
        if (screen.afterRender.isEmpty()) screen.afterRender.add(new Event<AfterRender>());
        return (Event<AfterRender>) screen.afterRender.get(0);
    }

    @FunctionalInterface
    public interface AfterInit {
        void afterInit(class_310 client, class_437 screen, int scaledWidth, int scaledHeight);
    }

    @FunctionalInterface
    public interface AfterRender {
        void afterRender(class_437 screen, class_332 drawContext, int mouseX, int mouseY, float tickDelta);
    }
}
