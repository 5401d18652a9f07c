package me.andy.tablistmod.config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import me.andy.tablistmod.Tablistmod;

import org.jetbrains.annotations.Nullable;

/**
 * Parsed representation of tablist_formats.yml.
 *
 * All values are set once at parse time and read-only thereafter.
 *
 * <ul>
 *   <li>Formats are stored in a {@link LinkedHashMap} preserving YAML insertion order.</li>
 *   <li>Priority is a plain integer; higher number sorts first in the priority lists.</li>
 *   <li>A format may carry a {@code frames:} block (integer-keyed map or list) and/or
 *       static {@code header:} / {@code footer:} lists. When {@code per_line_seconds} is
 *       present, {@code header_lines} is read instead of {@code frames}.</li>
 * </ul>
 *
 * <h3>Animated format YAML block</h3>
 * <pre>{@code
 * animated: true
 * seconds: 0.25         # float — converted to server ticks at parse time (×20, min 1)
 * frames:
 *   1:
 *     header:
 *       - "<gradient:#ff4466:#ff8844>Frame 1</gradient>"
 *     footer:
 *       - "+ example.example"
 *   2:
 *     header: ...
 *     footer: ...
 * }</pre>
 *
 * <h3>Static format YAML block</h3>
 * <pre>{@code
 * animated: false
 * header:
 *   - "<gradient:#8800ff:#ff00cc>example.example</gradient>"
 * footer:
 * }</pre>
 */
public class TablistFormatsConfig {

    // ── Per-dimension override ────────────────────────────────────────────────────

    /**
     * Per-dimension header/footer override. Frames are only read when the
     * dimension block itself is {@code animated}.
     */
    public static class DimensionOverride {
        public final boolean animated;
        /** Derived from the dimension block's own {@code seconds:} key (×20, min 1). */
        public final int frameServerTicks;
        public final List<String> header;
        public final List<String> footer;
        public final List<Frame>  frames;

        DimensionOverride(boolean animated, int frameServerTicks, List<String> header, List<String> footer,
                          List<Frame> frames) {
            this.animated         = animated;
            this.frameServerTicks = frameServerTicks;
            this.header           = header;
            this.footer           = footer;
            this.frames           = frames;
        }
    }

    // ── Inner classes ─────────────────────────────────────────────────────────────

    /**
     * A single animation frame. Frames only carry header/footer; a {@code null}
     * list means the frame did not define that part.
     */
    public record Frame(List<String> header, List<String> footer) {}

    /** Per-line mode: the frame variants for one header line. */
    public record HeaderLine(List<String> frames) {}

    /** A text entry placed at a column/row position. */
    public record SlotLine(int column, int row, String text) {}

    /** One parsed format entry. */
    public static class TablistFormat {
        public final String name;
        public final int    priority;
        /**
         * Permission node required to receive this format.
         * {@code null} or blank = catch-all default.
         */
        @Nullable public final String permissionNode;
        public final boolean  animated;
        /**
         * Global animation speed: how many server ticks between frame advances.
         * Derived from the YAML {@code seconds:} key (a float) at parse time:
         * <pre>ticks = max(1, round(seconds × 20))</pre>
         * Defaults to 40 ticks (2s equivalent) when not specified.
         */
        public final int frameServerTicks;
        public final List<Frame>            frames;
        public final boolean                perLineMode;
        public final List<HeaderLine>       headerLines;
        public final List<Integer>          perLineServerTicks;
        public final List<String>           header;
        public final List<String>           footer;
        public final int                    forcePlayerRows;
        public final List<SlotLine>         slotLines;
        public final Map<String, DimensionOverride> dimensions;

        TablistFormat(String name, int priority, @Nullable String permissionNode, boolean animated,
                      int frameServerTicks, List<Frame> frames,
                      boolean perLineMode, List<HeaderLine> headerLines, List<Integer> perLineServerTicks,
                      List<String> header, List<String> footer, int forcePlayerRows, List<SlotLine> slotLines,
                      Map<String, DimensionOverride> dimensions) {
            this.name               = name;
            this.priority           = priority;
            this.permissionNode     = permissionNode;
            this.animated           = animated;
            this.frameServerTicks   = frameServerTicks;
            this.frames             = frames;
            this.perLineMode        = perLineMode;
            this.headerLines        = headerLines;
            this.perLineServerTicks = perLineServerTicks;
            this.header             = header;
            this.footer             = footer;
            this.forcePlayerRows    = forcePlayerRows;
            this.slotLines          = slotLines;
            this.dimensions         = dimensions;
        }

