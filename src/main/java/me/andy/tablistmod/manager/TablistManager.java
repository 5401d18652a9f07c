/*
 * Drives the tab list shown to each player on a Minecraft server. Each tick it picks a format for
 * every online player by permission. It builds a header and footer from that format's configured
 * lines and sends them in a tab list packet. It also rebuilds each player's list display name,
 * caches it and broadcasts a player info update. One tick counter, advanced only while the main
 * config is enabled, sets both the refresh cadence and which animation frame is visible. Animated
 * players get a new header and footer every tick, static players only on refresh ticks.
 */
package me.andy.tablistmod.manager;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import me.andy.tablistmod.Tablistmod;
import me.andy.tablistmod.config.TablistAnimationsConfig;
import me.andy.tablistmod.config.TablistConfigManager;
import me.andy.tablistmod.config.TablistFormatsConfig;
import me.andy.tablistmod.config.TablistMainConfig;
import me.andy.tablistmod.config.TablistPrefixesConfig;
import me.andy.tablistmod.permissions.TablistPermissions;
import me.andy.tablistmod.resolver.ConditionEvaluator;
import me.andy.tablistmod.resolver.TablistPlaceholderResolver;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.protocol.game.ClientboundPlayerInfoUpdatePacket;
import net.minecraft.network.protocol.game.ClientboundTabListPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.jetbrains.annotations.Nullable;

public class TablistManager {
    /**
     * Holds the last display name built for each player, keyed by UUID. It is written on every
     * display name update and read through getStoredDisplayName, and being a concurrent map lets
     * readers on other threads see whole entries.
     */
    private final Map<UUID, Component> storedDisplayNames = new ConcurrentHashMap<>();

    /**
     * Counts enabled ticks and is never reset in this class, so animation frame positions carry on
     * after onServerStop or forceRefreshAll.
     */
    private long globalTick = 0L;
    private final TablistConfigManager configManager;
    private MinecraftServer server;

    public TablistManager(TablistConfigManager configManager) {
        this.configManager = configManager;
    }

    /**
     * Returns null for a player whose name has not been built yet, or after the cache was cleared
     * by a stop or a forced refresh.
     */
    @Nullable
    public Component getStoredDisplayName(UUID uuid) {
        return storedDisplayNames.get(uuid);
    }

    public void onServerStart(MinecraftServer server) {
        this.server = server;
    }

    public void onServerStop() {
        storedDisplayNames.clear();
    }

