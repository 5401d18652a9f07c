package me.andy.tablistmod.config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import me.andy.tablistmod.Tablistmod;

/**
 * Parsed representation of tablist_prefixes.yml.
 *
 * <h3>YAML structure</h3>
 * <pre>{@code
 * prefixes:
 *   admin:
 *     priority: 100
 *     format: "<gradient:#FF0000:#FF8080>[Admin]</gradient> "
 *     name_color: "<red>"             # optional; defaults to empty
 *     use_node: true                  # optional; defaults to true
 *     permission_node: "TabListMod.prefix.admin"   # optional; auto-derived if absent
 *     conditions: []                  # optional; list of conditional strings
 *
 * suffixes:
 *   mod:
 *     priority: 100
 *     format: " <gradient:#00FF88:#00AAFF>[Mod]</gradient>"
 *     name_color: "<gold>"
 *     use_node: true
 *     conditions:
 *       - "%tablist_afk% contains false"
 * }</pre>
 *
 * <h3>Conditional syntax</h3>
 * Each condition string has the form {@code "<placeholder> <operator> <value>"},
 * or {@code "HAS_PERM <node>"} / {@code "NOT_PERM <node>"}.
 * Tokens are separated by whitespace; the operator is matched case-insensitively.
 *
 * <pre>
 *   EQUALS
 *   NOT_EQUALS
 *   CONTAINS
 *   GREATER_THAN
 *   LESS_THAN
 *   HAS_PERM
 *   NOT_PERM
 * </pre>
 */
public class TablistPrefixesConfig {

    // ── Inner classes ─────────────────────────────────────────────────────────────

    /** A conditional predicate (raw form, parsed on demand). */
    public record Condition(String raw) {

        public enum Op { EQUALS, NOT_EQUALS, CONTAINS, GREATER_THAN, LESS_THAN, HAS_PERM, NOT_PERM }

        /**
         * Parse the raw string into a {@link ParsedCondition}.
         * Returns null if the string is malformed.
         */
        public ParsedCondition parse() {
            if (raw == null || raw.isBlank()) return null;
            // The limit of 3 keeps spaces inside the value. For example, "%rank% equals Head
            // Admin" gives the value "Head Admin".
            String[] parts = raw.trim().split("\\s+", 3);
            // A single token, such as a bare "HAS_PERM", is malformed.
            if (parts.length < 2) return null;

            // HAS_PERM / NOT_PERM take only the node as the second token
            if (parts.length == 2) {
                // The permission forms must be exactly two tokens. "HAS_PERM a b" is read as
                // placeholder form and fails, since "A" is not an operator.
                if (parts[0].equalsIgnoreCase("HAS_PERM")) return new ParsedCondition(null, Op.HAS_PERM, parts[1]);
                if (parts[0].equalsIgnoreCase("NOT_PERM")) return new ParsedCondition(null, Op.NOT_PERM, parts[1]);
                return null; // unknown 2-token form
            }

            // 3-token: placeholder operator value
            String placeholder = parts[0];
            Op op;
            // The operator is matched case-insensitively against Op names. An unknown word makes
            // the whole condition null. HAS_PERM and NOT_PERM are also accepted here in the
            // three-token form, with a placeholder.
            try { op = Op.valueOf(parts[1].toUpperCase()); }
            catch (IllegalArgumentException e) { return null; }
            return new ParsedCondition(placeholder, op, parts[2]);
        }
    }

    /** Result of parsing a {@link Condition} raw string. */
    public record ParsedCondition(String placeholder, Condition.Op op, String value) { }

    /** A single prefix or suffix entry from the config. */
    public static class PrefixEntry {
        public final String           name;
        public final int              priority;
        public final String           format;
        public final String           nameColor;
        public final boolean          useNode;
        /** Permission node to register/query. Auto-derived if not specified. */
        public final String           permissionNode;
        public final List<Condition>  conditions;