        /** Returns {@code true} if this format is permission-gated (not a catch-all). */
        public boolean requiresPermission() {
            return permissionNode != null && !permissionNode.isBlank();
        }

        /**
         * Get the global header lines for the given frame index.
         * Without frames: returns {@code this.header}.
         * With frames: resolves the frame header at {@code index % frames.size()}
         * with fallback to frames[0] if that frame has no header.
         */
        public List<String> getFrameHeader(int index) {
            if (frames.isEmpty()) {
                // With no frames, the static header: list is used. A null here still becomes an
                // empty list.
                return this.header != null ? this.header : List.of();
            }
            // Expects a non-negative index: Java's % keeps the sign, so -1 would reach
            // frames.get(-1) and throw. Example with 3 frames: index 7 gives 7 % 3 = 1, the second
            // frame.
            Frame f = frames.get(index % frames.size());
            // An empty header list counts as undefined, the same as null. Example with frames
            // [A(header=[x]), B(header=null)]: index 3 gives 3 % 2 = 1, which is B, so A's [x] is
            // returned.
            if (f.header() != null && !f.header().isEmpty()) return f.header();
            // Fallback to frames[0] if this frame has no header
            Frame canonical = frames.get(0);
            // Never returns null. If frames[0] also lacks a header, the result is an empty list.
            return canonical.header() != null ? canonical.header() : List.of();
        }

        /**
         * Get the global footer lines for the given frame index.
         * Without frames: returns {@code this.footer}.
         * With frames: resolves the frame footer at {@code index % frames.size()}
         * with fallback to frames[0] if that frame has no footer.
         */
        public List<String> getFrameFooter(int index) {
            if (frames.isEmpty()) {
                return this.footer != null ? this.footer : List.of();
            }
            Frame f = frames.get(index % frames.size());
            // Same rule as the header: a null or empty footer on the chosen frame falls back to
            // frames[0].
            if (f.footer() != null && !f.footer().isEmpty()) return f.footer();
            // Fallback to frames[0] if this frame has no footer
            Frame canonical = frames.get(0);
            return canonical.footer() != null ? canonical.footer() : List.of();
        }
    }

    // ── Instance fields ───────────────────────────────────────────────────────────

    /** All formats, keyed by name, in insertion order. */
    private final Map<String, TablistFormat> formats = new LinkedHashMap<>();

    private TablistFormatsConfig() { }

    // ── Factory ───────────────────────────────────────────────────────────────────

