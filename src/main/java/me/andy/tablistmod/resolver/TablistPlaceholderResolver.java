/*
 * Turns a tab-list template string into a styled chat component in three passes. First, its own
 * %...% placeholders are replaced as plain text: animation frames, then player, server and clock
 * values. Next, the result goes through the Placeholder API parser, if it is available, and is
 * flattened back to a string with getString. Last, that string is split at <#RRGGBB> tags: text
 * between two tags is drawn as a per-character gradient, and all other text goes to
 * TablistSpriteHelper.parseText with a style carried over from earlier segments. resolvePlain
 * stops after the first pass and returns the string with its & codes still literal.
 */
package me.andy.tablistmod.resolver;

import eu.pb4.placeholders.api.PlaceholderContext;
import eu.pb4.placeholders.api.Placeholders;

import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.andy.tablistmod.Tablistmod;
import me.andy.tablistmod.compat.EcoBalBridge;
import me.andy.tablistmod.config.TablistAnimationsConfig;
import me.andy.tablistmod.config.TablistMainConfig;
import me.andy.tablistmod.config.TablistPrefixesConfig;
import me.andy.tablistmod.permissions.TablistPermissions;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.stats.Stats;

import org.jetbrains.annotations.Nullable;

public final class TablistPlaceholderResolver {

    private static final DateTimeFormatter DATE_FMT    = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    private static final DateTimeFormatter TIME_FMT    = DateTimeFormatter.ofPattern("HH:mm:ss");
    /**
     * The trailing "z" prints a zone name, so %datetime% ends with the zone, unlike %date% and
     * %time%.
     */
    private static final DateTimeFormatter DATETIME_FMT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss z");

    /**
     * Only GRADIENT_TAG splits the text; HEX_COLOUR and LEGACY_CODE are used only to work out the
     * style left at the end of a plain segment.
     */
    private static final Pattern GRADIENT_TAG  = Pattern.compile("<#([0-9a-fA-F]{6})>");
    private static final Pattern HEX_COLOUR    = Pattern.compile("&#([0-9a-fA-F]{6})");
    private static final Pattern LEGACY_CODE   = Pattern.compile("&([0-9a-fk-orA-FK-OR])");
    /**
     * Names may use letters, digits, '_', '.' and '-', so %animation:wave.fast% captures
     * "wave.fast"; a name with spaces is left untouched.
     */
    private static final Pattern ANIMATION_PLACEHOLDER = Pattern.compile("%animation:([a-zA-Z0-9_.-]+)%");

    private TablistPlaceholderResolver() {}

    public static MutableComponent resolve(String text, @Nullable ServerPlayer player,
                                            @Nullable MinecraftServer server, TablistMainConfig mainConfig) {
        // Passes no prefixes, no animations and tick 0, so %custom_rank% becomes empty and
        // %animation:...% tokens stay in the output as written.
        return resolve(text, player, server, mainConfig, null, null, 0L);
    }

    public static MutableComponent resolve(
            String text,
            @Nullable ServerPlayer player,
            @Nullable MinecraftServer server,
            TablistMainConfig mainConfig,
            @Nullable TablistPrefixesConfig prefixesConfig,
            @Nullable TablistAnimationsConfig animationsConfig,
            long globalTick
    ) {
        // Returns before the config is read, so an empty template costs nothing.
        if (text == null || text.isEmpty()) return Component.empty();

        // The zone is looked up once and shared by every date and time placeholder in this call.
        ZoneId zone = mainConfig.resolvedZone();

        // Step 1: Resolve our own placeholders first.
        String resolved = resolvePlaceholders(text, player, server, mainConfig, prefixesConfig, animationsConfig, globalTick, zone);

        // Step 2: Pass through PlaceholderAPI (skipped if the library is missing or fails).
        MutableComponent papiComponent = runPlaceholderApi(resolved, player, server);
        // getString keeps only the text of the parser's result, so any styling it produced is
        // lost; & codes and <#...> tags survive as text for buildComponent to interpret.
        String papiStr = papiComponent != null ? componentToPlainString(papiComponent) : resolved;

        return buildComponent(papiStr, player, server, mainConfig);
    }

