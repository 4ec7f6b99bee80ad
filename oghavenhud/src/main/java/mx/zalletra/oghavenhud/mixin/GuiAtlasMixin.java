/*
 * Inside class_11228's method_70895, the int from the window's method_4495 is passed through
 * InvScale.atlasScale before method_70895 uses it. The window is still queried as usual; only the
 * returned number is replaced.
 */
package mx.zalletra.oghavenhud.mixin;

import mx.zalletra.oghavenhud.InvScale;

import net.minecraft.class_1041;
import net.minecraft.class_11228;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * Escala del atlas del GUI ajustada por InvScale a partir de la escala de la
 * ventana. require 0.
 */
@Mixin(class_11228.class)
public abstract class GuiAtlasMixin
{
	@Redirect(method = "method_70895()I",
			at = @At(value = "INVOKE", target = "Lnet/minecraft/class_1041;method_4495()I"),
			require = 0)
	private int oghaven$atlas(class_1041 window)
	{
		return InvScale.atlasScale(window.method_4495());
	}
}
