/*
 * Permission checks for the tablist, in two tiers. has() consults only LuckPerms and denies
 * everything when LuckPerms is absent. hasAdmin() accepts the wildcard node or the exact node, and
 * falls back to vanilla operator level when LuckPerms is absent. requireAdmin() and checkAdmin()
 * apply hasAdmin to command sources. The LuckPerms presence check runs once and is cached. All
 * LuckPerms lookups go through lpCheck, which turns a missing user or any exception into a denial.
 */
package me.andy.tablistmod.permissions;

import java.util.function.Predicate;

import me.andy.tablistmod.Tablistmod;

import net.fabricmc.loader.api.FabricLoader;
import net.luckperms.api.LuckPerms;
import net.luckperms.api.LuckPermsProvider;
import net.luckperms.api.model.user.User;
import net.luckperms.api.util.Tristate;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.Permission;
import net.minecraft.server.permissions.PermissionLevel;

public final class TablistPermissions {

    public static final String RELOAD    = "tablistmod.reload";
    public static final String DEBUG     = "tablistmod.debug";
    public static final String LIST      = "tablistmod.list";
    public static final String ADMIN_ALL = "tablistmod.*";

    private TablistPermissions() {}

    /**
     * Null means "not yet checked"; the first isLuckPermsPresent() call fills it, and later calls
     * reuse it without asking the loader again.
     */
    private static Boolean lpPresent = null;

    public static boolean isLuckPermsPresent() {
        if (lpPresent == null) {
            lpPresent = FabricLoader.getInstance().isModLoaded("luckperms");
            Tablistmod.LOGGER.info("[TablistMod] LuckPerms present = {}", lpPresent);
        }
        return lpPresent;
    }

    /**
     * For example, "gold" becomes "TabListMod.gold"; this prefix is cased differently from the
     * lowercase "tablistmod." admin nodes.
     */
    public static String formatNode(String formatName) {
        return "TabListMod." + formatName;
    }

    /** LP-only. Returns false when LP is absent. Never falls back to op level. */
    public static boolean has(ServerPlayer player, String node) {
        if (player == null) return false;
        if (!isLuckPermsPresent()) return false;
        return lpCheck(player, node);
    }

    /** With LP: tablistmod.* or the exact node. Without LP: OP level 2. */
    public static boolean hasAdmin(ServerPlayer player, String node) {
        if (player == null) return false;
        if (isLuckPermsPresent()) {
            // The wildcard is tried first, so a player holding only tablistmod.* passes every
            // admin node.
            if (lpCheck(player, ADMIN_ALL)) return true;
            return lpCheck(player, node);
        }
        // Here the player's own vanilla permission set is consulted with the GAMEMASTERS command
        // level.
        return player.permissions().hasPermission(
            new Permission.HasCommandLevel(
                PermissionLevel.GAMEMASTERS));
    }

    /**
     * Command requirement.
     * LP present  → tablistmod.* or exact node.
     * LP absent   → OP level 2.
     * Non-player sources are always allowed.
     */
    public static Predicate<CommandSourceStack> requireAdmin(String node) {
        return src -> {
            ServerPlayer player = src.getPlayer();
            // getPlayer() is null for sources such as the console, which is why they pass.
            if (player == null) return true;
            return hasAdmin(player, node);
        };
    }

    /** Same check as {@link #requireAdmin(String)}, evaluated immediately. */
    public static boolean checkAdmin(CommandSourceStack src, String node) {
        ServerPlayer player = src.getPlayer();
        if (player == null) return true;
        return hasAdmin(player, node);
    }

    // ── Internal ─────────────────────────────────────────────────────────────

    private static boolean lpCheck(ServerPlayer player, String node) {
        try {
            LuckPerms lp = LuckPermsProvider.get();
            // getUser() only returns users LuckPerms currently has loaded; otherwise it gives
            // null.
            User user = lp.getUserManager().getUser(player.getUUID());
            if (user == null) {
                Tablistmod.LOGGER.warn("[TablistMod] LP User null for {} — denying '{}'",
                        player.getName().getString(), node);
                return false;
            }
            Tristate result = user.getCachedData().getPermissionData().checkPermission(node);
            // An undefined result maps to false, so a node that was never set denies.
            return result.asBoolean();
        } catch (Exception e) {
            // Any failure, including the LuckPerms API not being ready yet, is logged and counts
            // as a denial.
            Tablistmod.LOGGER.error("[TablistMod] LP check failed for node '{}': {}", node, e.getMessage());
            return false;
        }
    }
}
