/*
 * Every line added through method_44811 first goes through Extras.onChatLine. A null result drops
 * the line. The very same object lets the call run untouched. Any other text cancels the call and
 * re-enters method_44811 with the new text, and a static flag makes that second pass skip the
 * filter, so a line is never rewritten twice or looped.
 */
package mx.zalletra.oghavenhud.mixin;

import mx.zalletra.oghavenhud.Extras;

import net.minecraft.class_2561;
import net.minecraft.class_338;
import net.minecraft.class_7469;
import net.minecraft.class_7591;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * addMessage del chat: cada mensaje pasa por Extras.onChatLine. Si devuelve null
 * se descarta; si devuelve otro texto se cancela el addMessage original y se
 * vuelve a llamar con el texto nuevo.
 *
 * require 0: si el inject no entra, el chat queda vanilla.
 */
@Mixin(class_338.class)
public abstract class ChatHudMixin
{
	/**
	 * Static, so every instance shares it. It is true only while a rewritten line is re-added, and
	 * the finally resets it, so an exception during the re-add cannot leave the filter switched
	 * off.
	 */
	private static boolean oghaven$inside = false;

	@Inject(method = "method_44811(Lnet/minecraft/class_2561;Lnet/minecraft/class_7469;Lnet/minecraft/class_7591;)V",
			at = @At("HEAD"), cancellable = true, require = 0)
	private void oghaven$line(class_2561 message, class_7469 signature, class_7591 indicator, CallbackInfo ci)
	{
		if (oghaven$inside)
			return; // reentrada propia (re-add), dejar pasar el original
		class_2561 tagged = Extras.onChatLine(message);
		if (tagged == null) // la línea no se muestra
		{
			ci.cancel();
			return;
		}
		// This is an identity test, not equals, so a new but equal text still goes through cancel
		// and re-add.
		if (tagged == message)
			return; // sin cambio, intacto (rápido)
		ci.cancel();
		oghaven$inside = true;
		try
		{
			((class_338) (Object) this).method_44811(tagged, signature, indicator);
		}
		finally
		{
			oghaven$inside = false;
		}
	}

	@Inject(method = "method_1819()Z", at = @At("RETURN"), cancellable = true, require = 0)
	private void oghaven$peek(CallbackInfoReturnable<Boolean> cir)
	{
		// This hook can only turn method_1819's false into true when Extras.peek() agrees; a true
		// result is never changed.
		if (!cir.getReturnValue() && Extras.peek())
			cir.setReturnValue(true);
	}
}
