/*
 * Checks the text resolver on its own, with no player or server for styling. Resolved components
 * are flattened to text-with-colour leaves. For sprite, item and head tokens it uses a player with
 * a two-item inventory.
 */
package me.andy.tablistmod;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import me.andy.chatmod.manager.SpritesManager;
import me.andy.tablistmod.config.TablistMainConfig;
import me.andy.tablistmod.resolver.TablistPlaceholderResolver;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

class TextStylesTest {

    private final TablistMainConfig main = TablistMainConfig.parse(Map.of());

    /** The components that hold text, in order, as "text#RRGGBB" (+ "b" when bold). */
    private List<String> styled(String text) {
        List<String> out = new ArrayList<>();
        collect(TablistPlaceholderResolver.resolve(text, null, null, main), out);
        return out;
    }

    /**
     * Only leaf components are recorded: a component with siblings is walked through them instead.
     * Empty leaves are dropped, so style-only parts leave no entry.
     */
    private static void collect(Component c, List<String> out) {
        if (!c.getSiblings().isEmpty()) {
            c.getSiblings().forEach(s -> collect(s, out));
        } else if (!c.getString().isEmpty()) {
            out.add(c.getString() + (c.getStyle().getColor() != null ? c.getStyle().getColor() : "")
                    + (c.getStyle().isBold() ? "b" : ""));
        }
    }

    @Test
    void legacyAndHexCodesSetTheStyleOfTheTextAfterThem() {
        // &c sets red; &l adds bold and keeps red; &r clears both; &#12ab34 gives hex colour
        // 12AB34. "& " followed by a space is not a code and stays in the text.
        assertEquals(List.of("Red #FF5555", "Bold #FF5555b", "Plain", "hex#12AB34"), styled("&cRed &lBold &rPlain&#12ab34hex"));
        assertEquals("[Owner] Tom & Jerry", TablistPlaceholderResolver.resolve("&4[Owner] Tom & Jerry", null, null, main).getString());
    }

    @Test
    void gradientsBlendEachCharacterAndKeepThePlainStyleAroundThem() {
        // The gradient blends a, b, c from FF0000 to 0000FF, with the midpoint b at 7F007F. The
        // next tag ends it, and y goes back to the &a green.
        assertEquals(List.of("x#55FF55", "a#FF0000", "b#7F007F", "c#0000FF", "y#55FF55"),
                styled("&ax<#FF0000>abc<#0000FF>y"));
        // A gradient with no closing colour leaves its text plain.
        assertEquals(List.of("ab"), styled("<#FF0000>ab"));
    }

    @Test
    void spriteItemAndHeadTokensGoThroughChatMod() {
        MinecraftServer server = new MinecraftServer();
        ServerPlayer steve = new ServerPlayer("Steve", server.overworld());
        steve.getInventory().add(new ItemStack("diamond"));
        steve.getInventory().add(new ItemStack("apple"));
        SpritesManager.getInstance().define("heart", "minecraft:item/heart_of_the_sea");
        String out = TablistPlaceholderResolver.resolve(
                "[#heart][#minecraft:block/stone]|[#item]|[item:1]|[##item:5]|[item:9]|[##@]|[#@Alex]|[@]|[#playerhead:Bob]",
                steve, server, main).getString();
        // A single # gives the sprite, and for item and head tokens the name after it. ## gives
        // only the sprite, and a bare token only the name. Slot 1 gives "apple", while empty slots
        // 5 and 9 give nothing.
        assertEquals("[sprite minecraft:item/heart_of_the_sea][sprite minecraft:block/stone]|[item diamond] diamond|apple|||[head Steve]|[head Alex] Alex|Steve|[head Bob]", out);
    }
}
