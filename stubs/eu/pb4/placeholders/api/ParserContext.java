// Stand-in for the Placeholder API's ParserContext.
package eu.pb4.placeholders.api;

public record ParserContext(PlaceholderContext placeholderContext) {
}
