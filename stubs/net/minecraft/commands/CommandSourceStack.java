// Stand-in for Minecraft's CommandSourceStack: who runs a command, and where its replies go.
package net.minecraft.commands;

import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

import org.jetbrains.annotations.Nullable;

public class CommandSourceStack {

    @Nullable private final ServerPlayer player;
    private final Consumer<Component> output;

    /** A null player is the server console. */
    public CommandSourceStack(@Nullable ServerPlayer player, Consumer<Component> output) {
        this.player = player;
        this.output = output;
    }

    @Nullable
    public ServerPlayer getPlayer() { return player; }

    public void sendSuccess(Supplier<Component> message, boolean broadcastToAdmins) { output.accept(message.get()); }

    public void sendFailure(Component message) { output.accept(message); }
}
