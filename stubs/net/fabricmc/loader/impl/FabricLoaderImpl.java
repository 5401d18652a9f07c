// Stand-in for Fabric Loader's part in a running game: the game folder, the loaded mods, and the
// entrypoints that fabric.mod.json names.
package net.fabricmc.loader.impl;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import net.fabricmc.loader.api.FabricLoader;

import org.yaml.snakeyaml.Yaml;

public final class FabricLoaderImpl implements FabricLoader {

    public static final FabricLoaderImpl INSTANCE = new FabricLoaderImpl();

    private Path gameDir = Path.of("").toAbsolutePath();
    private final Set<String> mods = new HashSet<>();

    public void setGameDir(Path gameDir) { this.gameDir = gameDir; }

    public void addMod(String id) { mods.add(id); }

    @Override public Path getConfigDir() { return gameDir.resolve("config"); }

    @Override public boolean isModLoaded(String id) { return mods.contains(id); }

    /** fabric.mod.json, read from the classpath (JSON is YAML too). */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> readModJson() {
        try (InputStream in = FabricLoaderImpl.class.getClassLoader().getResourceAsStream("fabric.mod.json")) {
            if (in == null) throw new IllegalStateException("fabric.mod.json is not on the classpath");
            return (Map<String, Object>) new Yaml().load(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Creates and calls each entrypoint of the given key, in the order fabric.mod.json lists them. */
    @SuppressWarnings("unchecked")
    public <T> void invokeEntrypoints(String key, Class<T> type, Consumer<? super T> invoker) {
        Map<String, List<String>> entrypoints = (Map<String, List<String>>) readModJson().get("entrypoints");
        for (String className : entrypoints.getOrDefault(key, List.of())) {
            try {
                invoker.accept(type.cast(Class.forName(className).getDeclaredConstructor().newInstance()));
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot create entrypoint " + className, e);
            }
        }
    }
}
