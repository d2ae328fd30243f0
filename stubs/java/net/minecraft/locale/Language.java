// Stand-in for Minecraft's Language (not served by any registry): only what Dorrivex and the stand-ins call.
package net.minecraft.locale;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/** The English translations: the game's own, plus each loaded mod's assets/&lt;mod id&gt;/lang/en_us.json. */
public final class Language {
    private static final Language INSTANCE = new Language();

    private final Map<String, String> translations = new HashMap<>();

    private Language() {
        load("minecraft");
    }

    public static Language getInstance() {
        return INSTANCE;
    }

    /** Adds assets/&lt;namespace&gt;/lang/en_us.json from the classpath, if it is there. */
    @SuppressWarnings("unchecked")
    public void load(String namespace) {
        try (InputStream in = Language.class.getResourceAsStream("/assets/" + namespace + "/lang/en_us.json")) {
            if (in != null) {
                translations.putAll(new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Map.class));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public boolean has(String key) {
        return translations.containsKey(key);
    }

    /** A missing key shows as itself. */
    public String getOrDefault(String key) {
        return translations.getOrDefault(key, key);
    }
}
