package me.andy.tablistmod.compat;

import java.lang.reflect.Method;
import java.util.UUID;

import me.andy.tablistmod.Tablistmod;

import net.minecraft.server.level.ServerPlayer;

/**
 * EcoBalBridge
 * ============
 * Soft-dependency bridge to EcoBal's public {@code EconomyManager} API.
 * Uses reflection — never imports EcoBal at compile time.
 *
 * The presence-check runs once at first use and logs its result.
 */
public final class EcoBalBridge {

    /**
     * The class is looked up by name so this mod still loads when EcoBal is absent.
     */
    private static final String API_CLASS = "me.andy.ecobal.api.EconomyManager";

    /**
     * The probe result is static and kept for the whole process, so EcoBal installed later is seen
     * only after a restart.
     */
    private static boolean checked   = false;
    private static boolean available = false;
    private static Method  methodGetBalance = null;

    private EcoBalBridge() {}

    /**
     * Returns true if EcoBal's EconomyManager is on the classpath.
     * Runs the reflection probe exactly once and logs the result.
     */
    public static boolean isAvailable() {
        if (!checked) {
            // Set before probing, so if an error other than the two caught escapes, later calls
            // still return false without retrying.
            checked = true;
            try {
                Class<?> apiClass = Class.forName(API_CLASS);
                methodGetBalance  = apiClass.getMethod("getBalance", UUID.class);
                available = true;
                Tablistmod.LOGGER.info("[TablistMod] EcoBal EconomyManager found — %balance% placeholder enabled.");
            } catch (ClassNotFoundException e) {
                available = false;
                Tablistmod.LOGGER.warn("[TablistMod] EcoBal not found — %balance% will show 'N/A'.");
            } catch (NoSuchMethodException e) {
                available = false;
                Tablistmod.LOGGER.error("[TablistMod] EcoBal found but getBalance(UUID) is missing: {}", e.getMessage());
            }
        }
        return available;
    }

    /**
     * Returns the player's balance as a {@code double}.
     * Returns {@code -1} if EcoBal is not installed or an error occurs.
     */
    public static double getBalance(ServerPlayer player) {
        if (!isAvailable()) return -1.0;
        try {
            // A null target means getBalance must be static. An instance method would throw here,
            // which yields -1.
            Object result = methodGetBalance.invoke(null, player.getUUID());
            // A null or non-numeric result is treated as unavailable.
            return result instanceof Number n ? n.doubleValue() : -1.0;
        } catch (Exception e) {
            Tablistmod.LOGGER.error("[TablistMod] EcoBal getBalance failed for {}: {}",
                    player.getName().getString(), e.getMessage());
            return -1.0;
        }
    }

    /**
     * Returns the balance formatted as a display string, or "N/A" if it is unavailable.
     *
     * @param player  Player to check
     * @param decimal Decimal places
     * @param symbol  Currency symbol prefix, e.g. "$"
     */
    public static String getBalanceString(ServerPlayer player, int decimal, String symbol) {
        double bal = getBalance(player);
        // Any negative balance shows "N/A", not just the -1 sentinel. Example: 12.5 with decimal 2
        // and "$" gives "$12.50". The default locale may print a comma instead.
        if (bal < 0) return "N/A";
        String fmt = "%." + decimal + "f";
        return symbol + String.format(fmt, bal);
    }
}
