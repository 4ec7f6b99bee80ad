/*
 * Mouse deltas reaching class_1297's method_5872 are offered first to Extras2.freelookTurn
 * together with the entity. When it returns true, the original turn never runs, so the entity's
 * own rotation stays as it was for that movement.
 */
package mx.zalletra.oghavenhud.mixin;

import mx.zalletra.oghavenhud.Extras2;

import net.minecraft.class_1297;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Freelook: si Extras2.freelookTurn consume el movimiento del ratón, se cancela
 * el changeLookDirection original. Vanilla (require 0).
 */
@Mixin(class_1297.class)
public abstract class EntityMixin
{
	@Inject(method = "method_5872(DD)V", at = @At("HEAD"), cancellable = true, require = 0)
	private void oghaven$look(double dx, double dy, CallbackInfo ci)
	{
		if (Extras2.freelookTurn(this, dx, dy))
			ci.cancel();
	}
}
