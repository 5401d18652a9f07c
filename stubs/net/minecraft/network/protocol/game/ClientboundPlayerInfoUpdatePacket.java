// Stand-in for Minecraft's ClientboundPlayerInfoUpdatePacket: the tab list entries of players.
package net.minecraft.network.protocol.game;

import java.util.Collection;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.server.level.ServerPlayer;

import org.jetbrains.annotations.Nullable;

public record ClientboundPlayerInfoUpdatePacket(List<Entry> entries) implements Packet {

    /** One player's entry; a null display name makes the client show the profile name. */
    public record Entry(UUID profileId, String name, @Nullable Component displayName) {}

    public static ClientboundPlayerInfoUpdatePacket createPlayerInitializing(Collection<ServerPlayer> players) {
        return new ClientboundPlayerInfoUpdatePacket(players.stream()
                .map(p -> new Entry(p.getUUID(), p.getName().getString(), p.getTabListDisplayName()))
                .toList());
    }
}
