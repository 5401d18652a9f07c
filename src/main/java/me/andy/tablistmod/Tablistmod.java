/*
 * Hooks the mod into the Fabric server lifecycle. On server start it builds and loads the config
 * manager, probes the EcoBal bridge once, creates the TablistManager and logs how many entries
 * each config holds. Each end-of-tick event is forwarded to that manager, and server stop tells it
 * to stop and clears the server reference. The static fields are the state shared with the getters
 * and reload(), and they stay null until the first SERVER_STARTING fires.
 */
package me.andy.tablistmod;

import me.andy.tablistmod.command.TablistCommand;
import me.andy.tablistmod.compat.EcoBalBridge;
import me.andy.tablistmod.config.TablistAnimationsConfig;
import me.andy.tablistmod.config.TablistConfigManager;
import me.andy.tablistmod.manager.TablistManager;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.server.MinecraftServer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Tablistmod implements ModInitializer {

    public static final String MOD_ID = "tablistmod";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    private static MinecraftServer serverInstance;
    private static TablistConfigManager configManager;
    /**
     * All three fields are written only inside the SERVER_STARTING callback, and serverInstance is
     * also cleared on stop, so every getter below can return null before the server starts.
     */
    private static TablistManager      tablistManager;

    @Override
    public void onInitialize() {
        LOGGER.info("[TablistMod] Initialising…");

        // ── configs + TablistManager loaded when the server is about to start ──
        ServerLifecycleEvents.SERVER_STARTING.register(server -> {
            serverInstance = server;
            configManager = new TablistConfigManager();
            configManager.loadAll();

            // Probe EcoBal once so its availability is logged at startup.
            EcoBalBridge.isAvailable();

            tablistManager = new TablistManager(configManager);
            tablistManager.onServerStart(server);

            LOGGER.info("[TablistMod] Started. Formats: {}, Prefixes: {}, Suffixes: {}, Animations: {}",
                    configManager.getFormatsConfig().getFormats().size(),
                    configManager.getPrefixesConfig().getPrefixes().size(),
                    configManager.getPrefixesConfig().getSuffixes().size(),
                    configManager.getAnimationsConfig().getAnimations().size());
        });

        // ── tick handler ───────────────────────────────────────────────────
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            // The guard covers ticks that reach this handler while tablistManager is still null,
            // because this handler is registered at mod init rather than at server start.
            if (tablistManager != null) tablistManager.onTick(server);
        });

        // ── server stop cleanup ────────────────────────────────────────────
        ServerLifecycleEvents.SERVER_STOPPING.register(server -> {
            if (tablistManager != null) tablistManager.onServerStop();
            // Only the server reference is cleared; configManager and tablistManager keep their
            // last instances, so reload() after stop still reloads configs but skips the refresh.
            serverInstance = null;
        });

        // ── register commands ──────────────────────────────────────────────
        TablistCommand.register();

        LOGGER.info("[TablistMod] Ready.");
    }

    public static MinecraftServer getServerInstance()       { return serverInstance; }
    public static TablistConfigManager getConfigManager()   { return configManager; }
    public static TablistManager getTablistManager()        { return tablistManager; }

    /** Shortcut to fetch the animations config, or null before the server has started. */
    public static TablistAnimationsConfig getAnimationsConfig() {
        return configManager != null ? configManager.getAnimationsConfig() : null;
    }

    /** Reloads all configs and refreshes the tab list of every player. */
    public static void reload() {
        if (configManager != null) {
            configManager.loadAll();
            LOGGER.info("[TablistMod] Configs reloaded.");
        }
        // A refresh needs both the manager and a live server; before the first start all three
        // fields are null, so reload() then does nothing.
        if (tablistManager != null && serverInstance != null) {
            tablistManager.forceRefreshAll(serverInstance);
        }
    }
}
