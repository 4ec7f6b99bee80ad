// Stand-in for the Iris shader mod's public API (IrisApi v0): whether a shader pack is in use. The
// stand-in client's "shaders on|off" command says so.
package net.irisshaders.iris.api.v0;

public final class IrisApi {
    private static final IrisApi INSTANCE = new IrisApi();
    private boolean inUse;

    private IrisApi() {
    }

    public static IrisApi getInstance() {
        return INSTANCE;
    }

    public boolean isShaderPackInUse() {
        return inUse;
    }

    public void setShaderPackInUse(boolean inUse) {
        this.inUse = inUse;
    }
}
