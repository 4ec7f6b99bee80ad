// Stand-in for Fabric Loader's FabricLoader: where the game keeps its config files.
package net.fabricmc.loader.api;

import java.nio.file.Path;

public interface FabricLoader {
    Path getConfigDir();

    static FabricLoader getInstance() {
        return Holder.instance;
    }

    /** The running loader (set by the stand-in loader). */
    final class Holder {
        public static FabricLoader instance;

        private Holder() {
        }
    }
}
