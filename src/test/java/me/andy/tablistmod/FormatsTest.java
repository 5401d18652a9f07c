/*
 * Checks format choice and the rendered header and footer. Formats are picked by priority and
 * node, with a fallback rule for the default format. Placeholders are filled, the update interval
 * is kept, and per-dimension overrides apply, static or animated.
 */
package me.andy.tablistmod;

import static me.andy.tablistmod.TestServer.OVERWORLD;
import static me.andy.tablistmod.TestServer.footer;
import static me.andy.tablistmod.TestServer.header;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.file.Path;

import me.andy.ecobal.api.EconomyManager;
import me.andy.tablistmod.config.TablistFormatsConfig;

import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FormatsTest {

    @Test
    void formatIsChosenByNodeInPriorityOrderElseTheDefault(@TempDir Path dir) throws Exception {
        TestServer s = new TestServer(dir, true, "tablistmod.yml", "global_update_ticks: 1", "tablist_formats.yml", """
                formats:
                  default: {header: "default"}
                  staff: {priority: 10, permission_node: staff, header: "staff"}
                  owner: {priority: 20, permission_node: owner, header: "owner"}
                """);
        // Both holds both nodes, and owner wins at priority 20. None holds the bare "staff", not
        // "TabListMod.staff", so it gets the default.
        ServerPlayer both = s.join("Both", OVERWORLD, "TabListMod.staff", "TabListMod.owner");
        ServerPlayer staff = s.join("Staff", OVERWORLD, "TabListMod.staff");
        ServerPlayer none = s.join("None", OVERWORLD, "staff");
        s.tick(1);
        assertEquals("owner", header(both));
        assertEquals("staff", header(staff));
        assertEquals("default", header(none));
    }

    @Test
    void defaultFormatIsTheCatchAllNamedDefaultElseTheLowestCatchAllElseTheLowestFormat() {
        // Three cases. 1: "default" with no permission node wins even though a has the lower
        // priority -5. 2: default has a node, so among the catch-alls a (5) and b (1) the lowest,
        // b, wins; c (-1) has a node and is not a catch-all. 3: with no catch-all, b (2) is the
        // lowest of all formats.
        assertEquals("default", TablistFormatsConfig.parse(TestServer.yaml(
                "formats: {a: {priority: -5}, default: {priority: 3}}")).getDefaultFormat().name);
        assertEquals("b", TablistFormatsConfig.parse(TestServer.yaml(
                "formats: {default: {permission_node: x}, a: {priority: 5}, b: {priority: 1}, c: {priority: -1, permission_node: y}}"))
                .getDefaultFormat().name);
        assertEquals("b", TablistFormatsConfig.parse(TestServer.yaml(
                "formats: {a: {priority: 5, permission_node: x}, b: {priority: 2, permission_node: y}}")).getDefaultFormat().name);
    }

    @Test
    void staticHeaderAndFooterAreSentEveryUpdateWithPlaceholdersFilled(@TempDir Path dir) throws Exception {
        // The path "the_nether" gets the display name, but the sprite map is keyed by the full id.
        // decimal_places 1 and "€" make 12.5 print as "€12.5".
        TestServer s = new TestServer(dir, true, "tablistmod.yml", """
                global_update_ticks: 20
                ecobal: {decimal_places: 1, currency_symbol: "€"}
                dimension_display_names: {the_nether: Nether}
                dimension_sprites: {"minecraft:the_nether": "[#nether]"}
                """, "tablist_formats.yml", """
                formats:
                  default:
                    header: "%player% in %dimension% %dimension_sprite% (%dimension_id%)"
                    footer: ["%online_players%/%max_players%", "%balance% %playtime%"]
                """);
        ServerPlayer steve = s.join("Steve", "minecraft:the_nether");
        s.join("Alex", OVERWORLD);
        EconomyManager.setBalance(steve.getUUID(), 12.5);
        // With an interval of 20, nothing is sent for 19 ticks and the list first appears on tick
        // 20.
        s.tick(19);
        assertNull(steve.connection.tabList);
        s.tick(1);
        assertEquals("Steve in Nether [sprite nether] (minecraft:the_nether)", header(steve));
        // Footer list entries are joined by newlines. Two players out of a maximum of 20 give
        // "2/20", and 20 ticks of play give "1s".
        assertEquals("2/20\n€12.5 1s", footer(steve));
    }

    @Test
    void dimensionOverridesReplaceTheHeaderStaticOrAnimated(@TempDir Path dir) throws Exception {
        // A dimension override replaces the header and footer only for players in that dimension.
        // Overworld players keep "world".
        TestServer s = new TestServer(dir, true, "tablistmod.yml", "global_update_ticks: 1", "tablist_formats.yml", """
                formats:
                  default:
                    header: "world"
                    dimensions:
                      "minecraft:the_nether": {header: "nether", footer: "hot"}
                      "minecraft:the_end":
                        animated: true
                        seconds: 0.05
                        frames: [{header: "end A"}, {header: "end B"}]
                """);
        ServerPlayer overworld = s.join("Over", OVERWORLD);
        ServerPlayer nether = s.join("Nether", "minecraft:the_nether");
        ServerPlayer end = s.join("End", "minecraft:the_end");
        s.tick(1);
        assertEquals("world", header(overworld));
        assertEquals("nether", header(nether));
        assertEquals("hot", footer(nether));
        // The end override animates like any format: "end B" after one tick, "end A" after two.
        assertEquals("end B", header(end));
        s.tick(1);
        assertEquals("end A", header(end));
    }
}