    public static String resolvePlain(String text, @Nullable ServerPlayer player,
                                       @Nullable MinecraftServer server, TablistMainConfig mainConfig) {
        ZoneId zone = mainConfig.resolvedZone();
        return resolvePlaceholders(text, player, server, mainConfig, null, null, 0L, zone);
    }

    private static String resolvePlaceholders(
            String text,
            @Nullable ServerPlayer player,
            @Nullable MinecraftServer server,
            TablistMainConfig mainConfig,
            @Nullable TablistPrefixesConfig prefixesConfig,
            @Nullable TablistAnimationsConfig animationsConfig,
            long globalTick,
            ZoneId zone
    ) {
        if (text == null) return "";
        String s = text;

        // Animations are expanded first, so a frame that contains %player% or similar is filled in
        // by the replacements below. A frame that resolves to null becomes empty.
        if (animationsConfig != null && s.contains("%animation:")) {
            Matcher am = ANIMATION_PLACEHOLDER.matcher(s);
            StringBuffer sb = new StringBuffer();
            while (am.find()) {
                String animName = am.group(1);
                String frame = animationsConfig.resolveFrame(animName, globalTick);
                // quoteReplacement keeps a '$' or '\' inside a frame literal instead of being read
                // as a group reference.
                am.appendReplacement(sb, Matcher.quoteReplacement(frame != null ? frame : ""));
            }
            am.appendTail(sb);
            s = sb.toString();
        }

        if (player != null) {
            s = s.replace("%player%",     player.getName().getString());
            s = s.replace("%player_uuid%", player.getUUID().toString());
            s = s.replace("%ping%",       String.valueOf(player.connection.latency()));
            s = s.replace("%player_world%", player.level().dimension().identifier().toString());
            // String.format uses the default locale, so 12.345 may print as "12.3" or "12,3".
            s = s.replace("%player_x%",   String.format("%.1f", player.getX()));
            s = s.replace("%player_y%",   String.format("%.1f", player.getY()));
            s = s.replace("%player_z%",   String.format("%.1f", player.getZ()));
            s = s.replace("%displayname%", player.getDisplayName().getString());

            if (prefixesConfig != null) {
                String rankFormat = resolveActivePrefix(player, prefixesConfig);
                s = s.replace("%custom_rank%", rankFormat);
            } else {
                s = s.replace("%custom_rank%", "");
            }

            String dimId      = player.level().dimension().identifier().toString();
            // "minecraft:the_nether" gives the short id "the_nether". Display names are looked up
            // by the full id, then the short id, and finally fall back to the full id. Sprites use
            // the same lookups but fall back to an empty string.
            String dimShort   = dimId.contains(":") ? dimId.substring(dimId.lastIndexOf(':') + 1) : dimId;
            String dimDisplay = mainConfig.dimensionDisplayNames.containsKey(dimId)
                    ? mainConfig.dimensionDisplayNames.get(dimId)
                    : mainConfig.dimensionDisplayNames.getOrDefault(dimShort, dimId);
            String dimSprite  = mainConfig.dimensionSprites.containsKey(dimId) ? mainConfig.dimensionSprites.get(dimId) : mainConfig.dimensionSprites.getOrDefault(dimShort, "");
            s = s.replace("%dimension_id%", dimId);
            s = s.replace("%dimension%",    dimDisplay);
            s = s.replace("%dimension_sprite%", dimSprite);

            // Play time is stored in ticks; 50 ms per tick
            long playMs = player.getStats().getValue(Stats.CUSTOM.get(Stats.PLAY_TIME)) * 50L;
            // formatDuration turns 0 into "0s"; 72000 ticks gives 3,600,000 ms, which prints as
            // "1h".
            s = s.replace("%playtime%", formatDuration(Math.abs(playMs)));

            // No join date is looked up, so this placeholder always reads "N/A".
            s = s.replace("%player_first_joined%", "N/A"); 

            // With the bridge disabled, %balance% still gets a fixed value, so the raw token is
            // never shown.
            if (mainConfig.ecoBalEnabled) {
                String balStr = EcoBalBridge.getBalanceString(player, mainConfig.ecoBalDecimalPlaces, mainConfig.currencySymbol);
                s = s.replace("%balance%", balStr);
            } else {
                s = s.replace("%balance%", "N/A");
            }
        } else {
            // Without a player, every player token gets a fixed fallback and %player% reads
            // "Server". This keeps server-level templates free of raw tokens.
            s = s.replace("%player%",           "Server");
            s = s.replace("%player_uuid%",      "N/A");
            s = s.replace("%ping%",             "N/A");
            s = s.replace("%player_world%",     "N/A");
            s = s.replace("%player_x%",         "N/A");
            s = s.replace("%player_y%",         "N/A");
            s = s.replace("%player_z%",         "N/A");
            s = s.replace("%displayname%",      "N/A");
            s = s.replace("%custom_rank%",      "");
            s = s.replace("%dimension_id%",     "N/A");
            s = s.replace("%dimension%",        "N/A");
            s = s.replace("%dimension_sprite%", "");
            s = s.replace("%balance%",          "N/A");
            s = s.replace("%playtime%",         "N/A");
            s = s.replace("%player_first_joined%", "N/A");
        }

        if (server != null) {
            s = s.replace("%online_players%", String.valueOf(server.getPlayerCount()));
            s = s.replace("%max_players%",    String.valueOf(server.getMaxPlayers()));
            s = s.replace("%server_name%",    server.getMotd());
        } else {
            s = s.replace("%online_players%", "N/A");
            s = s.replace("%max_players%",    "N/A");
            s = s.replace("%server_name%",    "N/A");
        }

        // The clock is read once, so %date%, %time% and %datetime% in the same string always
        // agree.
        ZonedDateTime now = ZonedDateTime.now(zone);
        s = s.replace("%date%",     now.format(DATE_FMT));
        s = s.replace("%time%",     now.format(TIME_FMT));
        s = s.replace("%datetime%", now.format(DATETIME_FMT));
        // The short zone name uses the JVM default locale, not a configured one.
        s = s.replace("%timezone%", zone.getDisplayName(TextStyle.SHORT, Locale.getDefault()));

        return s;
    }