    @SuppressWarnings("unchecked")
    public static TablistFormatsConfig parse(Map<String, Object> raw) {
        TablistFormatsConfig cfg = new TablistFormatsConfig();

        Object formatsObj = raw.get("formats");
        if (!(formatsObj instanceof Map<?, ?> formatsMap)) {
            Tablistmod.LOGGER.warn("[TablistMod] tablist_formats.yml has no 'formats' block.");
            return cfg;
        }

        for (Map.Entry<?, ?> entry : formatsMap.entrySet()) {
            String name = entry.getKey().toString();
            if (!(entry.getValue() instanceof Map<?, ?> fMap)) continue;
            Map<String, Object> f = (Map<String, Object>) fMap;

            int     priority      = YamlConfigHelper.getInt(f,     "priority", 0);
            boolean animated      = YamlConfigHelper.getBoolean(f, "animated", false);
            double  frameSeconds  = getDouble(f, "seconds", 2.0);
            // Round to the nearest tick, then clamp to at least one. Examples: 0.25s gives 5
            // ticks, the default 2.0s gives 40, and 0.01s rounds to 0 and is clamped to 1.
            // Negative values also clamp to 1.
            int     frameServerTicks = Math.max(1, (int) Math.round(frameSeconds * 20.0));    // convert seconds → ×20
            // YAML missing or blank = no permission required (catch-all)
            String  rawNode       = YamlConfigHelper.getString(f, "permission_node", "").trim();
            // A blank node is stored as null, so requiresPermission() reports this format as a
            // catch-all.
            String  permissionNode = rawNode.isEmpty() ? null : rawNode;

            // Per-line mode — activates whenever the format declares a non-empty
            // `per_line_seconds` list.
            List<Integer>   perLineServerTicks = parseSecondsList(f.get("per_line_seconds"));
            // Any non-empty list turns per-line mode on, even one whose entries all parsed to 0
            // ticks.
            boolean         perLineMode        = !perLineServerTicks.isEmpty();

            List<HeaderLine> headerLines = new ArrayList<>();
            Object hlObj = f.get("header_lines");
            // header_lines is read only in per-line mode. Entries that are not maps are skipped. A
            // single string under an entry's frames: becomes one frame.
            if (perLineMode && hlObj instanceof List<?> hlList) {
                for (Object hlEntry : hlList) {
                    if (!(hlEntry instanceof Map<?, ?> hlMap)) continue;
                    Object framesObj = hlMap.get("frames");
                    headerLines.add(new HeaderLine(parseStringList(framesObj)));
                }
            }

            List<Frame> frames = new ArrayList<>();
            Object framesObj = f.get("frames");
            // frames: is ignored entirely in per-line mode, so such a format ends up with an empty
            // frame list.
            if (!perLineMode && framesObj instanceof Map<?, ?> framesMapRaw) {
                // Accept integer keys (1, 2, 3, …).
                // Sort by integer value so frame order is always numeric, not alphabetic.
                TreeMap<Integer, Map<String, Object>> orderedFrames = new TreeMap<>();
                // Keys go through a TreeMap, so 1, 2, 10 stay numeric rather than sorting as 1,
                // 10, 2. Two keys that parse to the same number (1 and "01") collapse, and the
                // later entry wins.
                for (Map.Entry<?, ?> fe : framesMapRaw.entrySet()) {
                    try {
                        int frameNum = Integer.parseInt(fe.getKey().toString().trim());
                        // A frame whose value is not a map is dropped without a warning. Only
                        // non-integer keys are logged.
                        if (fe.getValue() instanceof Map<?, ?> fm) {
                            orderedFrames.put(frameNum, (Map<String, Object>) fm);
                        }
                    } catch (NumberFormatException e) {
                        Tablistmod.LOGGER.warn("[TablistMod] Format '{}': non-integer frame key '{}' — skipping.",
                                name, fe.getKey());
                    }
                }
                for (Map.Entry<Integer, Map<String, Object>> fe : orderedFrames.entrySet()) {
                    Map<String, Object> fm = fe.getValue();
                    // An absent header key stays null so the getter falls back to frames[0]. A
                    // present key always becomes a list, possibly empty.
                    List<String> fHeader = fm.get("header") != null ? parseStringList(fm.get("header")) : null;
                    List<String> fFooter = fm.get("footer") != null ? parseStringList(fm.get("footer")) : null;
                    frames.add(new Frame(fHeader, fFooter));
                }
            } else if (!perLineMode && framesObj instanceof List<?> frameList) {
                // Accept sequential list form.
                for (Object frameEntry : frameList) {
                    // In the list form, frame order is the YAML list order. Entries that are not
                    // maps are skipped, so later frames shift down.
                    if (!(frameEntry instanceof Map<?, ?> frameMap)) continue;
                    List<String> fHeader = frameMap.get("header") != null ? parseStringList(frameMap.get("header")) : null;
                    List<String> fFooter = frameMap.get("footer") != null ? parseStringList(frameMap.get("footer")) : null;
                    frames.add(new Frame(fHeader, fFooter));
                }
            }

            // The static header and footer are read whatever animated or frames say. The getters
            // use them only when the frame list is empty.
            List<String>   header          = parseStringList(f.get("header"));
            List<String>   footer          = parseStringList(f.get("footer"));
            int            forcePlayerRows = YamlConfigHelper.getInt(f, "force_player_rows", 0);
            List<SlotLine> slotLines       = new ArrayList<>();
            Object slObj = f.get("slot_lines");
            if (slObj instanceof List<?> slList) {
                for (Object slEntry : slList) {
                    if (!(slEntry instanceof Map<?, ?> slMap)) continue;
                    // This local getInt accepts only Number, so a quoted "3" yields the default 0.
                    int    col = getInt(slMap, "column", 0);
                    int    row = getInt(slMap, "row",    0);
                    String t   = getString(slMap, "text", "");
                    slotLines.add(new SlotLine(col, row, t));
                }
            }

            // Per-dimension overrides — each dimension block has its own `animated`
            // and `seconds`; frames are only read when the dimension block is animated.
            Map<String, DimensionOverride> dimOverrides = new LinkedHashMap<>();
            Object dimsObj = f.get("dimensions");
            if (dimsObj instanceof Map<?, ?> dimsMap) {
                for (Map.Entry<?, ?> de : dimsMap.entrySet()) {
                    String dimKey = de.getKey().toString();
                    if (!(de.getValue() instanceof Map<?, ?> dMap)) continue;
                    Map<String, Object> d = (Map<String, Object>) dMap;
                    boolean dAnimated    = YamlConfigHelper.getBoolean(d, "animated", false);
                    double  dFrameSecs   = getDouble(d, "seconds", 2.0);
                    // Same conversion as the global seconds: key. Each dimension defaults to 2.0s
                    // (40 ticks) on its own, not to the format's value.
                    int     dServerTicks = Math.max(1, (int) Math.round(dFrameSecs * 20.0));
                    List<String> dHeader = parseStringList(d.get("header"));
                    List<String> dFooter = parseStringList(d.get("footer"));
                    List<Frame>  dFrames = new ArrayList<>();
                    Object dfObj = d.get("frames");
                    // A dimension block that is not animated keeps an empty frame list even if it
                    // has frames:.
                    if (dAnimated) {
                        // Accept integer-keyed map (numeric sort) or list.
                        if (dfObj instanceof Map<?, ?> dfMapRaw) {
                            TreeMap<Integer, Map<String, Object>> orderedDFrames = new TreeMap<>();
                            for (Map.Entry<?, ?> dfe : dfMapRaw.entrySet()) {
                                try {
                                    int frameNum = Integer.parseInt(dfe.getKey().toString().trim());
                                    if (dfe.getValue() instanceof Map<?, ?> dfm)
                                        orderedDFrames.put(frameNum, (Map<String, Object>) dfm);
                                } catch (NumberFormatException ignored) {}
                            }
                            for (Map<String, Object> dfm : orderedDFrames.values()) {
                                List<String> dfHeader = dfm.get("header") != null ? parseStringList(dfm.get("header")) : null;
                                List<String> dfFooter = dfm.get("footer") != null ? parseStringList(dfm.get("footer")) : null;
                                dFrames.add(new Frame(dfHeader, dfFooter));
                            }
                        } else if (dfObj instanceof List<?> dfList) {
                            for (Object dfEntry : dfList) {
                                if (!(dfEntry instanceof Map<?, ?> dfMap)) continue;
                                List<String> dfHeader = dfMap.get("header") != null ? parseStringList(dfMap.get("header")) : null;
                                List<String> dfFooter = dfMap.get("footer") != null ? parseStringList(dfMap.get("footer")) : null;
                                dFrames.add(new Frame(dfHeader, dfFooter));
                            }
                        }
                    }
                    dimOverrides.put(dimKey, new DimensionOverride(dAnimated, dServerTicks, dHeader, dFooter, dFrames));
                }
            }

            // Formats are keyed by their YAML name. A non-map value was already skipped above, so
            // that name is absent.
            cfg.formats.put(name, new TablistFormat(name, priority, permissionNode, animated, frameServerTicks, frames,
                    perLineMode, headerLines, perLineServerTicks,
                    header, footer, forcePlayerRows, slotLines, dimOverrides));

            Tablistmod.LOGGER.debug("[TablistMod] Loaded format '{}' priority={} permission={} frames={} frameSeconds={}s ({}t)",
                    name, priority, permissionNode != null ? permissionNode : "(none — catch-all)", frames.size(), frameSeconds, frameServerTicks);
        }

        return cfg;
    }

