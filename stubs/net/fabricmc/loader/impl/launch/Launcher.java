// Stand-in for Fabric Loader's launcher: applies the mixins that fabric.mod.json names with the
// real Mixin library, then starts the stand-in server inside a class loader that transforms every
// game and mod class through Mixin.
package net.fabricmc.loader.impl.launch;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.loader.impl.FabricLoaderImpl;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;

public final class Launcher {

    static TransformingClassLoader loader;

    private Launcher() {}

    @SuppressWarnings("unchecked")
    public static void main(String[] args) throws Exception {
        List<URL> classpath = new ArrayList<>();
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            classpath.add(new File(entry).toURI().toURL());
        }
        loader = new TransformingClassLoader(classpath.toArray(new URL[0]), Launcher.class.getClassLoader());

        MixinBootstrap.init();
        for (String config : (List<String>) FabricLoaderImpl.readModJson().getOrDefault("mixins", List.of())) {
            Mixins.addConfiguration(config);
        }
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        loader.transformer = StandInMixinService.transformerFactory.createTransformer();

        Thread.currentThread().setContextClassLoader(loader);
        Class.forName("net.minecraft.server.Main", true, loader).getMethod("main", String[].class).invoke(null, (Object) args);
    }
}