        PrefixEntry(String name, int priority, String format, String nameColor,
                    boolean useNode, String permissionNode, List<Condition> conditions) {
            this.name           = name;
            this.priority       = priority;
            this.format         = format;
            this.nameColor      = nameColor;
            this.useNode        = useNode;
            this.permissionNode = permissionNode;
            this.conditions     = conditions;
        }
    }

    // ── Instance fields ───────────────────────────────────────────────────────────

    private final Map<String, PrefixEntry> prefixes = new LinkedHashMap<>();
    private final Map<String, PrefixEntry> suffixes = new LinkedHashMap<>();

    private TablistPrefixesConfig() { }

    // ── Factory ───────────────────────────────────────────────────────────────────

    public static TablistPrefixesConfig parse(Map<String, Object> raw) {
        TablistPrefixesConfig cfg = new TablistPrefixesConfig();

        // Both blocks are parsed independently. A missing one only logs, and the other still
        // loads.
        parseBlock(raw, "prefixes", cfg.prefixes);
        parseBlock(raw, "suffixes", cfg.suffixes);

        return cfg;
    }

    @SuppressWarnings("unchecked")
    private static void parseBlock(Map<String, Object> raw, String key,
                                   Map<String, PrefixEntry> target) {
        Object blockObj = raw.get(key);
        if (!(blockObj instanceof Map<?, ?> blockMap)) {
            Tablistmod.LOGGER.warn("[TablistMod] tablist_prefixes.yml missing '{}' block.", key);
            return;
        }

        for (Map.Entry<?, ?> entry : blockMap.entrySet()) {
            String name = entry.getKey().toString();
            // Entries whose value is not a map are skipped and never appear in the result.
            if (!(entry.getValue() instanceof Map<?, ?> pMap)) continue;
            Map<String, Object> p = (Map<String, Object>) pMap;

            int     priority  = YamlConfigHelper.getInt(p,      "priority",   0);
            String  format    = YamlConfigHelper.getString(p,   "format",     "");
            String  nameColor = YamlConfigHelper.getString(p,   "name_color", "");
            boolean useNode   = YamlConfigHelper.getBoolean(p,  "use_node",   true);
            // "prefixes" → "prefix", "suffixes" → "suffix"
            String  autoNode  = "TabListMod." + key.replaceAll("es$", "") + "." + name;
            // An explicit permission_node replaces the derived one.
            String  permNode  = YamlConfigHelper.getString(p,  "permission_node", autoNode);

            // Conditions
            List<Condition> conditions = new ArrayList<>();
            Object condObj = p.get("conditions");
            if (condObj instanceof List<?> condList) {
                for (Object c : condList) {
                    // Strings are stored unparsed. A malformed condition is kept here and only
                    // yields null when parse() is called.
                    if (c == null) continue;
                    conditions.add(new Condition(c.toString()));
                }
            }

            target.put(name, new PrefixEntry(name, priority, format, nameColor, useNode, permNode, conditions));
        }
    }

    // ── Public API ────────────────────────────────────────────────────────────────

    public Map<String, PrefixEntry> getPrefixes() { return Collections.unmodifiableMap(prefixes); }
    public Map<String, PrefixEntry> getSuffixes() { return Collections.unmodifiableMap(suffixes); }

    /** Prefixes sorted by priority descending. */
    public List<PrefixEntry> getPrefixesSortedByPriority() {
        List<PrefixEntry> list = new ArrayList<>(prefixes.values());
        // The sort is stable, so entries with equal priority keep their YAML order.
        list.sort((a, b) -> Integer.compare(b.priority, a.priority));
        return list;
    }

    /** Suffixes sorted by priority descending. */
    public List<PrefixEntry> getSuffixesSortedByPriority() {
        List<PrefixEntry> list = new ArrayList<>(suffixes.values());
        list.sort((a, b) -> Integer.compare(b.priority, a.priority));
        return list;
    }
}