    // ── Public API ────────────────────────────────────────────────────────────────

    /** Permissioned formats sorted by priority (highest first). */
    public List<TablistFormat> getPermissionedFormatsSortedByPriority() {
        List<TablistFormat> sorted = new ArrayList<>();
        for (TablistFormat fmt : formats.values()) {
            if (fmt.requiresPermission()) sorted.add(fmt);
        }
        // List.sort is stable, so formats with equal priority keep their YAML order.
        sorted.sort((a, b) -> Integer.compare(b.priority, a.priority));
        return sorted;
    }

    /** All formats sorted by priority (highest first). */
    public List<TablistFormat> getFormatsSortedByPriority() {
        List<TablistFormat> sorted = new ArrayList<>(formats.values());
        sorted.sort((a, b) -> Integer.compare(b.priority, a.priority));
        return sorted;
    }

    /**
     * Return the catch-all default format: the format named "default" if it is a catch-all,
     * otherwise the lowest-priority catch-all, otherwise the lowest-priority format overall.
     * Returns {@code null} only if {@code formats} is empty.
     */
    public TablistFormat getDefaultFormat() {
        // Prefer a format explicitly named "default" if it is a catch-all
        TablistFormat named = formats.get("default");
        // A format named "default" is used only if it has no permission node. Otherwise selection
        // falls through to priority.
        if (named != null && !named.requiresPermission()) return named;
        // Otherwise pick the catch-all with the lowest priority
        return formats.values().stream()
                .filter(f -> !f.requiresPermission())
                .min(Comparator.comparingInt(f -> f.priority))
                .orElseGet(() -> formats.values().stream()
                        .min(Comparator.comparingInt(f -> f.priority))
                        .orElse(null));
    }

