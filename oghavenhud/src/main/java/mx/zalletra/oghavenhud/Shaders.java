/*
 * Reports whether a shader pack is active by checking two optional shader mods through reflection,
 * so neither needs to be present. The result is cached for one second so it can be checked every
 * frame.
 */
package mx.zalletra.oghavenhud;

/** Detecta si hay un shader pack cargado (Iris u OptiFine). */
public final class Shaders {
    private Shaders() {}

    static long checkedAt = 0;
    static boolean cached = false;

    /** true si algún shader pack está activo. Cacheado ~1s. */
    public static boolean active() {
        long now = System.currentTimeMillis();
        // Calls within 1000 ms of the last check return the cached value without any reflection.
        if (now - checkedAt < 1000) return cached;
        checkedAt = now;
        // Either source reporting true is enough; the second check is skipped when the first one
        // is true.
        cached = iris() || optifine();
        return cached;
    }

    /** Iris: IrisApi.getInstance().isShaderPackInUse(). */
    static boolean iris() {
        try {
            Class<?> api = Class.forName("net.irisshaders.iris.api.v0.IrisApi");
            Object inst = api.getMethod("getInstance").invoke(null);
            return (Boolean) api.getMethod("isShaderPackInUse").invoke(inst);
        } catch (Throwable ignored) { return false; }
    }

    /** OptiFine: Shaders.shaderPackLoaded. */
    static boolean optifine() {
        try {
            Class<?> opt = Class.forName("net.optifine.shaders.Shaders");
            Object v = opt.getField("shaderPackLoaded").get(null);
            // Anything other than a Boolean true, including null, gives false.
            return v instanceof Boolean && (Boolean) v;
        } catch (Throwable ignored) { return false; }
    }
}
