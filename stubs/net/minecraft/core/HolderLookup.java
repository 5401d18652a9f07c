// Stand-in for Minecraft's HolderLookup; the registries are not rebuilt.
package net.minecraft.core;

public interface HolderLookup {

    interface Provider {
    }
}
