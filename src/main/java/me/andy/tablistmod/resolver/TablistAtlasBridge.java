package me.andy.tablistmod.resolver;

import java.lang.reflect.Method;

import me.andy.tablistmod.Tablistmod;

import net.minecraft.core.HolderLookup;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * Bridges to ChatMod's atlas classes via reflection for sprite and player head support.
 *
 * Targets {@code me.andy.chatmod.message.AtlasSpriteHelper} and
 * {@code me.andy.chatmod.manager.SpritesManager}.
 *
 * ChatMod is an optional runtime dependency. {@link #isAvailable()} returns false
 * when ChatMod is not installed, and all methods gracefully degrade to returning
 * empty components or plain text.
 *
 * <h3>SpritesManager.resolve()</h3>
 * When ChatMod's {@code SpritesManager} class is present and has a {@code resolve(String)}
 * method, TablistMod calls it before building a sprite component, so sprite aliases
 * are translated first. Otherwise the alias is passed through unchanged.
 */
public final class TablistAtlasBridge {

    private static final String ATLAS_CLASS   = "me.andy.chatmod.message.AtlasSpriteHelper";
    private static final String SPRITES_CLASS = "me.andy.chatmod.manager.SpritesManager";

    /**
     * checked is set before bridging, so the reflective lookup runs once. A failed bridge is never
     * retried.
     */
    private static boolean checked   = false;
    private static boolean available = false;

    // AtlasSpriteHelper methods
    private static Method mBuildSprite        = null;  // buildSpriteComponent(String, HolderLookup.Provider)
    private static Method mBuildFromItemStack = null;  // buildSpriteFromItemStack(ItemStack, HolderLookup.Provider)
    private static Method mBuildPlayerHead    = null;  // buildPlayerHeadComponent(String, boolean, HolderLookup.Provider)

    // SpritesManager (optional)
    private static Object spritesManagerInstance = null;  // from getInstance(), null if absent
    private static Method mResolve               = null;  // resolve(String)

    private TablistAtlasBridge() {}

    /**
     * available reflects only AtlasSpriteHelper; SpritesManager's presence does not affect it.
     */
    public static boolean isAvailable() {
        if (!checked) {
            checked = true;
            tryBridgeAtlasSpriteHelper();
            tryBridgeSpritesManager();
        }
        return available;
    }

    private static void tryBridgeAtlasSpriteHelper() {
        try {
            Class<?> cls = Class.forName(ATLAS_CLASS);
            // available is set only after all three lookups succeed. One missing method disables
            // every sprite helper.
            mBuildSprite        = cls.getMethod("buildSpriteComponent", String.class, HolderLookup.Provider.class);
            mBuildFromItemStack = cls.getMethod("buildSpriteFromItemStack", ItemStack.class, HolderLookup.Provider.class);
            mBuildPlayerHead    = cls.getMethod("buildPlayerHeadComponent", String.class, boolean.class, HolderLookup.Provider.class);
            available = true;
            Tablistmod.LOGGER.info("[TablistMod] ChatMod AtlasSpriteHelper found — full sprite support enabled.");
        } catch (ClassNotFoundException e) {
            Tablistmod.LOGGER.warn("[TablistMod] ChatMod not found — sprites will not render.");
        } catch (NoSuchMethodException e) {
            Tablistmod.LOGGER.error("[TablistMod] ChatMod AtlasSpriteHelper API mismatch: {}", e.getMessage());
        }
    }

    private static void tryBridgeSpritesManager() {
        try {
            Class<?> cls = Class.forName(SPRITES_CLASS);
            // getInstance() is optional; without it resolve(String) is invoked with a null receiver
            try {
                Method getInstance = cls.getMethod("getInstance");
                // Invoking with a null receiver works only if getInstance is static.
                spritesManagerInstance = getInstance.invoke(null);
            } catch (NoSuchMethodException ignore) {
            }
            // If getInstance is absent and resolve is an instance method, invoke fails later in
            // resolveAlias, and the alias is then passed through.
            mResolve = cls.getMethod("resolve", String.class);
            Tablistmod.LOGGER.info("[TablistMod] ChatMod SpritesManager.resolve() bridged — custom sprite aliases enabled.");
        } catch (ClassNotFoundException ignore) {
            // SpritesManager not present — aliases are passed through unchanged
        } catch (NoSuchMethodException e) {
            Tablistmod.LOGGER.warn("[TablistMod] SpritesManager found but resolve(String) missing: {}", e.getMessage());
        } catch (Exception e) {
            // Other failures, such as getInstance throwing, leave mResolve null, so aliases pass
            // through unchanged.
            Tablistmod.LOGGER.warn("[TablistMod] SpritesManager bridge failed: {}", e.getMessage());
        }
    }

    /**
     * Calls SpritesManager.resolve(alias) if present, returning the result.
     * Falls back to the alias unchanged if the bridge is unavailable or the call fails.
     */
    private static String resolveAlias(String alias) {
        // A null alias is returned as is without a reflective call.
        if (mResolve == null || alias == null) return alias;
        try {
            Object result = mResolve.invoke(spritesManagerInstance, alias);
            // A non-String or null result falls back to the original alias.
            return result instanceof String s ? s : alias;
        } catch (Exception e) {
            Tablistmod.LOGGER.debug("[TablistMod] SpritesManager.resolve('{}') failed: {}", alias, e.getMessage());
            return alias;
        }
    }

    // ── Rendering helpers ──────────────────────────────────────────────────────

    /**
     * Builds a sprite component from an atlas ID or a ChatMod sprite alias.
     * If SpritesManager is present, the alias is resolved first.
     * Returns empty when ChatMod is absent or the call fails.
     */
    public static MutableComponent buildSpriteComponent(String alias,
                                                        @Nullable HolderLookup.Provider reg) {
        if (!isAvailable()) return Component.empty();
        String resolved = resolveAlias(alias);
        try {
            // Static call with a null receiver. reg is passed through even when null.
            Object result = mBuildSprite.invoke(null, resolved, reg);
            if (result instanceof MutableComponent mc) return mc;
            // A plain Component is copied so that callers always receive a MutableComponent.
            if (result instanceof Component c)         return c.copy();
        } catch (Exception e) {
            Tablistmod.LOGGER.debug("[TablistMod] buildSpriteComponent('{}' → '{}') failed: {}", alias, resolved, e.getMessage());
        }
        // Failures and unexpected return types both yield an empty component, so callers never
        // receive null.
        return Component.empty();
    }

    /**
     * Builds a sprite component from an ItemStack.
     * Returns empty for null/empty stacks or when ChatMod is absent.
     */
    public static MutableComponent buildSpriteFromItemStack(@Nullable ItemStack stack,
                                                             @Nullable HolderLookup.Provider reg) {
        // Null and empty stacks are skipped before any reflective call.
        if (!isAvailable() || stack == null || stack.isEmpty()) return Component.empty();
        try {
            Object result = mBuildFromItemStack.invoke(null, stack, reg);
            if (result instanceof MutableComponent mc) return mc;
            if (result instanceof Component c)         return c.copy();
        } catch (Exception e) {
            Tablistmod.LOGGER.debug("[TablistMod] buildSpriteFromItemStack failed: {}", e.getMessage());
        }
        return Component.empty();
    }

    /**
     * Builds a player head sprite component. Returns plain text fallback when ChatMod is absent.
     */
    public static MutableComponent buildPlayerHeadComponent(@Nullable String playerName,
                                                             boolean withHat,
                                                             @Nullable HolderLookup.Provider reg) {
        // Unlike the sprite helpers, the fallback is the name as text ("?" when null), so the
        // entry stays readable.
        if (!isAvailable()) {
            return Component.literal(playerName != null ? playerName : "?");
        }
        try {
            // playerName may be null and is passed as is. withHat is autoboxed for invoke.
            Object result = mBuildPlayerHead.invoke(null, playerName, withHat, reg);
            if (result instanceof MutableComponent mc) return mc;
            if (result instanceof Component c)         return c.copy();
        } catch (Exception e) {
            Tablistmod.LOGGER.debug("[TablistMod] buildPlayerHeadComponent('{}') failed: {}", playerName, e.getMessage());
        }
        // The same text fallback applies after a failed call or an unexpected return type.
        return Component.literal(playerName != null ? playerName : "?");
    }
}
