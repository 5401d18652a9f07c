// Stand-in for Minecraft's PlayerList: the online players.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.protocol.game.ClientboundPlayerInfoUpdatePacket;
import net.minecraft.server.level.ServerPlayer;

public class PlayerList {

    private final List<ServerPlayer> players = new ArrayList<>();

    public List<ServerPlayer> getPlayers() { return players; }

    /** Lists the new player to everyone, and everyone to the new player. */
    public void placeNewPlayer(ServerPlayer player) {
        players.add(player);
        ClientboundPlayerInfoUpdatePacket joined = ClientboundPlayerInfoUpdatePacket.createPlayerInitializing(List.of(player));
        for (ServerPlayer p : players) p.connection.send(joined);
        player.connection.send(ClientboundPlayerInfoUpdatePacket.createPlayerInitializing(new ArrayList<>(players)));
    }
}
