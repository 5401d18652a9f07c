/*
 * Loads the four YAML configs from the mod's subfolder of the Fabric config directory and holds
 * the parsed results. The constructor fixes and creates that folder, and loadAll() then reads each
 * file through YamlConfigHelper and replaces the matching field with a newly parsed object. The
 * getters therefore return null until loadAll() has run once. Callers that kept a config object
 * from before a reload keep seeing its old values, because the fields are replaced rather than
 * changed in place.
 */
package me.andy.tablistmod.config;

import java.io.File;
import java.nio.file.Path;
import java.util.Map;

import me.andy.tablistmod.Tablistmod;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Manages all config files for the tablist mod.
 * Files are placed in: config/tablistmod/
 *
 *   tablistmod.yml          — main config
 *   tablist_formats.yml     — tab list formats
 *   tablist_prefixes.yml    — tab list prefixes/suffixes
 *   tablist_animations.yml  — named frame animations with configurable speed
 */
public class TablistConfigManager {

    private final File configDir;

    private TablistMainConfig      mainConfig;
    private TablistFormatsConfig   formatsConfig;
    private TablistPrefixesConfig  prefixesConfig;
    private TablistAnimationsConfig animationsConfig;

    public TablistConfigManager() {
        Path dir = FabricLoader.getInstance().getConfigDir().resolve("tablistmod");
        // The boolean from mkdirs() is ignored, so construction goes on whether the folder already
        // existed, was created, or could not be made.
        dir.toFile().mkdirs();
        this.configDir = dir.toFile();
    }

    /**
     * Files load in the fixed order main, formats, prefixes, animations. No exception is caught
     * here, so if one step throws, the later fields keep their previous objects, or stay null on a
     * first load.
     */
    public void loadAll() {
        loadMain();
        loadFormats();
        loadPrefixes();
        loadAnimations();
    }

    private void loadMain() {
        File yaml = new File(configDir, "tablistmod.yml");
        Map<String, Object> raw = YamlConfigHelper.load(yaml, "tablistmod.yml", null);
        mainConfig = TablistMainConfig.parse(raw);
        Tablistmod.LOGGER.info("[TablistMod] tablistmod.yml loaded.");
    }

    private void loadFormats() {
        File yaml = new File(configDir, "tablist_formats.yml");
        Map<String, Object> raw = YamlConfigHelper.load(yaml, "tablist_formats.yml", null);
        formatsConfig = TablistFormatsConfig.parse(raw);
        // The count comes from the parsed object, so it reports the entries that parse() kept
        // rather than the raw number of YAML keys.
        Tablistmod.LOGGER.info("[TablistMod] tablist_formats.yml loaded ({} formats).", formatsConfig.getFormats().size());
    }

    private void loadPrefixes() {
        File yaml = new File(configDir, "tablist_prefixes.yml");
        Map<String, Object> raw = YamlConfigHelper.load(yaml, "tablist_prefixes.yml", null);
        prefixesConfig = TablistPrefixesConfig.parse(raw);
        Tablistmod.LOGGER.info("[TablistMod] tablist_prefixes.yml loaded ({} prefixes, {} suffixes).",
                prefixesConfig.getPrefixes().size(), prefixesConfig.getSuffixes().size());
    }

    private void loadAnimations() {
        File yaml = new File(configDir, "tablist_animations.yml");
        Map<String, Object> raw = YamlConfigHelper.load(yaml, "tablist_animations.yml", null);
        animationsConfig = TablistAnimationsConfig.parse(raw);
        Tablistmod.LOGGER.info("[TablistMod] tablist_animations.yml loaded ({} animations).",
                animationsConfig.getAnimations().size());
    }

    public TablistMainConfig       getMainConfig()       { return mainConfig; }
    public TablistFormatsConfig    getFormatsConfig()     { return formatsConfig; }
    public TablistPrefixesConfig   getPrefixesConfig()    { return prefixesConfig; }
    public TablistAnimationsConfig getAnimationsConfig()  { return animationsConfig; }
}