    public Map<String, TablistFormat> getFormats() { return Collections.unmodifiableMap(formats); }

    // ── YAML helpers ──────────────────────────────────────────────────────────────

    private static List<String> parseStringList(Object obj) {
        // Null items are dropped. Other scalars such as numbers are kept via toString.
        if (obj instanceof List<?> list) {
            List<String> result = new ArrayList<>();
            for (Object item : list) {
                if (item != null) result.add(item.toString());
            }
            return result;
        }
        // A bare string is accepted as a one-line list.
        if (obj instanceof String s) return List.of(s);
        // Absent or other types give an empty mutable list, never null.
        return new ArrayList<>();
    }

    /**
     * Parse the {@code per_line_seconds} YAML key. Floats are converted to server ticks
     * at parse time (×20, min 1); non-positive or unparsable entries become 0.
     * Missing key → empty list (per-line mode OFF).
     */
    private static List<Integer> parseSecondsList(Object obj) {
        if (obj instanceof List<?> list) {
            List<Integer> result = new ArrayList<>();
            for (Object item : list) {
                double secs = 0.0;
                if (item instanceof Number n) {
                    secs = n.doubleValue();
                } else if (item != null) {
                    try { secs = Double.parseDouble(item.toString()); }
                    catch (NumberFormatException ignored) {}
                }
                // One output entry per input item, so positions match the YAML list. Examples: 0.5
                // gives 10, 0.01 gives 1, and 0, negatives, null or "abc" give 0.
                result.add(secs <= 0.0 ? 0 : Math.max(1, (int) Math.round(secs * 20.0)));
            }
            return result;
        }
        return new ArrayList<>();
    }

    private static int getInt(Map<?, ?> m, String k, int def) {
        // Only Number values count. A fractional value is truncated by intValue, so 2.9 gives 2.
        Object v = m.get(k); return v instanceof Number n ? n.intValue() : def;
    }

    /** Generic double getter — handles {@code Number} and numeric {@code String} forms. */
    private static double getDouble(Map<?, ?> m, String k, double def) {
        Object v = m.get(k);
        if (v instanceof Number n) return n.doubleValue();
        if (v != null) {
            // A numeric string such as "0.5" is accepted. Any other string falls back to the
            // default.
            try { return Double.parseDouble(v.toString()); } catch (NumberFormatException ignored) {}
        }
        return def;
    }

    private static String getString(Map<?, ?> m, String k, String def) {
        Object v = m.get(k); return v != null ? v.toString() : def;
    }
}
