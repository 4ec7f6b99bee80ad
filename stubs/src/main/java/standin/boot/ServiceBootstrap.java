// Part of the stand-in loader: tells Mixin which service to use.
package standin.boot;

import org.spongepowered.asm.service.IMixinServiceBootstrap;

public class ServiceBootstrap implements IMixinServiceBootstrap {
    @Override
    public String getName() {
        return "OGHaven stand-in loader";
    }

    @Override
    public String getServiceClassName() {
        return MixinService.class.getName();
    }

    @Override
    public void bootstrap() {
    }
}
