/*
 * Registers the admin-only /tablist command tree and answers its three subcommands. register()
 * only adds a listener to Fabric's CommandRegistrationCallback, which builds one "tablist" literal
 * with reload, list and debug children. Each child is gated by TablistPermissions.requireAdmin for
 * its own node. Each handler reads live state from Tablistmod: its config manager, animations
 * config and tablist manager. Handlers return Command.SINGLE_SUCCESS, or 0 when reload throws.
 */
package me.andy.tablistmod.command;

import com.mojang.brigadier.Command;

import me.andy.tablistmod.Tablistmod;
import me.andy.tablistmod.compat.EcoBalBridge;
import me.andy.tablistmod.config.TablistFormatsConfig;
import me.andy.tablistmod.manager.TablistManager;
import me.andy.tablistmod.permissions.TablistPermissions;
import me.andy.tablistmod.resolver.TablistAtlasBridge;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * /tablist reload | list | debug. Each subcommand needs its admin node (or op level 2 without
 * LuckPerms); the console may run them all.
 */
public final class TablistCommand {

    private TablistCommand() {}

    public static void register() {
        // A source that fails a child's requires predicate never sees that child. CommandsTest
        // shows such a player getting "Unknown or incomplete command" rather than a permission
        // message.
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) ->
                dispatcher.register(Commands.literal("tablist")
                        .then(Commands.literal("reload")
                                .requires(TablistPermissions.requireAdmin(TablistPermissions.RELOAD))
                                .executes(ctx -> reload(ctx.getSource())))
                        .then(Commands.literal("list")
                                .requires(TablistPermissions.requireAdmin(TablistPermissions.LIST))
                                .executes(ctx -> list(ctx.getSource())))
                        .then(Commands.literal("debug")
                                .requires(TablistPermissions.requireAdmin(TablistPermissions.DEBUG))
                                .executes(ctx -> debug(ctx.getSource())))));
    }

    /**
     * Any exception from Tablistmod.reload() is turned into a failure reply and a result of 0, so
     * a bad config file never escapes to the dispatcher.
     */
    private static int reload(CommandSourceStack src) {
        try {
            Tablistmod.reload();
        } catch (Exception e) {
            // A loader that throws leaves the configs after it unchanged; see loadAll.
            src.sendFailure(Component.literal("[TablistMod] Reload failed: " + e.getMessage()));
            return 0;
        }
        // The success line is sent only when reload returned normally. Passing true lets the
        // server also pass it on to other admins, unlike the list and debug replies.
        src.sendSuccess(() -> Component.literal("[TablistMod] Configs reloaded."), true);
        return Command.SINGLE_SUCCESS;
    }

    /**
     * Builds a single multi-line reply. It lists the permissioned formats in the order the config
     * sorts them, then the default format, then the animation names in the map's key order. For
     * example, staff at priority 10 and owner at 20 print owner first, each with its node from
     * formatNode, such as "TabListMod.owner".
     */
    private static int list(CommandSourceStack src) {
        TablistFormatsConfig formats = Tablistmod.getConfigManager().getFormatsConfig();
        StringBuilder sb = new StringBuilder("[TablistMod] Formats by priority:");
        for (TablistFormatsConfig.TablistFormat fmt : formats.getPermissionedFormatsSortedByPriority()) {
            sb.append("\n  ").append(fmt.name).append(" — priority ").append(fmt.priority)
                    .append(", node ").append(TablistPermissions.formatNode(fmt.name));
        }
        TablistFormatsConfig.TablistFormat def = formats.getDefaultFormat();
        // getDefaultFormat can return null, for example when a broken formats file leaves no
        // formats at all, so "none" is printed instead of dereferencing it.
        sb.append("\n  default: ").append(def != null ? def.name : "none");
        sb.append("\n[TablistMod] Animations: ")
                .append(String.join(", ", Tablistmod.getAnimationsConfig().getAnimations().keySet()));
        src.sendSuccess(() -> Component.literal(sb.toString()), false);
        return Command.SINGLE_SUCCESS;
    }

    /**
     * The first line reports each optional integration as found or not found. getPlayer() is null
     * for the console, so a console run gets only that line.
     */
    private static int debug(CommandSourceStack src) {
        src.sendSuccess(() -> Component.literal("[TablistMod] LuckPerms: " + found(TablistPermissions.isLuckPermsPresent())
                + ", EcoBal: " + found(EcoBalBridge.isAvailable())
                + ", ChatMod: " + found(TablistAtlasBridge.isAvailable())), false);
        ServerPlayer player = src.getPlayer();
        if (player != null) {
            TablistManager manager = Tablistmod.getTablistManager();
            // A null manager is treated like a missing entry, so the reply falls back to the "no
            // display name" line instead of failing.
            Component stored = manager != null ? manager.getStoredDisplayName(player.getUUID()) : null;
            src.sendSuccess(() -> stored != null
                    ? Component.literal("[TablistMod] Your stored display name: ").append(stored)
                    : Component.literal("[TablistMod] No display name is stored for you yet."), false);
        }
        return Command.SINGLE_SUCCESS;
    }

    private static String found(boolean present) {
        return present ? "found" : "not found";
    }
}
