package me.andy.tablistmod.config;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import me.andy.tablistmod.Tablistmod;

import org.jetbrains.annotations.Nullable;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.error.YAMLException;

/**
 * Reads the YAML config files and the typed values in them.
 */
public final class YamlConfigHelper {

    private YamlConfigHelper() {}

    /**
     * Reads a config file into a map. A missing file is first written from the default of that
     * name shipped in the mod's resources (under /tablistmod/). A read or parse error is logged and
     * the fallback is returned, or an empty map when the fallback is null, so this never returns
     * null.
     */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> load(File file, String defaultName, @Nullable Map<String, Object> fallback) {
        Map<String, Object> onError = fallback != null ? fallback : new LinkedHashMap<>();
        try {
            if (!file.exists()) {
                try (InputStream defaults = YamlConfigHelper.class.getResourceAsStream("/tablistmod/" + defaultName)) {
                    if (defaults == null) {
                        Tablistmod.LOGGER.error("[TablistMod] No default {} is shipped.", defaultName);
                        return onError;
                    }
                    Files.copy(defaults, file.toPath());
                    Tablistmod.LOGGER.info("[TablistMod] Wrote the default {}.", defaultName);
                }
            }
            try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
                Object loaded = new Yaml().load(reader);
                // An empty file holds nothing; a top level that is not a map is an error.
                if (loaded == null) return new LinkedHashMap<>();
                if (loaded instanceof Map<?, ?> map) return (Map<String, Object>) map;
                Tablistmod.LOGGER.error("[TablistMod] {} is not a YAML map — using defaults.", file.getName());
                return onError;
            }
        } catch (IOException | YAMLException e) {
            Tablistmod.LOGGER.error("[TablistMod] Could not read {} — using defaults: {}", file.getName(), e.getMessage());
            return onError;
        }
    }

    /** The value as a boolean (true/false text too), or def when it is absent or of no use. */
    public static boolean getBoolean(Map<String, Object> map, String key, boolean def) {
        Object v = map.get(key);
        if (v instanceof Boolean b) return b;
        String text = String.valueOf(v);
        if (text.equalsIgnoreCase("true")) return true;
        if (text.equalsIgnoreCase("false")) return false;
        return def;
    }

    /** The value as an int (numbers and numeric text, truncated), or def when it is absent or of no use. */
    public static int getInt(Map<String, Object> map, String key, int def) {
        Object v = map.get(key);
        if (v instanceof Number n) return n.intValue();
        if (v != null) try { return (int) Double.parseDouble(v.toString().trim()); } catch (NumberFormatException ignored) {}
        return def;
    }

    /** The value as text, or def when it is absent. */
    public static String getString(Map<String, Object> map, String key, String def) {
        Object v = map.get(key);
        return v != null ? v.toString() : def;
    }

    /** The nested map, or an empty map when it is absent or not a map. */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> getMap(Map<String, Object> map, String key) {
        Object v = map.get(key);
        return v instanceof Map<?, ?> m ? (Map<String, Object>) m : new LinkedHashMap<>();
    }
}