    /**
     * Returns the format of the first entry in the config's priority order that either needs no
     * permission node or whose node the player holds. If no entry qualifies, or the list is empty,
     * it returns an empty string.
     */
    private static String resolveActivePrefix(ServerPlayer player, TablistPrefixesConfig prefixesConfig) {
        for (TablistPrefixesConfig.PrefixEntry entry : prefixesConfig.getPrefixesSortedByPriority()) {
            boolean permitted = !entry.useNode || TablistPermissions.has(player, entry.permissionNode);
            if (permitted) return entry.format;
        }
        return "";
    }

    @Nullable
    private static MutableComponent runPlaceholderApi(String text, @Nullable ServerPlayer player,
                                                       @Nullable MinecraftServer server) {
        // NoClassDefFoundError is caught together with exceptions, so a missing Placeholder API
        // library gives null instead of crashing. Without a player, the context comes from the
        // overworld of the given server or the global instance, and the method gives null when
        // neither exists.
        try {
            PlaceholderContext ctx;
            if (player != null) {
                ctx = PlaceholderContext.of(player);
            } else {
                MinecraftServer srv = (server != null) ? server : Tablistmod.getServerInstance();
                if (srv == null) return null;
                ctx = PlaceholderContext.of(srv.overworld());
            }
            Component parsed = Placeholders.COMMON_PLACEHOLDER_PARSER.parseComponent(text, ctx.asParserContext());
            // A result that isn't mutable is copied, so the caller always gets something it can
            // append to.
            if (parsed instanceof MutableComponent mc) return mc;
            return parsed != null ? parsed.copy() : null;
        } catch (NoClassDefFoundError | Exception ignored) {
            return null;
        }
    }

