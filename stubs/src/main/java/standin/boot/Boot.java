// Stand-in for Fabric Loader's start-up (Knot): reads fabric.mod.json from the classpath, brings up
// the real Mixin library with this loader's service, applies the mod's mixin configs to the
// stand-in's net.minecraft classes as they load, and starts the stand-in client, which creates the
// mod's client entrypoint and calls onInitializeClient().
package standin.boot;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.function.UnaryOperator;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;

public final class Boot {
    static GameClassLoader loader;

    private Boot() {
    }

    /** Starts the game in gameDir; the result runs script text and returns what it printed. */
    @SuppressWarnings("unchecked")
    public static synchronized UnaryOperator<String> start(Path gameDir) throws Exception {
        if (loader == null) {
            System.setProperty("mixin.service", MixinService.class.getName());
            System.setProperty("mixin.bootstrapService", ServiceBootstrap.class.getName());
            loader = new GameClassLoader(Boot.class.getClassLoader());
            Thread.currentThread().setContextClassLoader(loader);
            MixinBootstrap.init();
            List<String> entrypoints = new ArrayList<>();
            Enumeration<URL> mods = Boot.class.getClassLoader().getResources("fabric.mod.json");
            while (mods.hasMoreElements()) {
                try (InputStream in = mods.nextElement().openStream()) {
                    JsonObject mod = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
                    if (mod.has("mixins")) for (JsonElement m : mod.getAsJsonArray("mixins")) Mixins.addConfiguration(m.getAsString());
                    JsonObject ep = mod.getAsJsonObject("entrypoints");
                    if (ep != null && ep.has("client")) for (JsonElement e : ep.getAsJsonArray("client")) entrypoints.add(e.getAsString());
                }
            }
            Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
            gotoPhase.setAccessible(true);
            gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
            gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
            loader.entrypoints = entrypoints;
        }
        Class<?> client = Class.forName("standin.client.Client", true, loader);
        return (UnaryOperator<String>) client.getMethod("start", Path.class, List.class).invoke(null, gameDir, loader.entrypoints);
    }
}
