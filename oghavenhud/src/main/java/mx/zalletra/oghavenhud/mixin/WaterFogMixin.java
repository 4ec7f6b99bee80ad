/*
 * Calls Extras.clearWater on the class_7285 fog object after class_11403's method_42591 returns
 * normally, so anything it changes overrides what that method just computed. Camera, world, delta
 * and tick counter are not passed on. An exception thrown inside method_42591 skips this hook
 * entirely, since a RETURN injection covers only normal returns.
 */
package mx.zalletra.oghavenhud.mixin;

import mx.zalletra.oghavenhud.Extras;

import net.minecraft.class_11403;
import net.minecraft.class_4184;
import net.minecraft.class_638;
import net.minecraft.class_7285;
import net.minecraft.class_9779;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Niebla del agua: tras calcularla, Extras.clearWater la ajusta.
 *
 * El mixin es require 0: si esta versión no lo engancha, el agua se queda
 * como vanilla.
 */
@Mixin(class_11403.class)
public abstract class WaterFogMixin
{
	@Inject(method = "method_42591(Lnet/minecraft/class_7285;Lnet/minecraft/class_4184;Lnet/minecraft/class_638;FLnet/minecraft/class_9779;)V",
			at = @At("RETURN"), require = 0)
	private void oghaven$clear(class_7285 fog, class_4184 camera, class_638 world, float delta, class_9779 tickCounter,
			CallbackInfo ci)
	{
		Extras.clearWater(fog);
	}
}