    private static MutableComponent buildComponent(String text, @Nullable ServerPlayer player,
                                                    @Nullable MinecraftServer server,
                                                    TablistMainConfig mainConfig) {
        // currentStyle is updated only after plain segments. A gradient inherits bold or italic
        // from earlier text, but its own colours never carry forward.
        MutableComponent root = Component.empty();
        List<Segment> segments = tokenizeGradients(text);
        Style currentStyle = Style.EMPTY;

        for (Segment seg : segments) {
            if (seg.isGradient) {
                root.append(buildGradient(seg.text, seg.startColor, seg.endColor, currentStyle));
            } else {
                root.append(parseFormattedSegment(seg.text, player, server, mainConfig, currentStyle));
                currentStyle = extractTrailingStyle(seg.text, currentStyle);
            }
        }
        return root;
    }

    /**
     * Holds either plain text, or gradient text with start and end colours as packed 0xRRGGBB
     * ints.
     */
    private static class Segment {
        boolean isGradient;
        String  text;
        int     startColor, endColor;
        Segment(String t)                                       { this.text = t; }
        Segment(String t, int from, int to)                     { this.isGradient = true; this.text = t; this.startColor = from; this.endColor = to; }
    }

    /**
     * "A<#FF0000>Hi<#0000FF>rest" yields plain "A", a gradient "Hi" from FF0000 to 0000FF, and
     * plain "rest". Text after the last tag is always plain, so a single tag only starts a
     * gradient and colours nothing by itself.
     */
    private static List<Segment> tokenizeGradients(String text) {
        List<Segment> out = new ArrayList<>();
        if (text == null || text.isEmpty()) return out;

        Matcher m = GRADIENT_TAG.matcher(text);
        int pos = 0;
        int startColor = -1;

        while (m.find()) {
            int tagColor = parseHex(m.group(1));
            String before = text.substring(pos, m.start());

            // The first tag only opens a gradient. Each later tag closes the current one and opens
            // the next, using its colour for both.
            if (startColor == -1) {
                if (!before.isEmpty()) out.add(new Segment(before));
                startColor = tagColor;
            } else {
                out.add(new Segment(before, startColor, tagColor));
                startColor = tagColor;
            }
            pos = m.end();
        }

        if (pos < text.length()) {
            String remainder = text.substring(pos);
            if (!remainder.isEmpty()) out.add(new Segment(remainder));
        }

        return out;
    }

    /**
     * Colour codes are stripped first so they aren't drawn as coloured characters; formatting
     * codes inside gradient text are dropped as well. For "abc" from 0xFF0000 to 0x0000FF, t is 0,
     * 0.5 and 1, giving red, (127,0,127) and blue.
     */
    private static MutableComponent buildGradient(String text, int startColor, int endColor, Style baseStyle) {
        MutableComponent result = Component.empty();
        String stripped = stripColourCodes(text);
        if (stripped.isEmpty()) return result;

        int len = stripped.length();
        for (int i = 0; i < len; i++) {
            // A single character takes the start colour, which also avoids dividing by zero.
            float t = (len == 1) ? 0f : (float) i / (len - 1);
            int rgb = interpolateColor(startColor, endColor, t);
            Style s = baseStyle.withColor(TextColor.fromRgb(rgb));
            result.append(Component.literal(String.valueOf(stripped.charAt(i))).withStyle(s));
        }
        return result;
    }

