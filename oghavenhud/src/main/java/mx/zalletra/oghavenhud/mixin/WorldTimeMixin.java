/*
 * Pins a long time value to Feats.forcedTime(), rewriting the argument of method_165 before its
 * body runs and the result of method_217 after it returns, so writes and reads agree.
 */
package mx.zalletra.oghavenhud.mixin;

import mx.zalletra.oghavenhud.Feats;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(targets = "net.minecraft.class_638$class_5271")
public abstract class WorldTimeMixin {
    // A negative forced time means the server's time is left untouched.
    @ModifyVariable(
            method = "method_165(J)V",
            at = @At("HEAD"),
            argsOnly = true,
            require = 0
    )
    private long oghaven$setTime(long time) {
        long forcedTime = Feats.forcedTime();
        // With a forced time of 6000 any incoming argument becomes 6000; with -1 the caller's
        // value passes through.
        return forcedTime < 0L ? time : forcedTime;
    }

    /**
     * With require = 0, Mixin skips this injection without failing if the target method is absent.
     */
    @Inject(
            method = "method_217()J",
            at = @At("RETURN"),
            cancellable = true,
            require = 0
    )
    private void oghaven$getTime(CallbackInfoReturnable<Long> returnable) {
        long forcedTime = Feats.forcedTime();
        if (forcedTime >= 0L) {
            returnable.setReturnValue(forcedTime);
        }
    }
}
