/*
 * Five class_332 draw methods, named by full descriptor in the constants below, have arguments
 * rewritten at method entry. Their four int coordinates go through InvScale.px and their first
 * float goes through InvScale.pf, except in the banner method. Each handler returns the value that
 * replaces the argument before the body reads it, so the drawn box and size follow whatever
 * InvScale returns.
 */
package mx.zalletra.oghavenhud.mixin;

import mx.zalletra.oghavenhud.InvScale;

import net.minecraft.class_332;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/**
 * Coordenadas de los dibujos de entidad, skin, libro, cartel y estandarte pasadas
 * por InvScale. Cada método se apunta con su firma completa. Las args int 0-3 son
 * coordenadas (x1,y1,x2,y2) y la float 0 la escala (el estandarte no la tiene).
 * Si algo no encaja, vanilla (require 0).
 */
@Mixin(class_332.class)
public abstract class DrawContextMixin
{
	/**
	 * The five handlers share these strings, so they always target identical signatures; if one
	 * descriptor no longer matches, only the injections for that method stop applying.
	 */
	private static final String ENTITY = "method_70856(Lnet/minecraft/class_10017;FLorg/joml/Vector3f;Lorg/joml/Quaternionf;Lorg/joml/Quaternionf;IIII)V";

	private static final String SKIN = "method_70854(Lnet/minecraft/class_591;Lnet/minecraft/class_2960;FFFFIIII)V";

	private static final String BOOK = "method_70852(Lnet/minecraft/class_557;Lnet/minecraft/class_2960;FFFIIII)V";

	private static final String SIGN = "method_70853(Lnet/minecraft/class_3879$class_9948;FLnet/minecraft/class_4719;IIII)V";

	private static final String BANNER = "method_70855(Lnet/minecraft/class_10377;Lnet/minecraft/class_1767;Lnet/minecraft/class_9307;IIII)V";

	/**
	 * ordinal counts only parameters of type int, so ordinal 0 is the first of the trailing IIII
	 * in each descriptor. The float, vector and other arguments before them do not shift the
	 * count.
	 */
	@ModifyVariable(method =
	{ ENTITY, SKIN, BOOK, SIGN, BANNER }, at = @At("HEAD"), argsOnly = true, ordinal = 0, require = 0)
	private int oghaven$x1(final int value)
	{
		return InvScale.px(value);
	}

	@ModifyVariable(method =
	{ ENTITY, SKIN, BOOK, SIGN, BANNER }, at = @At("HEAD"), argsOnly = true, ordinal = 1, require = 0)
	private int oghaven$y1(final int value)
	{
		return InvScale.px(value);
	}

	@ModifyVariable(method =
	{ ENTITY, SKIN, BOOK, SIGN, BANNER }, at = @At("HEAD"), argsOnly = true, ordinal = 2, require = 0)
	private int oghaven$x2(final int value)
	{
		return InvScale.px(value);
	}

	@ModifyVariable(method =
	{ ENTITY, SKIN, BOOK, SIGN, BANNER }, at = @At("HEAD"), argsOnly = true, ordinal = 3, require = 0)
	private int oghaven$y2(final int value)
	{
		return InvScale.px(value);
	}

	/**
	 * BANNER is left out because its descriptor has no float. ordinal 0 picks the first float, for
	 * example the F right after class_10017 in ENTITY, or the first of the four Fs in SKIN.
	 */
	@ModifyVariable(method =
	{ ENTITY, SKIN, BOOK, SIGN }, at = @At("HEAD"), argsOnly = true, ordinal = 0, require = 0)
	private float oghaven$size(final float scale)
	{
		return InvScale.pf(scale);
	}

}
