// Stand-in for the Placeholder API's Placeholders. No other mod registers placeholders here, so the
// parser gives the text back as it went in.
package eu.pb4.placeholders.api;

import eu.pb4.placeholders.api.parsers.NodeParser;

import net.minecraft.network.chat.Component;

public final class Placeholders {

    public static final NodeParser COMMON_PLACEHOLDER_PARSER = (text, context) -> Component.literal(text);

    private Placeholders() {}
}
