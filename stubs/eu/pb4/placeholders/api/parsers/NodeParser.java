// Stand-in for the Placeholder API's NodeParser.
package eu.pb4.placeholders.api.parsers;

import eu.pb4.placeholders.api.ParserContext;

import net.minecraft.network.chat.Component;

@FunctionalInterface
public interface NodeParser {

    Component parseComponent(String text, ParserContext context);
}
