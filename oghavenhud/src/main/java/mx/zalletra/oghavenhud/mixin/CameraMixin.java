/*
 * Right after class_4184's method_19321 takes the player's rotation, the freelook angles from
 * Extras2 replace it while freelook is active, so the camera is placed from them: in third person
 * it circles the player, and the front view still turns round to face the player. Once it ends
 * the camera follows the player's own rotation again on the next update.
 */
package mx.zalletra.oghavenhud.mixin;

import mx.zalletra.oghavenhud.Extras2;
import net.minecraft.class_1297;
import net.minecraft.class_1937;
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

	@Inject(method = "method_19321(Lnet/minecraft/class_1937;Lnet/minecraft/class_1297;ZZF)V", require = 0,
			at = @At(value = "INVOKE", target = "Lnet/minecraft/class_4184;method_19325(FF)V", ordinal = 0, shift = At.Shift.AFTER))
	private void oghaven$freelook(class_1937 area, class_1297 focus, boolean thirdPerson, boolean inverse, float tickDelta, CallbackInfo ci)
	{
		if (Extras2.freelookActive())
			method_19325(Extras2.freeYaw, Extras2.freePitch);
	}
}
