// Stand-in for Minecraft's Component: text with a style and siblings.
package net.minecraft.network.chat;

import java.util.List;

public interface Component {

    Style getStyle();

    List<Component> getSiblings();

    /** The plain text of this component and all its siblings, in order. */
    String getString();

    MutableComponent copy();

    static MutableComponent empty() { return new MutableComponent(""); }

    static MutableComponent literal(String text) { return new MutableComponent(text); }
}
