// Stand-in for Minecraft's ItemStack: an item named by its id; items are not rebuilt.
package net.minecraft.world.item;

import net.minecraft.network.chat.Component;

public class ItemStack {

    public static final ItemStack EMPTY = new ItemStack("air");

    private final String item;

    public ItemStack(String item) {
        this.item = item;
    }

    public boolean isEmpty() { return this == EMPTY; }

    public Component getHoverName() { return Component.literal(item); }
}
