// Stand-in for the Placeholder API's PlaceholderContext: whom or where placeholders are read for.
package eu.pb4.placeholders.api;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public record PlaceholderContext(ServerPlayer player, ServerLevel level) {

    public static PlaceholderContext of(ServerPlayer player) { return new PlaceholderContext(player, player.level()); }

    public static PlaceholderContext of(ServerLevel level) { return new PlaceholderContext(null, level); }

    public ParserContext asParserContext() { return new ParserContext(this); }
}
