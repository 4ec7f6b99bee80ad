/*
 * Each player-list entry's ping draw in class_355's method_1923 is first handed to Extras.tabPing,
 * with the same context, position, width and entry. Only a true return skips the original drawing;
 * false lets the original run as if nothing was hooked.
 */
package mx.zalletra.oghavenhud.mixin;

import mx.zalletra.oghavenhud.Extras;

import net.minecraft.class_332;
import net.minecraft.class_355;
import net.minecraft.class_640;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Ping de la tabla de jugadores dibujado por Extras.tabPing; si lo dibuja, se
 * cancela el original (HEAD + cancellable). require 0 → si no enlaza, vanilla.
 */
@Mixin(class_355.class)
public abstract class PlayerListMixin
{
	@Inject(method = "method_1923(Lnet/minecraft/class_332;IIILnet/minecraft/class_640;)V",
			at = @At("HEAD"), cancellable = true, require = 0)
	private void oghaven$ping(class_332 ctx, int x, int y, int width, class_640 entry, CallbackInfo ci)
	{
		if (Extras.tabPing(ctx, x, y, width, entry))
			ci.cancel();
	}
}
