/*
 * Two static injections around class_4603's method_23070 share the static flag oghaven$fire. At
 * entry, a positive Extras2.fireDrop() pushes the pose and translates it down the y axis by that
 * amount. At return, the pose is popped only if the entry hook pushed it. A drop of 0 or less
 * leaves the matrix alone: 0.3 moves the sprite 0.3 units down, while -0.1 does nothing.
 */
package mx.zalletra.oghavenhud.mixin;

import mx.zalletra.oghavenhud.Extras2;

import net.minecraft.class_1058;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_4603;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Overlay de fuego: antes de dibujarlo se baja la matriz según Extras2.fireDrop
 * y después se devuelve. require 0: si la firma cambia, vanilla (fuego intacto).
 */
@Mixin(class_4603.class)
public abstract class OverlayMixin
{
	private static boolean oghaven$fire = false;

	@Inject(method = "method_23070(Lnet/minecraft/class_4587;Lnet/minecraft/class_4597;Lnet/minecraft/class_1058;)V",
			at = @At("HEAD"), require = 0)
	private static void oghaven$fireDown(class_4587 matrices, class_4597 vertices, class_1058 sprite,
			CallbackInfo ci)
	{
		float shift = Extras2.fireDrop();
		if (shift > 0.0F)
		{
			matrices.method_22903();
			matrices.method_46416(0.0F, -shift, 0.0F);
			oghaven$fire = true;
		}
	}

	@Inject(method = "method_23070(Lnet/minecraft/class_4587;Lnet/minecraft/class_4597;Lnet/minecraft/class_1058;)V",
			at = @At("RETURN"), require = 0)
	private static void oghaven$fireUp(class_4587 matrices, class_4597 vertices, class_1058 sprite,
			CallbackInfo ci)
	{
		if (oghaven$fire)
		{
			oghaven$fire = false;
			matrices.method_22909();
		}
	}
}
