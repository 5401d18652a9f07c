// Stand-in for Minecraft's CommandBuildContext; the registries are not rebuilt.
package net.minecraft.commands;

public interface CommandBuildContext {
}
