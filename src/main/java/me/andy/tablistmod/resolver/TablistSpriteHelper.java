/*
 * Scans already-resolved text token by token with one alternation regex and builds a component
 * from it. & colour and format codes change a running style, which starts from the style passed
 * in. Bracket tags become item sprites, player heads or named sprites from TablistAtlasBridge, or
 * plain names. Any other text is appended in the current style. Registry access from the server,
 * when one is given, is passed to every sprite builder.
 */
package me.andy.tablistmod.resolver;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.ChatFormatting;
import net.minecraft.core.HolderLookup;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

public final class TablistSpriteHelper {

    /**
     * Alternatives are tried in order. "[##item" comes before "[#item", and that before "[item",
     * so a shorter form never takes a longer tag. The generic "[#name]" sprite comes after
     * "[#item]" and "[#playerhead]" so those are not read as sprite names. Plain text stops at '&'
     * and '['. A lone '&' or '[' that starts no token, such as the '&' of a hex code followed by
     * '/', is kept as text.
     */
    private static final Pattern TOKENIZER = Pattern.compile(
        "(?:&#([0-9a-fA-F]{6})(?!/))|" +
        "(?:&([0-9a-fk-orA-FK-OR]))|" +
        "(\\[##item(?::(\\d+))?\\])|" + 
        "(\\[#item(?::(\\d+))?\\])|" + 
        "(\\[item(?::(\\d+))?\\])|" + 
        "(\\[##@([a-zA-Z0-9_]{0,16})\\])|" + 
        "(\\[#@([a-zA-Z0-9_]{0,16})\\])|" + 
        "(\\[@([a-zA-Z0-9_]{0,16})\\])|" + 
        "(\\[#playerhead(?::([a-zA-Z0-9_]{1,16}))?\\])|" + 
        "(\\[#([a-zA-Z0-9_/.:+-]+)\\])|" + 
        "([^&\\[]+|[&\\[])"
    );

    private TablistSpriteHelper() {}

    public static MutableComponent parseText(String text, @Nullable ServerPlayer player, @Nullable MinecraftServer server, Style inheritedStyle) {
        if (text == null || text.isEmpty()) return Component.empty();

        HolderLookup.Provider lookup = null;
        if (server != null) {
            lookup = server.registryAccess();
        }

        MutableComponent root = Component.empty();
        Matcher m = TOKENIZER.matcher(text);
        
        // Each colour code replaces the style and so clears formats, while format codes add to the
        // current style. For example, "&l&cX" is red but not bold.
        Style style = inheritedStyle != null ? inheritedStyle : Style.EMPTY;

        while (m.find()) {
            if (m.group(1) != null) {
                int hex = parseHex(m.group(1));
                style = Style.EMPTY.withColor(TextColor.fromRgb(hex));
            } else if (m.group(2) != null) {
                char c = m.group(2).toLowerCase().charAt(0);
                ChatFormatting fmt = ChatFormatting.getByCode(c);
                if (fmt != null) {
                    if (fmt == ChatFormatting.RESET) {
                        style = Style.EMPTY;
                    } else if (fmt.isColor()) {
                        style = Style.EMPTY.withColor(fmt);
                    } else {
                        style = applyFormat(style, fmt);
                    }
                }
            } else if (m.group(3) != null) { 
                // [##item] or [##item:3] draws only the sprite of the main-hand item or hotbar
                // slot 3; an empty slot adds nothing.
                ItemStack stack = resolveItem(m.group(4), player);
                if (!stack.isEmpty()) {
                    root.append(TablistAtlasBridge.buildSpriteFromItemStack(stack, lookup));
                }
            } else if (m.group(5) != null) { 
                // [#item] adds the sprite, a space and the item's hover name. The name keeps the
                // item's own style instead of the current one.
                ItemStack stack = resolveItem(m.group(6), player);
                if (!stack.isEmpty()) {
                    root.append(TablistAtlasBridge.buildSpriteFromItemStack(stack, lookup));
                    root.append(Component.literal(" ").withStyle(style));
                    root.append(stack.getHoverName().copy());
                }
            } else if (m.group(7) != null) { 
                // [item] adds only the item's name, in the current style.
                ItemStack stack = resolveItem(m.group(8), player);
                if (!stack.isEmpty()) {
                    root.append(stack.getHoverName().copy().withStyle(style));
                }
            } else if (m.group(9) != null) { 
                // [##@name] draws only a head. "[##@]" with no name uses the given player's name,
                // or null when there is no player.
                String pName = m.group(10);
                if (pName != null && pName.isBlank()) pName = player != null ? player.getName().getString() : null;
                root.append(TablistAtlasBridge.buildPlayerHeadComponent(pName, true, lookup));
            } else if (m.group(11) != null) { 
                String pName = m.group(12);
                if (pName != null && pName.isBlank()) pName = player != null ? player.getName().getString() : null;
                root.append(TablistAtlasBridge.buildPlayerHeadComponent(pName, true, lookup));
                root.append(Component.literal(" ").withStyle(style));
                if (pName != null) root.append(Component.literal(pName).withStyle(style));
            } else if (m.group(13) != null) { 
                String pName = m.group(14);
                if (pName != null && pName.isBlank()) pName = player != null ? player.getName().getString() : null;
                if (pName != null) root.append(Component.literal(pName).withStyle(style));
            } else if (m.group(15) != null) { 
                // [#playerhead] with no name passes null straight to the bridge; unlike the @
                // forms, it doesn't fall back to the current player.
                String pName = m.group(16); // optional playerName
                root.append(TablistAtlasBridge.buildPlayerHeadComponent(pName, true, lookup));
            } else if (m.group(17) != null) { 
                // Any other "[#...]" tag, such as [#minecraft:item/diamond], passes its inner text
                // verbatim as a sprite name.
                String spriteName = m.group(18);
                root.append(TablistAtlasBridge.buildSpriteComponent(spriteName, lookup));
            } else if (m.group(19) != null) { 
                // Ordinary text, or a lone '&' or '[' that began no tag, goes out in the current
                // style.
                root.append(Component.literal(m.group(19)).withStyle(style));
            }
        }

        return root;
    }

    /**
     * A slot index works only for 0 through 8 and only with a player; anything else, including
     * digits too long for an int, gives an empty stack. Without an index the main-hand item is
     * used, and it is empty when there is no player.
     */
    private static ItemStack resolveItem(@Nullable String slotStr, @Nullable ServerPlayer player) {
        if (slotStr != null) {
            try {
                int slot = Integer.parseInt(slotStr);
                if (player != null && slot >= 0 && slot <= 8) {
                    return player.getInventory().getItem(slot);
                }
            } catch (NumberFormatException ignored) {}
            return ItemStack.EMPTY;
        } else {
            // Default to main hand if no slot index provided
            if (player != null) {
                return player.getMainHandItem();
            }
        }
        return ItemStack.EMPTY;
    }

    private static int parseHex(String hex) {
        // The tokenizer only passes six hex digits here; the white fallback covers anything else.
        try { return (int) Long.parseLong(hex, 16); }
        catch (NumberFormatException e) { return 0xFFFFFF; }
    }

    private static Style applyFormat(Style s, ChatFormatting f) {
        // Colour and reset codes are handled before this is called, so only the five format codes
        // change the style.
        return switch (f) {
            case BOLD          -> s.withBold(true);
            case ITALIC        -> s.withItalic(true);
            case UNDERLINE     -> s.withUnderlined(true);
            case STRIKETHROUGH -> s.withStrikethrough(true);
            case OBFUSCATED    -> s.withObfuscated(true);
            default            -> s;
        };
    }
}