    private static int interpolateColor(int from, int to, float t) {
        // The (int) cast truncates, so 127.5 becomes 127. Since t stays within 0..1, each channel
        // stays within 0..255.
        int r = (int) (((from >> 16) & 0xFF) * (1 - t) + ((to >> 16) & 0xFF) * t);
        int g = (int) (((from >>  8) & 0xFF) * (1 - t) + ((to >>  8) & 0xFF) * t);
        int b = (int) (( from        & 0xFF) * (1 - t) + ( to        & 0xFF) * t);
        return (r << 16) | (g << 8) | b;
    }

    private static int parseHex(String hex) {
        // The callers' regexes only pass six hex digits, so the white fallback guards only against
        // unexpected input.
        try { return (int) Long.parseLong(hex, 16); }
        catch (NumberFormatException e) { return 0xFFFFFF; }
    }

    private static MutableComponent parseFormattedSegment(String text, @Nullable ServerPlayer player,
                                                           @Nullable MinecraftServer server,
                                                           TablistMainConfig mainConfig, Style inheritedStyle) {
        if (text == null || text.isEmpty()) return Component.empty();
        return TablistSpriteHelper.parseText(text, player, server, inheritedStyle);
    }

    private static Style extractTrailingStyle(String text, Style current) {
        Style style = current;
        Matcher hex = HEX_COLOUR.matcher(text);
        while (hex.find()) style = Style.EMPTY.withColor(TextColor.fromRgb(parseHex(hex.group(1))));
        Matcher leg = LEGACY_CODE.matcher(text);
        while (leg.find()) {
            char c = leg.group(1).toLowerCase().charAt(0);
            ChatFormatting fmt = ChatFormatting.getByCode(c);
            if (fmt == null) continue;
            // A colour code clears bold and the other formats, just as parseText does, so the next
            // segment starts from the same state.
            if (fmt == ChatFormatting.RESET) style = Style.EMPTY;
            else if (fmt.isColor()) style = Style.EMPTY.withColor(fmt);
            else style = applyFormatting(style, fmt);
        }
        return style;
    }

    private static Style applyFormatting(Style s, ChatFormatting f) {
        return switch (f) {
            case BOLD          -> s.withBold(true);
            case ITALIC        -> s.withItalic(true);
            case UNDERLINE     -> s.withUnderlined(true);
            case STRIKETHROUGH -> s.withStrikethrough(true);
            case OBFUSCATED    -> s.withObfuscated(true);
            default            -> s;
        };
    }

    private static String stripColourCodes(String text) {
        String s = text;
        // Gradient tags are removed too, along with both kinds of colour code.
        s = s.replaceAll("<#[0-9a-fA-F]{6}>", "");
        s = s.replaceAll("&#[0-9a-fA-F]{6}",   "");
        s = s.replaceAll("&[0-9a-fk-orA-FK-OR]", "");
        return s;
    }

    private static String componentToPlainString(Component c) {
        return c.getString();
    }

    public static String formatDuration(long millis) {
        // Zero or negative input prints "0s", so the subtraction chain below only sees positive
        // values.
        if (millis <= 0) return "0s";
        // Each unit is taken off before the next is computed: 90,061,000 ms gives 1d, 1h, 1m and
        // 1s.
        long d = TimeUnit.MILLISECONDS.toDays(millis);
        millis -= TimeUnit.DAYS.toMillis(d);
        long h = TimeUnit.MILLISECONDS.toHours(millis);
        millis -= TimeUnit.HOURS.toMillis(h);
        long min = TimeUnit.MILLISECONDS.toMinutes(millis);
        millis -= TimeUnit.MINUTES.toMillis(min);
        long sec = TimeUnit.MILLISECONDS.toSeconds(millis);
        
        StringBuilder sb = new StringBuilder();
        if (d > 0) sb.append(d).append("d ");
        if (h > 0) sb.append(h).append("h ");
        if (min > 0) sb.append(min).append("m ");
        // Zero units are skipped, but seconds print when nothing else did, so 500 ms gives "0s".
        // trim removes the trailing space after a last unit such as "1h ".
        if (sec > 0 || sb.isEmpty()) sb.append(sec).append("s");
        
        return sb.toString().trim();
    }
}
