// Stand-in for Minecraft's Style: an immutable colour and the five format flags.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

import org.jetbrains.annotations.Nullable;

public final class Style {

    public static final Style EMPTY = new Style(null, false, false, false, false, false);

    @Nullable private final TextColor color;
    /**
     * Plain booleans, unlike Minecraft's nullable Booleans, so false cannot tell an unset flag
     * from one turned off; this stub also lacks Minecraft's equals, so two styles compare by
     * identity.
     */
    private final boolean bold, italic, underlined, strikethrough, obfuscated;

    private Style(@Nullable TextColor color, boolean bold, boolean italic, boolean underlined,
                  boolean strikethrough, boolean obfuscated) {
        this.color = color;
        this.bold = bold;
        this.italic = italic;
        this.underlined = underlined;
        this.strikethrough = strikethrough;
        this.obfuscated = obfuscated;
    }

    public Style withColor(@Nullable TextColor color) {
        return new Style(color, bold, italic, underlined, strikethrough, obfuscated);
    }

    public Style withColor(ChatFormatting formatting) {
        return withColor(TextColor.fromRgb(formatting.getColor()));
    }

    public Style withBold(boolean on)          { return new Style(color, on, italic, underlined, strikethrough, obfuscated); }
    public Style withItalic(boolean on)        { return new Style(color, bold, on, underlined, strikethrough, obfuscated); }
    public Style withUnderlined(boolean on)    { return new Style(color, bold, italic, on, strikethrough, obfuscated); }
    public Style withStrikethrough(boolean on) { return new Style(color, bold, italic, underlined, on, obfuscated); }
    public Style withObfuscated(boolean on)    { return new Style(color, bold, italic, underlined, strikethrough, on); }

    @Nullable public TextColor getColor() { return color; }
    public boolean isBold() { return bold; }
    public boolean isItalic() { return italic; }
    public boolean isUnderlined() { return underlined; }
    public boolean isStrikethrough() { return strikethrough; }
    public boolean isObfuscated() { return obfuscated; }
}
