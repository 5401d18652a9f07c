/*
 * Checks how prefixes and suffixes are chosen for the stored display name. It then checks single
 * ConditionEvaluator conditions one by one against a player in the nether. The display-name case
 * refreshes every tick and changes a balance between ticks.
 */
package me.andy.tablistmod;

import static me.andy.tablistmod.TestServer.OVERWORLD;
import static me.andy.tablistmod.TestServer.displayName;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import me.andy.ecobal.api.EconomyManager;
import me.andy.tablistmod.config.TablistMainConfig;
import me.andy.tablistmod.config.TablistPrefixesConfig.Condition;
import me.andy.tablistmod.resolver.ConditionEvaluator;

import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DisplayNamesTest {

    @Test
    void prefixByPriorityAndNodeSuffixByNodeAndConditions(@TempDir Path dir) throws Exception {
        // An empty currency symbol keeps balance text plain. The update interval of 1 makes each
        // tick refresh names.
        TestServer s = new TestServer(dir, true, "tablistmod.yml", """
                global_update_ticks: 1
                ecobal: {currency_symbol: ""}
                """, "tablist_prefixes.yml", """
                prefixes:
                  vip: {priority: 10, format: "V "}
                  admin: {priority: 100, format: "A "}
                  member: {priority: 0, format: "M ", use_node: false}
                suffixes:
                  rich: {priority: 10, format: " $", conditions: ["%balance% greater_than 100"]}
                  always: {priority: 0, format: " ~", use_node: false}
                """);
        // Steve holds both prefix nodes; admin, at priority 100, beats vip at 10. The rich suffix
        // needs its node and also a balance above 100.
        ServerPlayer steve = s.join("Steve", OVERWORLD, "TabListMod.prefix.vip", "TabListMod.prefix.admin",
                "TabListMod.suffix.rich");
        // "prefix.VIP" does not match the vip prefix, so Alex falls to member, which needs no
        // node. Alex has no balance set, so rich fails its condition and "always" is used.
        ServerPlayer alex = s.join("Alex", OVERWORLD, "TabListMod.prefix.VIP", "TabListMod.suffix.rich");
        EconomyManager.setBalance(steve.getUUID(), 500);
        s.tick(1);
        assertEquals("A Steve $", displayName(steve));
        assertEquals("M Alex ~", displayName(alex));

        // A balance of 50 no longer passes greater_than 100, so the suffix drops back to " ~".
        EconomyManager.setBalance(steve.getUUID(), 50);
        s.tick(1);
        assertEquals("A Steve ~", displayName(steve));
    }

    @Test
    void conditionsAreAndedAndMalformedOnesSkipped(@TempDir Path dir) throws Exception {
        TestServer s = new TestServer(dir, true);
        ServerPlayer steve = s.join("Steve", "minecraft:the_nether", "granted.node");
        // An empty map gives the main config with all its default values.
        TablistMainConfig main = TablistMainConfig.parse(Map.of());
        // Every string here holds. equals, contains and operator names ignore case. "HAS_PERM"
        // with no node, the unknown "likes" and "HAS_PERM a b" with an extra word count as
        // holding, since malformed conditions are skipped.
        for (String holds : List.of("%player% equals steve", "%player% not_equals Alex",
                "%dimension_id% contains NETHER", "%ping% less_than 5", "%ping% GREATER_THAN -1",
                "HAS_PERM granted.node", "NOT_PERM other.node", "HAS_PERM", "%player% likes x", "HAS_PERM a b")) {
            assertTrue(ConditionEvaluator.evaluate(List.of(new Condition(holds)), steve, s.server, main), holds);
        }
        for (String fails : List.of("%player% equals Alex", "%player% not_equals STEVE", "%dimension_id% contains end",
                "%ping% less_than 0", "%player% greater_than 1", "HAS_PERM other.node", "NOT_PERM granted.node")) {
            assertFalse(ConditionEvaluator.evaluate(List.of(new Condition(fails)), steve, s.server, main), fails);
        }
        // Two conditions must both hold; one false makes the list false.
        assertFalse(ConditionEvaluator.evaluate(List.of(new Condition("%player% equals Steve"),
                new Condition("%player% equals Alex")), steve, s.server, main));
    }
}
