/*
 * Decides whether a prefix's condition list holds for a player. evaluate() parses each condition
 * in turn and logs and skips any that fail to parse. It returns false at the first condition that
 * does not hold. evaluateSingle() sends permission operators to TablistPermissions.has. Every
 * other operator first resolves the placeholder to plain text through TablistPlaceholderResolver
 * and then compares that text with the condition's value.
 */
package me.andy.tablistmod.resolver;

import java.util.List;

import me.andy.tablistmod.Tablistmod;
import me.andy.tablistmod.config.TablistMainConfig;
import me.andy.tablistmod.config.TablistPrefixesConfig;
import me.andy.tablistmod.permissions.TablistPermissions;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Evaluates a list of {@link TablistPrefixesConfig.Condition} entries against a player.
 *
 * All conditions use AND logic — every condition must be true for the prefix to apply.
 * Malformed conditions are skipped.
 */
public final class ConditionEvaluator {

    private ConditionEvaluator() {}

    public static boolean evaluate(List<TablistPrefixesConfig.Condition> conditions,
                                   ServerPlayer player,
                                   MinecraftServer server,
                                   TablistMainConfig mainConfig) {
        // No conditions means the prefix applies to everyone.
        if (conditions == null || conditions.isEmpty()) return true;

        for (TablistPrefixesConfig.Condition condition : conditions) {
            TablistPrefixesConfig.ParsedCondition parsed = condition.parse();
            // Because skipped conditions never fail, a list made only of malformed entries
            // evaluates to true.
            if (parsed == null) {
                Tablistmod.LOGGER.warn("[TablistMod] Malformed condition: '{}' — skipping.", condition.raw());
                continue;
            }
            if (!evaluateSingle(parsed, player, server, mainConfig)) return false;
        }
        return true;
    }

    private static boolean evaluateSingle(TablistPrefixesConfig.ParsedCondition parsed,
                                          ServerPlayer player,
                                          MinecraftServer server,
                                          TablistMainConfig mainConfig) {
        // Permission operators return here, before any placeholder is resolved.
        switch (parsed.op()) {
            case HAS_PERM:
                return TablistPermissions.has(player, parsed.value());
            case NOT_PERM:
                // has() is false whenever LuckPerms is absent, so NOT_PERM is then always true.
                return !TablistPermissions.has(player, parsed.value());
            default:
                break;
        }

        // Plain placeholder condition
        String resolved = TablistPlaceholderResolver.resolvePlain(
                parsed.placeholder(), player, server, mainConfig);

        String value = parsed.value();
        return switch (parsed.op()) {
            // Case is ignored, so "Overworld" matches "overworld".
            case EQUALS      -> resolved.equalsIgnoreCase(value);
            case NOT_EQUALS  -> !resolved.equalsIgnoreCase(value);
            // The substring test is case-insensitive on both sides, using the default locale's
            // lowercasing.
            case CONTAINS    -> resolved.toLowerCase().contains(value.toLowerCase());
            case GREATER_THAN -> {
                // The comparison is numeric, so "12.5" > "10" holds. A non-numeric value on either
                // side yields false, for LESS_THAN too, so a text value fails both comparisons.
                try { yield Double.parseDouble(resolved) > Double.parseDouble(value); }
                catch (NumberFormatException ignored) { yield false; }
            }
            case LESS_THAN   -> {
                try { yield Double.parseDouble(resolved) < Double.parseDouble(value); }
                catch (NumberFormatException ignored) { yield false; }
            }
            // Any other operator never matches.
            default -> false;
        };
    }
}
