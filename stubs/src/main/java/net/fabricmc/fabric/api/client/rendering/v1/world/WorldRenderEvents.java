// Stand-in for Fabric API's WorldRenderEvents.
package net.fabricmc.fabric.api.client.rendering.v1.world;

import net.fabricmc.fabric.api.event.Event;

public final class WorldRenderEvents {
    public static final Event<BeforeTranslucent> BEFORE_TRANSLUCENT = new Event<>();

    private WorldRenderEvents() {
    }

    @FunctionalInterface
    public interface BeforeTranslucent {
        void beforeTranslucent(WorldRenderContext context);
    }
}
