// Stand-in for the ChatMod mod's AtlasSpriteHelper. A sprite renderer is not rebuilt: each glyph is
// a plain text component that names it.
package me.andy.chatmod.message;

import net.minecraft.core.HolderLookup;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.item.ItemStack;

public final class AtlasSpriteHelper {

    private AtlasSpriteHelper() {}

    public static MutableComponent buildSpriteComponent(String sprite, HolderLookup.Provider registries) {
        return Component.literal("[sprite " + sprite + "]");
    }

    public static MutableComponent buildSpriteFromItemStack(ItemStack stack, HolderLookup.Provider registries) {
        return Component.literal("[item " + stack.getHoverName().getString() + "]");
    }

    public static MutableComponent buildPlayerHeadComponent(String playerName, boolean withHat,
                                                            HolderLookup.Provider registries) {
        return Component.literal("[head " + playerName + "]");
    }
}
