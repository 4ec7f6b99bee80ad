/*
 * The text returned by class_1657's method_5476 is offered to Extras2.nickname along with the
 * player. The return value is replaced only when a different object comes back, so returning the
 * exact same instance is how nickname signals that nothing changes.
 */
package mx.zalletra.oghavenhud.mixin;

import mx.zalletra.oghavenhud.Extras2;

import net.minecraft.class_1657;
import net.minecraft.class_2561;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Nick: el nombre mostrado del jugador se sustituye por el que devuelva
 * Extras2.nickname. Vanilla (require 0).
 */
@Mixin(class_1657.class)
public abstract class PlayerNameMixin
{
	@Inject(method = "method_5476()Lnet/minecraft/class_2561;", at = @At("RETURN"), cancellable = true, require = 0)
	private void oghaven$nick(CallbackInfoReturnable<class_2561> cir)
	{
		class_2561 nick = Extras2.nickname(cir.getReturnValue(), this);
		if (nick != cir.getReturnValue()) // mismo objeto: sin cambio
			cir.setReturnValue(nick);
	}
}