    public void onTick(MinecraftServer server) {
        TablistMainConfig main = configManager.getMainConfig();
        if (!main.enabled) return;

        // The counter is incremented before the modulo test, so with globalUpdateTicks of 20 the
        // first refresh lands on tick 20, then 40 and so on. A setting of zero or below is clamped
        // to 1, which refreshes every tick.
        globalTick++;
        boolean isRefreshTick = (globalTick % Math.max(1, main.globalUpdateTicks)) == 0;

        TablistFormatsConfig formatsCfg = configManager.getFormatsConfig();
        TablistPrefixesConfig prefixesCfg = configManager.getPrefixesConfig();
        TablistAnimationsConfig animationsCfg = configManager.getAnimationsConfig();

        // Each player runs in its own try block, so an exception for one player is logged and the
        // loop goes on to the next.
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            try {
                TablistFormatsConfig.TablistFormat format = selectFormat(player, formatsCfg);
                // The format is null only when no permitted format matched and no default exists,
                // and such a player is left untouched this tick.
                if (format == null) continue;

                // Animated players are sent a header and footer every tick, but their display name
                // is rebuilt only on refresh ticks. Static players get everything on refresh ticks
                // only.
                boolean animated = isFormatAnimated(format, player);
                if (animated) {
                    tickPlayerAnimated(player, server, main, formatsCfg, prefixesCfg,
                            animationsCfg, format, isRefreshTick);
                } else {
                    if (isRefreshTick) {
                        tickPlayerStatic(player, server, main, prefixesCfg, animationsCfg, format);
                    }
                }
            } catch (Exception e) {
                Tablistmod.LOGGER.error("[TablistMod] Error ticking player {}: {}",
                        player.getName().getString(), e.getMessage());
            }
        }
    }

    /**
     * A format counts as animated if any of three things holds. The player's dimension override is
     * animated with frames, or the format itself is animated with frames or is in per-line mode,
     * or any header or footer line holds an animation token. An override marked not animated does
     * not stop the format-level checks.
     */
    private boolean isFormatAnimated(TablistFormatsConfig.TablistFormat format, ServerPlayer player) {
        String dimId = player.level().dimension().identifier().toString();
        var ov = format.dimensions.get(dimId);
        if (ov != null && ov.animated && !ov.frames.isEmpty()) {
            return true;
        }
        if (format.animated) {
            if (!format.frames.isEmpty() || format.perLineMode) {
                return true;
            }
        }
        return containsAnimationToken(format.header) || containsAnimationToken(format.footer);
    }
    private static boolean containsAnimationToken(List<String> lines) {
        if (lines == null) return false;
        for (String line : lines) {
            if (line != null && line.contains("%animation:")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Rebuilds every online player at once through the static path, whatever the refresh cadence
     * or enabled flag, after dropping all cached names. Each player is wrapped separately, so one
     * failure does not stop the others.
     */
    public void forceRefreshAll(MinecraftServer server) {
        storedDisplayNames.clear();
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            try {
                TablistFormatsConfig.TablistFormat fmt = selectFormat(player, configManager.getFormatsConfig());
                if (fmt != null) {
                    tickPlayerStatic(player, server, configManager.getMainConfig(),
                            configManager.getPrefixesConfig(),
                            configManager.getAnimationsConfig(), fmt);
                }
            } catch (Exception ignored) {}
        }
    }

    private void tickPlayerAnimated(ServerPlayer player, MinecraftServer server,
                                    TablistMainConfig main,
                                    TablistFormatsConfig formatsCfg,
                                    TablistPrefixesConfig prefixesCfg,
                                    TablistAnimationsConfig animationsCfg,
                                    TablistFormatsConfig.TablistFormat format,
                                    boolean refreshPlaceholders) {

        String dimId = player.level().dimension().identifier().toString();
        var dimOverride = format.dimensions.get(dimId);

        Component header;
        Component footer;

        // Display names follow the refresh cadence even though the header and footer below are
        // rebuilt on every tick.
        if (refreshPlaceholders) {
            handleSpectator(player, main);
            updateDisplayName(player, prefixesCfg, main, server);
        }

        // A dimension override wins over per-line mode, which wins over format frames. The plain
        // header and footer are reached only when animation tokens alone made the format animated.
        if (dimOverride != null) {
            header = resolveOverrideHeader(dimOverride, player, server, main, animationsCfg);
            footer = resolveOverrideFooter(dimOverride, player, server, main, animationsCfg);
        } else if (format.perLineMode) {
            header = resolvePerLineHeader(format, player, server, main, animationsCfg);
            footer = resolveFrameFooter(format, player, server, main, animationsCfg);
        } else if (!format.frames.isEmpty()) {
            // Header and footer share one index, so they always show the same frame. For example,
            // frameServerTicks of 10 at tick 35 gives index 3.
            int fi = frameIndexAt(format.frameServerTicks);
            header = buildMultiLineComponent(format.getFrameHeader(fi), player, server, main, animationsCfg);
            footer = buildMultiLineComponent(format.getFrameFooter(fi), player, server, main, animationsCfg);
        } else {
            header = buildMultiLineComponent(format.header, player, server, main, animationsCfg);
            footer = buildMultiLineComponent(format.footer, player, server, main, animationsCfg);
        }

        sendTabList(player, header, footer);
    }

    private void tickPlayerStatic(ServerPlayer player, MinecraftServer server,
                                  TablistMainConfig main,
                                  TablistPrefixesConfig prefixesCfg,
                                  TablistAnimationsConfig animationsCfg,
                                  TablistFormatsConfig.TablistFormat format) {

        String dimId = player.level().dimension().identifier().toString();
        var dimOverride = format.dimensions.get(dimId);

        Component header;
        Component footer;

        // An animated override with frames is skipped here, so the format's own header and footer
        // are shown until the animated path takes over. One with no frames shows its static lines.
        if (dimOverride != null && (!dimOverride.animated || dimOverride.frames.isEmpty())) {
            header = buildMultiLineComponent(dimOverride.header, player, server, main, animationsCfg);
            footer = buildMultiLineComponent(dimOverride.footer, player, server, main, animationsCfg);
        } else {
            header = buildMultiLineComponent(format.header, player, server, main, animationsCfg);
            footer = buildMultiLineComponent(format.footer, player, server, main, animationsCfg);
        }

        handleSpectator(player, main);
        updateDisplayName(player, prefixesCfg, main, server);

        sendTabList(player, header, footer);
    }


    @Nullable
    private TablistFormatsConfig.TablistFormat selectFormat(ServerPlayer player,
                                                            TablistFormatsConfig formats) {
        // The first format in the returned order whose permission node the player holds is chosen.
        // The entry named default is skipped here, so it serves only as the fallback even for
        // players holding its node.
        for (TablistFormatsConfig.TablistFormat fmt : formats.getFormatsSortedByPriority()) {
            if (fmt.name.equals("default")) continue;
            if (TablistPermissions.has(player, TablistPermissions.formatNode(fmt.name))) {
                return fmt;
            }
        }
        TablistFormatsConfig.TablistFormat def = formats.getDefaultFormat();
        // This warning is logged on every call that finds no default, so once per player per tick
        // while it is missing.
        if (def == null) Tablistmod.LOGGER.warn("[TablistMod] No default format defined!");
        return def;
    }


    private Component resolvePerLineHeader(TablistFormatsConfig.TablistFormat format,
                                           ServerPlayer player,
                                           MinecraftServer server,
                                           TablistMainConfig main,
                                           TablistAnimationsConfig animationsCfg) {
        List<TablistFormatsConfig.HeaderLine> lines = format.headerLines;
        List<Integer> lineTicksList = format.perLineServerTicks;
        int count = lines.size();

        MutableComponent result = Component.empty();
        for (int i = 0; i < count; i++) {
            var line = lines.get(i);
            // Lines beyond the length of perLineServerTicks fall back to the format's
            // frameServerTicks.
            int serverTicks = (i < lineTicksList.size()) ? lineTicksList.get(i) : format.frameServerTicks;

            String frameText;
            // A line with an interval of zero or below, or with at most one frame, shows its first
            // frame, or empty text if it has none.
            if (serverTicks <= 0 || line.frames().size() <= 1) {
                frameText = line.frames().isEmpty() ? "" : line.frames().get(0);
            } else {
                // Each line cycles on its own clock. For example, tick 130 with an interval of 20
                // and three frames gives 130 / 20 = 6, and 6 % 3 = 0, so the first frame shows.
                int frameIdx = (int) ((globalTick / Math.max(1, serverTicks)) % line.frames().size());
                frameText = line.frames().get(frameIdx);
            }

            if (i > 0) result.append(Component.literal("\n"));
            // Header text is resolved with the animations config and no prefix config.
            // updateDisplayName does the reverse, passing the prefix config and no animations
            // config.
            result.append(TablistPlaceholderResolver.resolve(
                    frameText, player, server, main, null, animationsCfg, globalTick));
        }
        return result;
    }


    /**
     * In per-line mode only the header cycles per line. The footer follows the format's frames
     * when there are any, otherwise its static footer.
     */
    private Component resolveFrameFooter(TablistFormatsConfig.TablistFormat format,
                                         ServerPlayer player,
                                         MinecraftServer server,
                                         TablistMainConfig main,
                                         TablistAnimationsConfig animationsCfg) {
        if (format.frames.isEmpty()) {
            return buildMultiLineComponent(format.footer, player, server, main, animationsCfg);
        }
        int fi = frameIndexAt(format.frameServerTicks);
        return buildMultiLineComponent(format.getFrameFooter(fi), player, server, main, animationsCfg);
    }

    private Component resolveOverrideHeader(TablistFormatsConfig.DimensionOverride ov,
                                            ServerPlayer player, MinecraftServer server,
                                            TablistMainConfig main,
                                            TablistAnimationsConfig animationsCfg) {
        if (ov.animated && !ov.frames.isEmpty()) {
            int fi = frameIndexAt(ov.frameServerTicks);
            // frameIndexAt grows without bound, so the modulo keeps it in range. With 4 frames at
            // index 9 the frame used is 9 % 4 = 1.
            var f = ov.frames.get(fi % ov.frames.size());
            // A frame with a null or empty header borrows the first frame's header. If the first
            // frame's header is null, the override's static header is used instead; an empty
            // first-frame header is still used as is.
            List<String> lines = (f.header() != null && !f.header().isEmpty())
                    ? f.header()
                    : (ov.frames.get(0).header() != null ? ov.frames.get(0).header() : ov.header);
            return buildMultiLineComponent(lines, player, server, main, animationsCfg);
        }
        return buildMultiLineComponent(ov.header, player, server, main, animationsCfg);
    }

    private Component resolveOverrideFooter(TablistFormatsConfig.DimensionOverride ov,
                                            ServerPlayer player, MinecraftServer server,
                                            TablistMainConfig main,
                                            TablistAnimationsConfig animationsCfg) {
        if (ov.animated && !ov.frames.isEmpty()) {
            int fi = frameIndexAt(ov.frameServerTicks);
            var f = ov.frames.get(fi % ov.frames.size());
            // Footers use the same fallback chain as headers: the current frame, then the first
            // frame, then the override's static footer.
            List<String> lines = (f.footer() != null && !f.footer().isEmpty())
                    ? f.footer()
                    : (ov.frames.get(0).footer() != null ? ov.frames.get(0).footer() : ov.footer);
            return buildMultiLineComponent(lines, player, server, main, animationsCfg);
        }
        return buildMultiLineComponent(ov.footer, player, server, main, animationsCfg);
    }


    /**
     * Returns how many whole intervals have passed, not a position within a frame list. For
     * example, tick 45 with an interval of 10 gives 4. An interval of zero or below is clamped to
     * 1, so the index equals the tick. The override resolvers wrap the result by their frame
     * count.
     */
    private int frameIndexAt(int frameServerTicks) {
        return (int) (globalTick / Math.max(1, frameServerTicks));
    }

    private void updateDisplayName(ServerPlayer player, TablistPrefixesConfig prefixesCfg,
                                   TablistMainConfig main, MinecraftServer server) {
        MutableComponent nameComp = TablistPlaceholderResolver.resolve(
                main.tablistNameFormat, player, server, main, prefixesCfg, null, globalTick);

        MutableComponent suffixComp = Component.empty();
        // Only the first permitted suffix is used, and if none qualifies the suffix stays empty.
        for (TablistPrefixesConfig.PrefixEntry entry : prefixesCfg.getSuffixesSortedByPriority()) {
            // An entry with useNode false applies to every player without evaluating its
            // conditions. Otherwise the permission must pass first, and then the conditions.
            boolean permitted = !entry.useNode
                    || (TablistPermissions.has(player, entry.permissionNode)
                    && ConditionEvaluator.evaluate(entry.conditions, player, server, main));
            if (permitted) {
                suffixComp = TablistPlaceholderResolver.resolve(
                        entry.format, player, server, main, prefixesCfg, null, globalTick);
                break;
            }
        }

        MutableComponent displayName = Component.empty().append(nameComp).append(suffixComp);
        sendPlayerInfoDisplayName(player, displayName, server);
    }


    private void sendPlayerInfoDisplayName(ServerPlayer player, Component displayName, MinecraftServer server) {
        try {
            // The name is cached before sending, so the stored value matches what is being
            // broadcast even if a send fails partway.
            storedDisplayNames.put(player.getUUID(), displayName);

            // The packet is built from the player object rather than from displayName. The same
            // packet goes to every online player, the named player included.
            ClientboundPlayerInfoUpdatePacket packet =
                    ClientboundPlayerInfoUpdatePacket.createPlayerInitializing(List.of(player));
            for (ServerPlayer recipient : server.getPlayerList().getPlayers()) {
                recipient.connection.send(packet);
            }
        } catch (Exception e) {
            Tablistmod.LOGGER.error("[TablistMod] Failed to send PlayerInfo display name for {}: {}",
                    player.getName().getString(), e.getMessage());
        }
    }

    // Spectator modes currently have no effect.
    private void handleSpectator(ServerPlayer player, TablistMainConfig main) {
        if (!player.isSpectator()) return;
        switch (main.spectatorMode) {
            case "KEEP_POSITION" -> {}
            case "HIDE_EFFECT" -> {}
            case "SINK_TO_BOTTOM" -> {}
        }
    }


    /**
     * Lines are joined with a newline component between each pair and none after the last. For
     * example, ["a","b"] becomes a, then "\n", then b. A null or empty list yields an empty
     * component.
     */
    private Component buildMultiLineComponent(List<String> lines, ServerPlayer player,
                                              MinecraftServer server, TablistMainConfig main,
                                              TablistAnimationsConfig animationsCfg) {
        if (lines == null || lines.isEmpty()) return Component.empty();
        MutableComponent root = Component.empty();
        for (int i = 0; i < lines.size(); i++) {
            root.append(TablistPlaceholderResolver.resolve(
                    lines.get(i), player, server, main, null, animationsCfg, globalTick));
            if (i < lines.size() - 1) root.append(Component.literal("\n"));
        }
        return root;
    }

    private static void sendTabList(ServerPlayer player, Component header, Component footer) {
        // Each packet carries header and footer together, so both must be built even when only one
        // of them changed.
        player.connection.send(new ClientboundTabListPacket(header, footer));
    }
}
