// Stand-in for Minecraft's Language: the en_us strings of every mod on the class path.
package net.minecraft.locale;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import net.neoforged.fml.ModLoader;

public final class Language {
    private static Language instance;

    private final Map<String, String> strings = new HashMap<>();

    private Language() {
        for (String modId : ModLoader.modIds()) {
            // Only en_us is read whatever language is chosen, so other translations never show
            // here.
            String path = "assets/" + modId + "/lang/en_us.json";
            try (InputStream in = Language.class.getClassLoader().getResourceAsStream(path)) {
                if (in != null) {
                    Map<String, String> lang = new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8),
                            new TypeToken<Map<String, String>>() { }.getType());
                    strings.putAll(lang);
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    public static synchronized Language getInstance() {
        if (instance == null) {
            instance = new Language();
        }
        return instance;
    }

    public boolean has(String key) {
        return strings.containsKey(key);
    }

    /** An unknown key shows as itself, as in the game. */
    public String getOrDefault(String key) {
        return strings.getOrDefault(key, key);
    }
}
