/*
 * Two static class_312 methods that convert a window position each have their result divided by
 * InvScale.current() whenever that factor is not exactly 1. For k = 2 a returned 300.0 becomes
 * 150.0, and for k = 0.5 it becomes 600.0. The input arguments are left as they are; only the
 * value being returned changes.
 */
package mx.zalletra.oghavenhud.mixin;

import mx.zalletra.oghavenhud.InvScale;

import net.minecraft.class_1041;
import net.minecraft.class_312;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Posición del ratón dividida por la escala actual de la pantalla, para que los
 * clicks caigan donde se dibuja la pantalla escalada.
 */
@Mixin(class_312.class)
public abstract class MouseMixin
{
	@Inject(method = "method_68880(Lnet/minecraft/class_1041;D)D", at = @At("RETURN"), cancellable = true)
	private static void oghaven$scaleX(class_1041 window, double x, CallbackInfoReturnable<Double> cir)
	{
		float k = InvScale.current();
		// The exact compare against 1.0F leaves the vanilla result untouched bit for bit when no
		// scaling is active.
		if (k != 1.0F)
			cir.setReturnValue(cir.getReturnValue() / k);
	}

	@Inject(method = "method_68884(Lnet/minecraft/class_1041;D)D", at = @At("RETURN"), cancellable = true)
	private static void oghaven$scaleY(class_1041 window, double y, CallbackInfoReturnable<Double> cir)
	{
		float k = InvScale.current();
		if (k != 1.0F)
			cir.setReturnValue(cir.getReturnValue() / k);
	}
}
