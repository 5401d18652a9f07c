// Stand-in for Minecraft's ResourceKey: the identifier of a registered thing.
package net.minecraft.resources;

public record ResourceKey<T>(Identifier identifier) {
}
