/*
 * Every call to class_329's method_31977 passes its texture identifier to Extras2.hidePumpkin
 * first. A true answer cancels only that one draw, and textures for which hidePumpkin returns
 * false are drawn as usual by the same method.
 */
package mx.zalletra.oghavenhud.mixin;

import mx.zalletra.oghavenhud.Extras2;

import net.minecraft.class_2960;
import net.minecraft.class_329;
import net.minecraft.class_332;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Oculta la textura de calabaza cuando Extras2.hidePumpkin lo pide. Vanilla (require 0).
 */
@Mixin(class_329.class)
public abstract class HudOverlayMixin
{
	@Inject(method = "method_31977(Lnet/minecraft/class_332;Lnet/minecraft/class_2960;F)V", at = @At("HEAD"), cancellable = true, require = 0)
	private void oghaven$pumpkin(class_332 ctx, class_2960 texture, float alpha, CallbackInfo ci)
	{
		if (Extras2.hidePumpkin(texture))
			ci.cancel();
	}
}
