/*
 * Runs a server in its own temporary game folder with the mod initialised through Fabric's "main"
 * entrypoints. The constructor writes the given config files and then starts the server. join
 * grants nodes before placing a player, tick advances the server, and run collects command
 * replies. Static helpers read tab-list text, stored display names and parsed YAML.
 */
package me.andy.tablistmod;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;
import java.util.Map;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.impl.FabricLoaderImpl;
import net.luckperms.api.InMemoryLuckPerms;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.jetbrains.annotations.Nullable;
import org.yaml.snakeyaml.Yaml;

/** A stand-in server in a folder of its own, with the mod loaded once a JVM as Fabric loads it. */
final class TestServer {

    static final String OVERWORLD = "minecraft:overworld";
    /**
     * Entrypoints are run once per JVM, so the luckPerms flag only matters for the first
     * TestServer built.
     */
    private static boolean modLoaded;

    final MinecraftServer server;

    /** files: pairs of a config file name and its YAML text, written before the start. */
    TestServer(Path gameDir, boolean luckPerms, String... files) throws IOException {
        // The root locale keeps number and case handling the same on every machine.
        Locale.setDefault(Locale.ROOT);
        FabricLoaderImpl.INSTANCE.setGameDir(gameDir);
        if (!modLoaded) {
            modLoaded = true;
            if (luckPerms) {
                InMemoryLuckPerms.register();
                FabricLoaderImpl.INSTANCE.addMod("luckperms");
            }
            FabricLoaderImpl.INSTANCE.invokeEntrypoints("main", ModInitializer.class, ModInitializer::onInitialize);
        }
        // Files are written before the start because missing files are filled from the shipped
        // defaults.
        write(gameDir, files);
        server = new MinecraftServer();
        server.start();
    }

    static void write(Path gameDir, String... files) throws IOException {
        Path dir = Files.createDirectories(gameDir.resolve("config/tablistmod"));
        // files must hold even-count pairs of name then text; an odd count fails on files[i + 1].
        for (int i = 0; i < files.length; i += 2) Files.writeString(dir.resolve(files[i]), files[i + 1]);
    }

    ServerPlayer join(String name, String dimension, String... nodes) {
        ServerPlayer player = new ServerPlayer(name, server.getLevel(dimension));
        // Nodes are granted before placeNewPlayer so that join-time checks already see them.
        for (String node : nodes) InMemoryLuckPerms.grant(player.getUUID(), node);
        server.getPlayerList().placeNewPlayer(player);
        return player;
    }

    void tick(int ticks) {
        for (int i = 0; i < ticks; i++) server.tickServer();
    }

    /** The replies to a command run by the player, or by the console when null, one a line. */
    String run(@Nullable ServerPlayer player, String command) {
        StringBuilder out = new StringBuilder();
        server.getCommands().performPrefixedCommand(
                new CommandSourceStack(player, reply -> out.append(reply.getString()).append('\n')), command);
        return out.toString();
    }

    /**
     * tabList is null until the mod first sends a list, so calling this earlier throws.
     */
    static String header(ServerPlayer player) { return player.connection.tabList.header().getString(); }

    static String footer(ServerPlayer player) { return player.connection.tabList.footer().getString(); }

    static String displayName(ServerPlayer player) {
        return Tablistmod.getTablistManager().getStoredDisplayName(player.getUUID()).getString();
    }

    static Map<String, Object> yaml(String text) { return new Yaml().load(text); }
}
