/*
 * The vertical wheel offset reaching class_312's method_1598 is offered to Feats.zoomScroll. If it
 * returns true, the original scroll handling is skipped for that event; otherwise it runs
 * normally. The horizontal offset and window handle are never looked at.
 */
package mx.zalletra.oghavenhud.mixin;

import mx.zalletra.oghavenhud.Feats;

import net.minecraft.class_312;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Zoom con la rueda: si Feats.zoomScroll consume la rueda, se cancela el
 * scroll original. require 0 → si no encaja, vanilla.
 */
@Mixin(class_312.class)
public abstract class MouseScrollMixin
{
	@Inject(method = "method_1598(JDD)V", at = @At("HEAD"), cancellable = true, require = 0)
	private void oghaven$scroll(long window, double xOffset, double yOffset, CallbackInfo ci)
	{
		if (Feats.zoomScroll(yOffset))
			ci.cancel();
	}
}
