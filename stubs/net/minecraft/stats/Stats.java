// Stand-in for Minecraft's Stats: the custom stat type and the play time stat.
package net.minecraft.stats;

import net.minecraft.resources.Identifier;

public final class Stats {

    public static final StatType<Identifier> CUSTOM = new StatType<>();
    /** Ticks played. */
    public static final Identifier PLAY_TIME = Identifier.parse("play_time");

    private Stats() {}
}
