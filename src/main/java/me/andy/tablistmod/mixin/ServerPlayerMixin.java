/*
 * Replaces the value that ServerPlayer.getTabListDisplayName() returns. The manager keeps display
 * names keyed by player UUID. When it holds one for this player, setting the return value cancels
 * the vanilla method at its start. With no manager or no stored name, the vanilla method runs as
 * normal.
 */
package me.andy.tablistmod.mixin;

import me.andy.tablistmod.Tablistmod;
import me.andy.tablistmod.manager.TablistManager;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Short-circuits {@link net.minecraft.server.level.ServerPlayer#getTabListDisplayName()}
 * with the display name stored by the tablist manager, when one exists.
 */
@Mixin(ServerPlayer.class)
public class ServerPlayerMixin {

    @Inject(method = "getTabListDisplayName", at = @At("HEAD"), cancellable = true)
    private void tablistmod$getTabListDisplayName(
            CallbackInfoReturnable<@Nullable Component> cir) {
        TablistManager manager = Tablistmod.getTablistManager();
        // Returning without touching cir leaves the vanilla display name in place.
        if (manager == null) return;
        // The cast goes through Object because at compile time the mixin class is not a
        // ServerPlayer subtype.
        ServerPlayer self = (ServerPlayer) (Object) this;
        Component stored = manager.getStoredDisplayName(self.getUUID());
        if (stored != null) {
            cir.setReturnValue(stored);
        }
    }
}
