/*
 * Overrides the rain and thunder gradients that class_1937 returns from method_8430 and
 * method_8478 with values from Feats.forcedRain, where false selects rain and true selects
 * thunder. Each hook runs at return, after the original computation, and replaces its result.
 */
package mx.zalletra.oghavenhud.mixin;

import mx.zalletra.oghavenhud.Feats;

import net.minecraft.class_1937;
import net.minecraft.class_638;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_1937.class)
public abstract class WorldWeatherMixin {
    // Only the client world is affected; a negative value leaves the gradient untouched.
    @Inject(
            method = "method_8430(F)F",
            at = @At("RETURN"),
            cancellable = true,
            require = 0
    )
    private void oghaven$rain(float partialTick, CallbackInfoReturnable<Float> returnable) {
        // The mixin class is not declared as a class_1937 subtype, so casting this to Object lets
        // the instanceof test compile and skip every other subclass.
        if (!((Object) this instanceof class_638)) {
            return;
        }

        float forcedRain = Feats.forcedRain(false);
        if (forcedRain >= 0.0F) {
            // A forced 0.5 is returned for every partialTick, so the interpolation argument no
            // longer affects the result.
            returnable.setReturnValue(forcedRain);
        }
    }

    @Inject(
            method = "method_8478(F)F",
            at = @At("RETURN"),
            cancellable = true,
            require = 0
    )
    private void oghaven$thunder(float partialTick, CallbackInfoReturnable<Float> returnable) {
        if (!((Object) this instanceof class_638)) {
            return;
        }

        float forcedRain = Feats.forcedRain(true);
        if (forcedRain >= 0.0F) {
            returnable.setReturnValue(forcedRain);
        }
    }
}
