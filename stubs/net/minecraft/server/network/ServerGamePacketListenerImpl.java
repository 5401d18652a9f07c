// Stand-in for Minecraft's ServerGamePacketListenerImpl. Instead of a network connection it keeps
// what the player's client would show in its tab list.
package net.minecraft.server.network;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundPlayerInfoUpdatePacket;
import net.minecraft.network.protocol.game.ClientboundTabListPacket;

import org.jetbrains.annotations.Nullable;

public class ServerGamePacketListenerImpl {

    /** The last header and footer received, or null before the first. */
    @Nullable public ClientboundTabListPacket tabList;
    /** Each listed player's entry name, as the client shows it, in the order they were listed. */
    public final Map<UUID, Component> entryNames = new LinkedHashMap<>();

    public void send(Packet packet) {
        if (packet instanceof ClientboundTabListPacket p) {
            tabList = p;
        } else if (packet instanceof ClientboundPlayerInfoUpdatePacket p) {
            for (ClientboundPlayerInfoUpdatePacket.Entry e : p.entries()) {
                Component shown = e.displayName();
                entryNames.put(e.profileId(), shown != null ? shown : Component.literal(e.name()));
            }
        }
    }

    /** Round-trip time in milliseconds; a local connection answers at once. */
    public int latency() { return 0; }
}
