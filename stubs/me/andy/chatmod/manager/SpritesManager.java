// Stand-in for the ChatMod mod's SpritesManager: sprite aliases held in memory, defined by the
// console line "alias NAME SPRITE".
package me.andy.chatmod.manager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class SpritesManager {

    private static final SpritesManager INSTANCE = new SpritesManager();

    private final Map<String, String> aliases = new ConcurrentHashMap<>();

    private SpritesManager() {}

    public static SpritesManager getInstance() { return INSTANCE; }

    public void define(String alias, String sprite) {
        aliases.put(alias, sprite);
    }

    /** The sprite an alias stands for; a name that is no alias comes back unchanged. */
    public String resolve(String name) {
        return aliases.getOrDefault(name, name);
    }
}
