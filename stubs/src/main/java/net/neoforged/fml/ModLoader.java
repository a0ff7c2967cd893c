// Stand-in for NeoForge's mod loader: finds each mod by its neoforge.mods.toml, constructs its @Mod
// class with a mod bus, registers its @EventBusSubscriber listeners and posts the loading events.
package net.neoforged.fml;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

public final class ModLoader {
    private ModLoader() {}

    private static final String MODS_TOML = "META-INF/neoforge.mods.toml";
    private static final Pattern MOD_ID = Pattern.compile("(?m)^\\s*modId\\s*=\\s*\"([^\"]+)\"");

    private static List<String> modIds;
    private static Dist loadedDist;

    /** The ids of every mod whose neoforge.mods.toml is on the class path. */
    public static synchronized List<String> modIds() {
        if (modIds == null) {
            List<String> ids = new ArrayList<>();
            for (URL toml : tomls()) {
                try (InputStream in = toml.openStream()) {
                    Matcher matcher = MOD_ID.matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                    while (matcher.find()) {
                        ids.add(matcher.group(1));
                    }
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }
            modIds = List.copyOf(ids);
        }
        return modIds;
    }

    /**
     * Loads every mod once per process, as the game does: a second call returns at once. With
     * Dist.CLIENT, client-only subscribers are registered and renderers are registered too.
     */
    public static synchronized void load(Dist dist) {
        if (loadedDist != null) {
            if (loadedDist != dist) {
                throw new IllegalStateException("Mods are already loaded for " + loadedDist);
            }
            return;
        }
        loadedDist = dist;
        IEventBus modBus = BusBuilder.builder().markerType(IModBusEvent.class).build();
        List<Class<?>> classes = new ArrayList<>();
        for (URL toml : tomls()) {
            classes.addAll(classesBeside(toml));
        }
        List<String> ids = modIds();
        for (Class<?> type : classes) {
            Mod mod = type.getAnnotation(Mod.class);
            if (mod != null && ids.contains(mod.value())) {
                construct(type, modBus);
            }
        }
        for (Class<?> type : classes) {
            EventBusSubscriber subscriber = type.getAnnotation(EventBusSubscriber.class);
            if (subscriber != null && ids.contains(subscriber.modid()) && List.of(subscriber.value()).contains(dist)) {
                subscribe(type, modBus);
            }
        }
        for (Registry<?> registry : BuiltInRegistries.LOAD_ORDER) {
            modBus.post(new RegisterEvent(registry));
        }
        // Only the registry, payload and renderer registration events are posted here; the game's
        // loader also posts setup events such as FMLCommonSetupEvent.
        modBus.post(new RegisterPayloadHandlersEvent());
        if (dist.isClient()) {
            modBus.post(new EntityRenderersEvent.RegisterRenderers());
        }
    }

    private static List<URL> tomls() {
        try {
            return Collections.list(ModLoader.class.getClassLoader().getResources(MODS_TOML));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void construct(Class<?> type, IEventBus modBus) {
        try {
            // Only a public constructor taking just the mod bus is found here, where FML's loader
            // also accepts constructors that take a ModContainer or Dist, or no arguments.
            type.getConstructor(IEventBus.class).newInstance(modBus);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Failed to construct mod " + type.getName(), e);
        }
    }

    /** Puts each static listener on the bus of its event: the mod bus for IModBusEvent, the game bus otherwise. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void subscribe(Class<?> type, IEventBus modBus) {
        for (Method method : type.getDeclaredMethods()) {
            SubscribeEvent subscribe = method.getAnnotation(SubscribeEvent.class);
            // Non-static listener methods are skipped without error here, where NeoForge's bus
            // throws when a class holding one is registered.
            if (subscribe == null || !Modifier.isStatic(method.getModifiers())) {
                continue;
            }
            Class eventType = method.getParameterTypes()[0];
            IEventBus bus = IModBusEvent.class.isAssignableFrom(eventType) ? modBus : NeoForge.EVENT_BUS;
            method.setAccessible(true);
            bus.addListener(subscribe.priority(), subscribe.receiveCanceled(), eventType, event -> {
                try {
                    method.invoke(null, event);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("Listener " + method + " failed", e);
                }
            });
        }
    }

    /** The classes in the jar or folder that holds the toml, as the loader scans a mod file. */
    private static List<Class<?>> classesBeside(URL toml) {
        List<Class<?>> classes = new ArrayList<>();
        try {
            String url = toml.toString();
            Path root = url.startsWith("jar:")
                    ? FileSystems.newFileSystem(Path.of(new URL(url.substring(4, url.indexOf("!/"))).toURI())).getPath("/")
                    : Path.of(toml.toURI()).getParent().getParent();
            try (Stream<Path> files = Files.walk(root)) {
                for (Path file : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".class"))::iterator) {
                    String name = root.relativize(file).toString().replace('/', '.').replace('\\', '.');
                    name = name.substring(0, name.length() - ".class".length());
                    if (!name.endsWith("module-info") && !name.endsWith("package-info")) {
                        classes.add(Class.forName(name, false, ModLoader.class.getClassLoader()));
                    }
                }
            }
        } catch (IOException | URISyntaxException | ClassNotFoundException e) {
            throw new IllegalStateException("Failed to scan " + toml, e);
        }
        return classes;
    }
}
