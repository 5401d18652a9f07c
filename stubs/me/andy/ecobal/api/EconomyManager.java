// Stand-in for the EcoBal mod's EconomyManager: balances held in memory.
package me.andy.ecobal.api;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class EconomyManager {

    private static final Map<UUID, Double> BALANCES = new ConcurrentHashMap<>();

    private EconomyManager() {}

    public static double getBalance(UUID player) { return BALANCES.getOrDefault(player, 0.0); }

    public static void setBalance(UUID player, double amount) { BALANCES.put(player, amount); }
}
