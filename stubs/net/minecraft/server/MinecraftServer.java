// Stand-in for Minecraft's dedicated server: its levels, players and commands, and the lifecycle
// and tick events that Fabric fires from it.
package net.minecraft.server;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.Commands;
import net.minecraft.core.HolderLookup;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;

public class MinecraftServer {

    private final PlayerList playerList = new PlayerList();
    private final Map<Identifier, ServerLevel> levels = new HashMap<>();
    private final HolderLookup.Provider registries = new HolderLookup.Provider() {};
    private final Commands commands = new Commands(Commands.CommandSelection.DEDICATED, new CommandBuildContext() {});

    public void start() { ServerLifecycleEvents.SERVER_STARTING.invoker().onServerStarting(this); }

    public void stop() { ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(this); }

    public void tickServer() {
        for (ServerPlayer player : playerList.getPlayers()) player.tick();
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
    }

    /** The level of a dimension id such as "minecraft:the_nether". */
    public ServerLevel getLevel(String dimension) {
        // Any id makes a new empty level on first use, where Minecraft's getLevel takes a
        // ResourceKey and gives null for a dimension the server lacks.
        return levels.computeIfAbsent(Identifier.parse(dimension), id -> new ServerLevel(new ResourceKey<>(id)));
    }

    public ServerLevel overworld() { return getLevel("minecraft:overworld"); }

    public PlayerList getPlayerList() { return playerList; }
    public Commands getCommands() { return commands; }
    public HolderLookup.Provider registryAccess() { return registries; }
    public int getPlayerCount() { return playerList.getPlayers().size(); }
    /**
     * Fixed here, where Minecraft reads it from the server properties.
     */
    public int getMaxPlayers() { return 20; }
    public String getMotd() { return "A Minecraft Server"; }
}
