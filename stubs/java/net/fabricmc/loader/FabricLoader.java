// Stand-in for Fabric Loader (not served by any registry): a Java agent that loads the mods on the classpath and
// applies their mixins with the real Mixin library.
package net.fabricmc.loader;

import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.ClientModInitializer;
import net.minecraft.locale.Language;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

/**
 * Reads every fabric.mod.json on the classpath, boots Mixin with their mixin configs, passes each net/minecraft/
 * class through Mixin's transformer as it loads, and calls the client entrypoints once the game exists.
 */
public final class FabricLoader {
    /** Each mod's fabric.mod.json, as read. */
    private static final List<Map<String, Object>> MODS = new ArrayList<>();
    private static final List<ClientModInitializer> CLIENT_ENTRYPOINTS = new ArrayList<>();
    private static boolean started;

    private FabricLoader() {
    }

    public static void premain(String args, Instrumentation instrumentation) throws Exception {
        Enumeration<URL> found = FabricLoader.class.getClassLoader().getResources("fabric.mod.json");
        while (found.hasMoreElements()) {
            try (InputStreamReader in = new InputStreamReader(found.nextElement().openStream(), StandardCharsets.UTF_8)) {
                MODS.add(new Gson().fromJson(in, Map.class));
            }
        }

        MixinBootstrap.init();
        // Without platform agents the side stays UNKNOWN, and Mixin then skips every "client" list.
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        for (Map<String, Object> mod : MODS) {
            for (Object config : (List<?>) mod.getOrDefault("mixins", List.of())) {
                Mixins.addConfiguration((String) config);
            }
        }
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);

        IMixinTransformer transformer = (IMixinTransformer) MixinService.transformerFactory().createTransformer();
        instrumentation.addTransformer(new ClassFileTransformer() {
            @Override
            public byte[] transform(ClassLoader loader, String name, Class<?> redefined, ProtectionDomain domain,
                                    byte[] bytes) {
                if (name == null || !name.startsWith("net/minecraft/")) {
                    return null;
                }
                try {
                    String className = name.replace('/', '.');
                    return transformer.transformClassBytes(className, className, bytes);
                } catch (Throwable e) {
                    // the JVM drops what a transformer throws: print it, or a broken mixin goes unseen
                    e.printStackTrace();
                    throw e;
                }
            }
        });
    }

    /** Called by the game once it exists: loads each mod's lang file, then runs its client entrypoints. */
    public static void startClient() {
        if (started) {
            return;
        }
        started = true;
        for (Map<String, Object> mod : MODS) {
            Language.getInstance().load((String) mod.get("id"));
            @SuppressWarnings("unchecked")
            Map<String, Object> entrypoints = (Map<String, Object>) mod.getOrDefault("entrypoints", Map.of());
            for (Object className : (List<?>) entrypoints.getOrDefault("client", List.of())) {
                try {
                    ClientModInitializer entrypoint = (ClientModInitializer) Class.forName((String) className)
                            .getDeclaredConstructor().newInstance();
                    CLIENT_ENTRYPOINTS.add(entrypoint);
                    entrypoint.onInitializeClient();
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("cannot start " + className, e);
                }
            }
        }
    }

    /** The client entrypoints started so far, in the order they ran. */
    public static List<ClientModInitializer> clientEntrypoints() {
        return List.copyOf(CLIENT_ENTRYPOINTS);
    }
}
