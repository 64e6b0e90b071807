// Stand-in for Minecraft 1.21.1: en_us translations, loaded lazily from assets/<namespace>/lang/en_us.json on the classpath.
package net.minecraft.locale;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Only en_us is served, read from the classpath one namespace at a time as keys ask for it.
 * Minecraft's Language is abstract, and the client injects the selected language loaded from
 * resource packs.
 */
public class Language {
    private static final Logger LOGGER = LoggerFactory.getLogger(Language.class);
    private static final Language INSTANCE = new Language();

    private final Map<String, String> entries = new HashMap<>();
    private final Set<String> loadedNamespaces = new HashSet<>();
    private final Set<String> loadedFiles = new HashSet<>();

    protected Language() {
    }

    public static Language getInstance() {
        return INSTANCE;
    }

    public String getOrDefault(String key) {
        return getOrDefault(key, key);
    }

    public synchronized String getOrDefault(String key, String fallback) {
        String value = entries.get(key);
        if (value == null) {
            // Keys look like "item.<namespace>.<name>": load every segment that could be a namespace.
            loadNamespace(ResourceLocation.DEFAULT_NAMESPACE);
            for (String segment : key.split("\\.")) {
                if (ResourceLocation.validNamespace(segment)) {
                    loadNamespace(segment);
                }
            }
            value = entries.get(key);
        }
        return value != null ? value : fallback;
    }

    private void loadNamespace(String namespace) {
        if (!loadedNamespaces.add(namespace)) {
            return;
        }
        String path = "assets/" + namespace + "/lang/en_us.json";
        Set<ClassLoader> loaders = new LinkedHashSet<>();
        if (Thread.currentThread().getContextClassLoader() != null) {
            loaders.add(Thread.currentThread().getContextClassLoader());
        }
        loaders.add(Language.class.getClassLoader());
        for (ClassLoader loader : loaders) {
            try {
                Enumeration<URL> urls = loader.getResources(path);
                while (urls.hasMoreElements()) {
                    loadFile(urls.nextElement());
                }
            } catch (IOException exception) {
                LOGGER.warn("Could not list {}", path, exception);
            }
        }
    }

    private void loadFile(URL url) {
        if (!loadedFiles.add(url.toString())) {
            return;
        }
        try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
            JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
            for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
                if (entry.getValue().isJsonPrimitive()) {
                    // Stored as written, while Minecraft's loader rewrites %d and %f style format
                    // codes to %s as it reads a language file.
                    entries.put(entry.getKey(), entry.getValue().getAsString());
                }
            }
        } catch (IOException | RuntimeException exception) {
            LOGGER.warn("Could not read language file {}", url, exception);
        }
    }
}
