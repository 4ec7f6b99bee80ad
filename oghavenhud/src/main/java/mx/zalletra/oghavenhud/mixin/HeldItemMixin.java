/*
 * Brackets each call of class_759's method_3228 with two injections that share the instance field
 * oghaven$pushed. At entry, Feats.hideOffhandTotem may cancel the whole call. Otherwise, when
 * Extras2.handOn() is true, a pose is pushed on matrices and Extras2.handTransform applies to it.
 * At return the pose is popped only if this call pushed it, keeping the stack balanced.
 */
package mx.zalletra.oghavenhud.mixin;

import mx.zalletra.oghavenhud.Extras2;
import mx.zalletra.oghavenhud.Feats;

import net.minecraft.class_11659;
import net.minecraft.class_1268;
import net.minecraft.class_1799;
import net.minecraft.class_4587;
import net.minecraft.class_742;
import net.minecraft.class_759;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Cancela el render del totem en la mano secundaria y, si la transformación de
 * mano está activa, la aplica sobre una matriz propia que se retira al final.
 * Vanilla (require 0).
 */
@Mixin(class_759.class)
public abstract class HeldItemMixin
{
	@Inject(method = "method_3228(Lnet/minecraft/class_742;FFLnet/minecraft/class_1268;FLnet/minecraft/class_1799;FLnet/minecraft/class_4587;Lnet/minecraft/class_11659;I)V", at = @At("HEAD"), cancellable = true, require = 0)
	private void oghaven$totem(class_742 player, float tickDelta, float pitch, class_1268 hand, float swingProgress, class_1799 offhand, float equipProgress, class_4587 matrices, class_11659 queue, int light, CallbackInfo ci)
	{
		if (Feats.hideOffhandTotem(hand, offhand))
		{
			// Cancelling here happens before any push and leaves the flag false, so nothing needs
			// popping.
			ci.cancel();
			return;
		}
		if (Extras2.handOn())
		{
			matrices.method_22903();
			oghaven$pushed = true;
			Extras2.handTransform(matrices);
		}
	}

	/**
	 * This field is per instance, not static. It is set right after a push and cleared before the
	 * pop, so pairing holds only while method_3228 is not re-entered on the same instance.
	 */
	private boolean oghaven$pushed = false;

	@Inject(method = "method_3228(Lnet/minecraft/class_742;FFLnet/minecraft/class_1268;FLnet/minecraft/class_1799;FLnet/minecraft/class_4587;Lnet/minecraft/class_11659;I)V", at = @At("RETURN"), require = 0)
	private void oghaven$handPop(class_742 player, float tickDelta, float pitch, class_1268 hand, float swingProgress, class_1799 offhand, float equipProgress, class_4587 matrices, class_11659 queue, int light, CallbackInfo ci)
	{
		if (oghaven$pushed)
		{
			oghaven$pushed = false;
			matrices.method_22909();
		}
	}
}
