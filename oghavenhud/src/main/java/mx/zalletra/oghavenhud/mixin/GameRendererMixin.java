/*
 * Replaces the one call to a screen's method_47413 inside method_3192. For any factor other than
 * exactly 1 from InvScale.factor(screen), the screen is drawn inside a pushed matrix scaled by
 * that factor in both axes. While the draw lasts, the factor is published in InvScale.renderK.
 */
package mx.zalletra.oghavenhud.mixin;

import mx.zalletra.oghavenhud.InvScale;

import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_757;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * Pintado de pantallas a escala: el render de la pantalla se envuelve en una
 * matriz escalada con el factor de InvScale.
 */
@Mixin(class_757.class)
public abstract class GameRendererMixin
{
	@Redirect(method = "method_3192(Lnet/minecraft/class_9779;Z)V",
			at = @At(value = "INVOKE",
					target = "Lnet/minecraft/class_437;method_47413(Lnet/minecraft/class_332;IIF)V"))
	private void oghaven$scaledScreen(class_437 screen, class_332 ctx, int mouseX, int mouseY, float delta)
	{
		float k = InvScale.factor(screen);
		if (k == 1.0F)
		{
			screen.method_47413(ctx, mouseX, mouseY, delta);
			return;
		}
		ctx.method_51448().pushMatrix();
		ctx.method_51448().scale(k, k);
		InvScale.renderK = k;
		// The finally restores renderK to 1 and pops the matrix even if the screen throws, which
		// keeps pushes and pops balanced.
		try
		{
			screen.method_47413(ctx, mouseX, mouseY, delta);
		}
		finally
		{
			InvScale.renderK = 1.0F;
			ctx.method_51448().popMatrix();
		}
	}
}
