/*
 * On a normal press, cancels class_433's method_19836 and opens a class_410 confirmation screen.
 * Its callback always reopens the same pause screen and, on yes, calls method_19836 again by
 * reflection. The static oghaven$ok flag lets that second call through: it is set just before
 * invoke, and the entry hook clears it as the call passes.
 */
package mx.zalletra.oghavenhud.mixin;

import java.lang.reflect.Method;

import mx.zalletra.oghavenhud.Feats;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_410;
import net.minecraft.class_4185;
import net.minecraft.class_433;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Confirmar antes de desconectarse: el botón de desconectar del menú de pausa
 * muestra primero una pantalla de confirmación; si se acepta, se vuelve a llamar
 * al método original por reflexión.
 * require 0: si no enlaza, desconecta directo (vanilla intacto).
 */
@Mixin(class_433.class)
public abstract class PauseMixin
{
	private static boolean oghaven$ok = false;

	@Inject(method = "method_19836(Lnet/minecraft/class_4185;)V", at = @At("HEAD"), cancellable = true, require = 0)
	private void oghaven$confirm(class_4185 button, CallbackInfo ci)
	{
		// Clearing ok on both passing paths means one approval lets exactly one call through.
		if (oghaven$ok || !Feats.confirmQuit())
		{
			oghaven$ok = false;
			return;
		}
		ci.cancel();
		class_433 pause = (class_433) (Object) this;
		class_310 client = class_310.method_1551();
		client.method_1507(new class_410(yes -> {
			client.method_1507(pause); // volver al pausa siempre
			if (!yes)
				return; // no desconecta
			try
			{
				// The method is looked up by the name method_19836 with a single class_4185
				// parameter. Any lookup or invoke failure is caught, ok is reset, and the player
				// stays on the pause screen.
				Method quit = class_433.class.getDeclaredMethod("method_19836", class_4185.class);
				quit.setAccessible(true);
				oghaven$ok = true;
				quit.invoke(pause, button); // "sí": disparo el botón real de desconectar
			}
			catch (Throwable t)
			{
				oghaven$ok = false;
				System.err.println("[OGHaven HUD] No pude desconectar: " + t);
			}
		}, class_2561.method_43470("¿Salir del servidor?"),
				class_2561.method_43470("Vas a desconectarte. Puedes apagar esta pregunta en ⚙ OGHaven → Confirmar al desconectar.")));
	}
}
