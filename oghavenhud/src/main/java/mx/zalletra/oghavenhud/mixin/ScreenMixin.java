/*
 * Both int arguments of class_437's method_25423 and method_25410 are rewritten at entry by
 * InvScale.size, which also receives the screen itself. Width and height are each passed through
 * separately before the method body reads them. The four handlers differ only in which method and
 * which ordinal they target.
 */
package mx.zalletra.oghavenhud.mixin;

import mx.zalletra.oghavenhud.InvScale;

import net.minecraft.class_437;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/**
 * Ancho y alto con que se inicia o redimensiona una pantalla, ajustados por
 * InvScale.size.
 */
@Mixin(class_437.class)
public abstract class ScreenMixin
{
	// init(int,int): la variable ordinal 0 es width y 1 height (orden vanilla).
	@ModifyVariable(method = "method_25423(II)V", at = @At("HEAD"), ordinal = 0, argsOnly = true)
	private int oghaven$initW(int w)
	{
		return InvScale.size(this, w);
	}

	@ModifyVariable(method = "method_25423(II)V", at = @At("HEAD"), ordinal = 1, argsOnly = true)
	private int oghaven$initH(int h)
	{
		return InvScale.size(this, h);
	}

	// resize(int,int): igual.
	@ModifyVariable(method = "method_25410(II)V", at = @At("HEAD"), ordinal = 0, argsOnly = true)
	private int oghaven$resizeW(int w)
	{
		return InvScale.size(this, w);
	}

	@ModifyVariable(method = "method_25410(II)V", at = @At("HEAD"), ordinal = 1, argsOnly = true)
	private int oghaven$resizeH(int h)
	{
		return InvScale.size(this, h);
	}
}
