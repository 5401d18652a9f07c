package me.andy.tablistmod.config;

import java.time.ZoneId;
import java.util.LinkedHashMap;
import java.util.Map;

import me.andy.tablistmod.Tablistmod;

/**
 * Parsed representation of tablistmod.yml.
 *
 * Immutable after creation.
 *
 * <p>Sections parsed:
 * <ul>
 *   <li>{@code enabled}             — master on/off switch</li>
 *   <li>{@code global_update_ticks} — server ticks between every update cycle (default 20, min 1)</li>
 *   <li>{@code server_timezone}     — IANA zone id (default: system zone)</li>
 *   <li>{@code tablist_name_format} — name format string</li>
 *   <li>{@code spectator}           — spectator player display mode</li>
 *   <li>{@code ecobal}              — balance display settings</li>
 * </ul>
 */
public class TablistMainConfig {

    public final boolean             enabled;
    public final int                 globalUpdateTicks;
    public final String              serverTimezone;
    public final String              spectatorMode;
    public final boolean             ecoBalEnabled;
    public final int                 ecoBalDecimalPlaces;
    public final String              currencySymbol;
    /** Raw tablist_name_format string from tablistmod.yml. */
    public final String              tablistNameFormat;
    /**
     * Custom display names for dimensions, parsed from the {@code dimension_display_names} YAML map.
     */
    public final Map<String, String> dimensionDisplayNames;

    /**
     * Per-dimension sprite references, parsed from the {@code dimension_sprites} YAML map.
     */
    public final Map<String, String> dimensionSprites;

    private TablistMainConfig(boolean enabled, int globalUpdateTicks,
                              String serverTimezone, String spectatorMode,
                              boolean ecoBalEnabled, int ecoBalDecimalPlaces, String currencySymbol,
                              String tablistNameFormat,
                              Map<String, String> dimensionDisplayNames,
                              Map<String, String> dimensionSprites) {
        this.enabled             = enabled;
        this.globalUpdateTicks   = globalUpdateTicks;
        this.serverTimezone      = serverTimezone;
        this.spectatorMode       = spectatorMode;
        this.ecoBalEnabled       = ecoBalEnabled;
        this.ecoBalDecimalPlaces = ecoBalDecimalPlaces;
        this.currencySymbol      = currencySymbol;
        this.tablistNameFormat   = tablistNameFormat;
        this.dimensionDisplayNames = dimensionDisplayNames;
        this.dimensionSprites      = dimensionSprites;
    }

    /**
     * Parse a raw YAML map into a typed config.
     *
     * @param raw the top-level YAML map from tablistmod.yml
     * @return populated config, never null
     */
    public static TablistMainConfig parse(Map<String, Object> raw) {
        boolean enabled           = YamlConfigHelper.getBoolean(raw, "enabled", true);
        int     updateTicks       = YamlConfigHelper.getInt(raw,     "global_update_ticks", 20);
        // The zone id is stored as text and checked only in resolvedZone(), so an invalid value
        // does not fail parsing.
        String  timezone          = YamlConfigHelper.getString(raw,  "server_timezone", ZoneId.systemDefault().getId());
        String  nameFormat        = YamlConfigHelper.getString(raw,  "tablist_name_format", "%custom_rank%%displayname%");

        // Spectator
        String spectatorMode = "SINK_TO_BOTTOM";
        Map<String, Object> specMap = YamlConfigHelper.getMap(raw, "spectator");
        // An absent or empty spectator block, or a block without mode:, leaves SINK_TO_BOTTOM.
        if (!specMap.isEmpty()) spectatorMode = YamlConfigHelper.getString(specMap, "mode", "SINK_TO_BOTTOM");

        // EcoBal
        boolean ecoEnabled = true;
        int decPlaces = 2; String currency = "$";
        Map<String, Object> ecoMap = YamlConfigHelper.getMap(raw, "ecobal");
        // An absent or empty ecobal block keeps the defaults: enabled, 2 decimal places, "$".
        if (!ecoMap.isEmpty()) {
            ecoEnabled = YamlConfigHelper.getBoolean(ecoMap, "enabled", true);
            decPlaces  = YamlConfigHelper.getInt(ecoMap,     "decimal_places", 2);
            currency   = YamlConfigHelper.getString(ecoMap,  "currency_symbol", "$");
        }

        // Dimension display names ── raw Map<String,String>, null keys/values skipped.
        Map<String, String> dimNames = new LinkedHashMap<>();
        Object dnRaw = raw.get("dimension_display_names");
        if (dnRaw instanceof Map<?, ?> dnMap) {
            for (Map.Entry<?, ?> e : dnMap.entrySet()) {
                // Non-string keys and values such as numbers are stored via toString. Map order
                // follows the YAML.
                if (e.getKey() != null && e.getValue() != null) {
                    dimNames.put(e.getKey().toString(), e.getValue().toString());
                }
            }
        }

        // Dimension sprites ── raw Map<String,String> of dimension id → sprite ref.
        Map<String, String> dimSprites = new LinkedHashMap<>();
        Object dsRaw = raw.get("dimension_sprites");
        if (dsRaw instanceof Map<?, ?> dsMap) {
            for (Map.Entry<?, ?> e : dsMap.entrySet()) {
                if (e.getKey() != null && e.getValue() != null) {
                    dimSprites.put(e.getKey().toString(), e.getValue().toString());
                }
            }
        }

        // Validate spectator mode ── warn and fall back to default if unknown
        if (!spectatorMode.equals("KEEP_POSITION") && !spectatorMode.equals("SINK_TO_BOTTOM") && !spectatorMode.equals("HIDE_EFFECT")) {
            // The match above is exact and case-sensitive, so "sink_to_bottom" also lands here.
            Tablistmod.LOGGER.warn("[TablistMod] Unknown spectator.mode '{}', defaulting to SINK_TO_BOTTOM.", spectatorMode);
            spectatorMode = "SINK_TO_BOTTOM";
        }

        // global_update_ticks is clamped to at least 1, so 0 or negative values become one tick.
        return new TablistMainConfig(enabled, Math.max(1, updateTicks), timezone,
                spectatorMode, ecoEnabled, decPlaces, currency, nameFormat, dimNames, dimSprites);
    }

    // ── Convenience ───────────────────────────────────────────────────────────────

    /** Resolve the configured timezone string to a {@link ZoneId}, falling back to system default on parse failure. */
    public ZoneId resolvedZone() {
        // Parsed again on every call, so an invalid id logs a warning each time this is called.
        try { return ZoneId.of(serverTimezone); }
        catch (Exception e) {
            Tablistmod.LOGGER.warn("[TablistMod] Invalid timezone '{}', using system default.", serverTimezone);
            return ZoneId.systemDefault();
        }
    }
}
