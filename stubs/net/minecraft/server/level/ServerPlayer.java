// Stand-in for Minecraft's ServerPlayer: an offline-mode player standing at spawn.
package net.minecraft.server.level;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.server.permissions.Permission;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.stats.ServerStatsCounter;
import net.minecraft.stats.Stats;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

public class ServerPlayer {

    public final ServerGamePacketListenerImpl connection = new ServerGamePacketListenerImpl();

    private final String name;
    private final UUID uuid;
    private final ServerLevel level;
    private final ServerStatsCounter stats = new ServerStatsCounter();
    private final Inventory inventory = new Inventory();
    private int commandLevel = 0;

    public ServerPlayer(String name, ServerLevel level) {
        this.name = name;
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        this.level = level;
    }

    public Component getName() { return Component.literal(name); }
    /**
     * Just the name, where Minecraft's adds team formatting and hover and click events.
     */
    public Component getDisplayName() { return getName(); }
    public UUID getUUID() { return uuid; }
    public ServerLevel level() { return level; }
    /**
     * Fixed coordinates, where Minecraft's player moves; isSpectator is likewise always false.
     */
    public double getX() { return 0.5; }
    public double getY() { return 64.0; }
    public double getZ() { return 0.5; }
    public boolean isSpectator() { return false; }
    public ServerStatsCounter getStats() { return stats; }
    public Inventory getInventory() { return inventory; }
    public ItemStack getMainHandItem() { return inventory.getItem(0); }

    /** The op level, 0 to 4. */
    public void setCommandLevel(int level) { this.commandLevel = level; }

    public PermissionSet permissions() {
        return permission -> permission instanceof Permission.HasCommandLevel p && commandLevel >= p.level().id();
    }

    /** The name shown in tab lists, or null for the plain name. */
    @Nullable
    public Component getTabListDisplayName() { return null; }

    public void tick() {
        // Only counts play time; Minecraft's tick does far more.
        stats.increment(Stats.CUSTOM.get(Stats.PLAY_TIME), 1);
    }
}
