// Stand-in for Minecraft's dedicated server start, with Fabric's part: calls the "main"
// entrypoints, starts the server and reads console lines until "stop" or the end of input.
// After each line it prints each online player's tab list as their client shows it, styles in
// braces, when it changed. Started with -Dluckperms=false, the server runs without LuckPerms.
package net.minecraft.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;

import me.andy.chatmod.manager.SpritesManager;
import me.andy.ecobal.api.EconomyManager;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.impl.FabricLoaderImpl;
import net.luckperms.api.InMemoryLuckPerms;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.minecraft.network.protocol.game.ClientboundTabListPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * Unlike Minecraft's Main, which loads the server's files and runs a networked dedicated server,
 * this stub runs the main entrypoints and starts an in-memory MinecraftServer. It then turns each
 * console line into a player join, ticks, a permission, an op level, a balance, an item, a sprite
 * alias or a command. After each line it prints a player's tab list, with styles in braces, on
 * that player's first line and then only when the text changes.
 */
public final class Main {

    private Main() {}

    public static void main(String[] args) throws IOException {
        if (Boolean.parseBoolean(System.getProperty("luckperms", "true"))) {
            InMemoryLuckPerms.register();
            FabricLoaderImpl.INSTANCE.addMod("luckperms");
        }
        FabricLoaderImpl.INSTANCE.invokeEntrypoints("main", ModInitializer.class, ModInitializer::onInitialize);
        MinecraftServer server = new MinecraftServer();
        server.start();
        System.out.println("Server started. Lines: join NAME [DIMENSION], tick [N], perm NAME NODE, op NAME,"
                + " balance NAME AMOUNT, give NAME ITEM, alias NAME SPRITE, as NAME COMMAND, stop,"
                + " or a console command.");

        Map<ServerPlayer, String> shown = new HashMap<>();
        BufferedReader console = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = console.readLine()) != null && !line.trim().equals("stop")) {
            if (line.isBlank()) continue;
            try {
                runLine(server, line.trim().split("\\s+"), line.trim());
            } catch (RuntimeException e) {
                System.out.println("Cannot run '" + line.trim() + "': " + e);
            }
            for (ServerPlayer player : server.getPlayerList().getPlayers()) {
                String tabList = tabList(player);
                if (!tabList.equals(shown.put(player, tabList))) System.out.print(tabList);
            }
        }
        server.stop();
        System.out.println("Server stopped.");
    }

    private static void runLine(MinecraftServer server, String[] w, String line) {
        switch (w[0]) {
            case "join" -> server.getPlayerList().placeNewPlayer(
                    new ServerPlayer(w[1], server.getLevel(w.length > 2 ? w[2] : "minecraft:overworld")));
            case "tick" -> {
                for (int i = w.length > 1 ? Integer.parseInt(w[1]) : 1; i > 0; i--) server.tickServer();
            }
            case "perm" -> InMemoryLuckPerms.grant(player(server, w[1]).getUUID(), w[2]);
            case "op" -> player(server, w[1]).setCommandLevel(2);
            case "balance" -> EconomyManager.setBalance(player(server, w[1]).getUUID(), Double.parseDouble(w[2]));
            case "give" -> player(server, w[1]).getInventory().add(new ItemStack(w[2]));
            case "alias" -> SpritesManager.getInstance().define(w[1], w[2]);
            case "as" -> server.getCommands().performPrefixedCommand(new CommandSourceStack(player(server, w[1]),
                    reply -> System.out.println("[to " + w[1] + "] " + reply.getString())),
                    String.join(" ", Arrays.copyOfRange(w, 2, w.length)));
            default -> server.getCommands().performPrefixedCommand(
                    new CommandSourceStack(null, reply -> System.out.println(reply.getString())), line);
        }
    }

    private static ServerPlayer player(MinecraftServer server, String name) {
        return server.getPlayerList().getPlayers().stream()
                .filter(p -> p.getName().getString().equals(name))
                .findFirst().orElseThrow(() -> new IllegalArgumentException("no player named " + name));
    }

    /** The header, every player's entry name and the footer, each text run led by its style. */
    private static String tabList(ServerPlayer player) {
        StringBuilder sb = new StringBuilder("[tab list of " + player.getName().getString() + "]\n");
        ClientboundTabListPacket packet = player.connection.tabList;
        if (packet != null) sb.append(lines("header | ", styled(packet.header())));
        for (Component name : player.connection.entryNames.values()) sb.append(lines("player | ", styled(name)));
        if (packet != null) sb.append(lines("footer | ", styled(packet.footer())));
        return sb.toString();
    }

    private static String lines(String label, String text) {
        StringBuilder sb = new StringBuilder();
        for (String l : text.split("\n", -1)) sb.append(label).append(l).append('\n');
        return sb.toString();
    }

    /**
     * The text, with "{#RRGGBB formats}" before each run whose style differs from the run before it
     * on its line, and "{}" before a run back to no style.
     */
    private static String styled(Component component) {
        StringBuilder sb = new StringBuilder();
        String[] shown = {""};
        visit(component, null, "", (style, text) -> {
            String[] parts = text.split("\n", -1);
            for (int i = 0; i < parts.length; i++) {
                if (i > 0) {
                    sb.append('\n');
                    shown[0] = "";
                }
                if (parts[i].isEmpty()) continue;
                if (!style.equals(shown[0])) sb.append('{').append(style).append('}');
                shown[0] = style;
                sb.append(parts[i]);
            }
        });
        return sb.toString();
    }

    /** Each run of own text with its style, a missing colour or format taken from the parent's. */
    private static void visit(Component c, @Nullable TextColor parentColor, String parentFormats,
                              BiConsumer<String, String> run) {
        Style s = c.getStyle();
        TextColor color = s.getColor() != null ? s.getColor() : parentColor;
        StringBuilder formats = new StringBuilder();
        String[] codes = {"l", "o", "n", "m", "k"};
        boolean[] on = {s.isBold(), s.isItalic(), s.isUnderlined(), s.isStrikethrough(), s.isObfuscated()};
        for (int i = 0; i < codes.length; i++) {
            if (on[i] || parentFormats.contains(codes[i])) formats.append(codes[i]);
        }
        String all = c.getString();
        int siblingsLength = c.getSiblings().stream().mapToInt(sibling -> sibling.getString().length()).sum();
        String style = ((color != null ? color + " " : "") + formats).trim();
        run.accept(style, all.substring(0, all.length() - siblingsLength));
        for (Component sibling : c.getSiblings()) visit(sibling, color, formats.toString(), run);
    }
}
