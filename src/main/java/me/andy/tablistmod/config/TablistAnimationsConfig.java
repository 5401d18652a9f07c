package me.andy.tablistmod.config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import me.andy.tablistmod.Tablistmod;

/**
 * Parses {@code config/tablistmod/tablist_animations.yml}.
 *
 * Each animation block has a frame speed expressed in seconds per frame
 * (converted to server ticks, 20 ticks = 1 second, default 0.5) and an
 * ordered list of frames.
 *
 * Frame speed is configured per-animation, so different animations can
 * cycle at different rates without affecting each other.
 *
 * ── File format ──────────────────────────────────────────────────────────────
 *
 * animations:
 *   chroma_slow:
 *     seconds: 0.25         # time per frame
 *     frames:
 *       - "<color:#FF0000><bold>My Server</bold></color> <gold>◆</gold>"
 *       - "<color:#FF1100><bold>My Server</bold></color> <gold>◆</gold>"
 *       # ... rest of the rainbow
 *
 *   pulse_gold:
 *     seconds: 0.5          # slower pulse
 *     frames:
 *       - "<yellow>My Server</yellow>"
 *       - "<gold>My Server</gold>"
 *       - "<color:#FF8C00>My Server</color>"
 *       - "<gold>My Server</gold>"
 * ──────────────────────────────────────────────────────────────────────────────
 */
public class TablistAnimationsConfig {

    /** A named animation: a speed + an ordered list of MiniMessage frame strings. */
    public static class AnimationEntry {
        /** Animation key from the YAML. */
        public final String name;
        /** Speed in server ticks per frame (1 tick = 50 ms; 20 ticks = 1 second). */
        public final int frameServerTicks;
        /** Ordered frames as raw MiniMessage strings. */
        public final List<String> frames;
        /**
         * Built only by parse, which passes frameServerTicks >= 1 and a non-empty frame list.
         */
        AnimationEntry(String name, int frameServerTicks, List<String> frames) {
            this.name             = name;
            this.frameServerTicks = frameServerTicks;
            this.frames           = frames;
        }
    }

    /** name → AnimationEntry, in insertion order. */
    private final Map<String, AnimationEntry> animations = new LinkedHashMap<>();

    private TablistAnimationsConfig() {}

    // ── Public accessors ────────────────────────────────────────────────────

    public Map<String, AnimationEntry> getAnimations() {
        // A read-only view of the live map; the entries and their frame lists are shared, not
        // copied.
        return Collections.unmodifiableMap(animations);
    }

    // ── Animation resolution ────────────────────────────────────────────────

    /**
     * Returns the frame of the named animation that is active at {@code globalTick}.
     *
     * <p>The frame index is derived from the animation's own speed:
     * <pre>
     *   frameIndex = (globalTick / frameServerTicks) % totalFrames
     * </pre>
     *
     * <p>Returns {@code null} if the animation name is not found in the config.
     *
     * @param name       animation key from the YAML
     * @param globalTick tick counter
     * @return the active frame as a MiniMessage string, or {@code null} if not found
     */
    public String resolveFrame(String name, long globalTick) {
        AnimationEntry entry = animations.get(name);
        // An unknown name or an entry with no frames yields null, and callers must handle that.
        if (entry == null || entry.frames.isEmpty()) return null;

        // Example: 10 ticks per frame, 4 frames, tick 57 gives 57 / 10 = 5, then 5 % 4 = 1, so
        // frame 1. The max(1) guards a zero divisor. globalTick must be non-negative, or the index
        // turns negative and get() throws.
        int frameIdx = (int) ((globalTick / Math.max(1, entry.frameServerTicks)) % entry.frames.size());
        return entry.frames.get(frameIdx);
    }

    // ── Parser ───────────────────────────────────────────────────────────────

    @SuppressWarnings("unchecked")
    public static TablistAnimationsConfig parse(Map<String, Object> raw) {
        TablistAnimationsConfig cfg = new TablistAnimationsConfig();

        Object animObj = raw.get("animations");
        // A missing or non-map block gives an empty config instead of failing the load.
        if (!(animObj instanceof Map<?, ?> animMap)) {
            Tablistmod.LOGGER.warn("[TablistMod] tablist_animations.yml has no 'animations' block.");
            return cfg;
        }

        for (Map.Entry<?, ?> entry : animMap.entrySet()) {
            String name = entry.getKey().toString();
            // Entries whose value is not a map are dropped without a log line.
            if (!(entry.getValue() instanceof Map<?, ?> aMap)) continue;

            Map<String, Object> m = (Map<String, Object>) aMap;

            double secondsPerFrame = getDouble(m, "seconds", 0.5);
            // Seconds times 20, rounded. 0.25 gives 5 ticks and 0.125 gives 3 (2.5 rounds up).
            // 0.01, zero and negative values all clamp to 1.
            int    delayTicks      = Math.max(1, (int) Math.round(secondsPerFrame * 20));
            List<String> frames    = parseStringList(m.get("frames"));

            // Animations without frames are left out, so resolveFrame never sees an empty list
            // from parse.
            if (frames.isEmpty()) {
                Tablistmod.LOGGER.warn("[TablistMod] Animation '{}' has no frames — skipping.", name);
                continue;
            }

            // Keys are compared after toString, so a later key with the same text replaces an
            // earlier entry.
            cfg.animations.put(name, new AnimationEntry(name, delayTicks, frames));
            Tablistmod.LOGGER.debug("[TablistMod] Loaded animation '{}' ({} frames, {}t/frame).",
                    name, frames.size(), delayTicks);
        }

        return cfg;
    }

    // ── Helpers ──────────────────────────────────────────────────────────────

    private static List<String> parseStringList(Object obj) {
        // Null items are dropped and other items are stored via toString. A single plain string
        // becomes a one-frame animation.
        if (obj instanceof List<?> list) {
            List<String> result = new ArrayList<>();
            for (Object item : list) {
                if (item != null) result.add(item.toString());
            }
            return result;
        } else if (obj instanceof String s) {
            return List.of(s);
        }
        return new ArrayList<>();
    }

    private static double getDouble(Map<?, ?> m, String k, double def) {
        Object v = m.get(k);
        if (v instanceof Number n)      return n.doubleValue();
        // Numeric strings such as "0.5" are accepted. Any other text falls back to the default.
        if (v != null) try { return Double.parseDouble(v.toString()); } catch (NumberFormatException ignored) {}
        return def;
    }
}
