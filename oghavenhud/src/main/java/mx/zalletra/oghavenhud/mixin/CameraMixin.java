/*
 * After class_4184's method_19321 places the camera, the freelook angles from Extras2 replace its
 * rotation while freelook is active. Once it ends the camera follows the player's own rotation
 * again on the next update.
 */
package mx.zalletra.oghavenhud.mixin;

import mx.zalletra.oghavenhud.Extras2;
import net.minecraft.class_1297;
import net.minecraft.class_1922;
import net.minecraft.class_4184;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Vista libre: la cámara mira con los ángulos de Extras2 mientras la vista libre está activa.
 * Vanilla (require 0).
 */
@Mixin(class_4184.class)
public abstract class CameraMixin
{
	@Shadow
	protected abstract void method_19325(float yaw, float pitch);

	@Inject(method = "method_19321(Lnet/minecraft/class_1922;Lnet/minecraft/class_1297;ZZF)V", at = @At("TAIL"), require = 0)
	private void oghaven$freelook(class_1922 area, class_1297 focus, boolean thirdPerson, boolean inverse, float tickDelta, CallbackInfo ci)
	{
		if (Extras2.freelookActive())
			method_19325(Extras2.freeYaw, Extras2.freePitch);
	}
}
