/*
 * Only widens method_74935's answer from false to true, and only when Feats.showOwnName(state)
 * agrees. A true from the original is never turned off, and the squared camera distance is not
 * consulted here.
 */
package mx.zalletra.oghavenhud.mixin;

import mx.zalletra.oghavenhud.Feats;

import net.minecraft.class_1007;
import net.minecraft.class_11890;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Tu propio nametag: si vanilla no lo mostraría y Feats.showOwnName lo pide, se
 * fuerza a mostrarlo. require 0 → si no enlaza, vanilla.
 */
@Mixin(class_1007.class)
public abstract class OwnNameMixin
{
	@Inject(method = "method_74935(Lnet/minecraft/class_11890;D)Z", at = @At("RETURN"),
			cancellable = true, require = 0)
	private void oghaven$ownName(class_11890 state, double cameraDistSq, CallbackInfoReturnable<Boolean> cir)
	{
		if (!cir.getReturnValue() && Feats.showOwnName(state))
			cir.setReturnValue(true);
	}
}
