/*
 * Checks, on a test server whose debug report says LuckPerms is not found, that a player at
 * command level 2 may use the tablist commands, that one at level 1 is refused despite holding the
 * tablistmod.* node, that the console can reload configs, and that the op's display name stays
 * plain.
 */
package me.andy.tablistmod;

import static me.andy.tablistmod.TestServer.OVERWORLD;
import static me.andy.tablistmod.TestServer.displayName;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class WithoutLuckPermsTest {

    @Test
    void commandsNeedOpLevelTwoAndNodesGrantNothing(@TempDir Path dir) throws Exception {
        TestServer s = new TestServer(dir, false, "tablistmod.yml", "global_update_ticks: 1");
        ServerPlayer op = s.join("Op", OVERWORLD);
        op.setCommandLevel(2);
        ServerPlayer moderator = s.join("Moderator", OVERWORLD, "tablistmod.*");
        moderator.setCommandLevel(1);
        s.tick(1);

        assertTrue(s.run(op, "tablist debug").startsWith("[TablistMod] LuckPerms: not found"));
        // The refusal reads as an unknown command because the dispatcher hides any node whose
        // requirement the source does not meet, rather than reporting missing permission.
        assertEquals("Unknown or incomplete command: tablist list\n", s.run(moderator, "tablist list"));
        assertEquals("[TablistMod] Configs reloaded.\n", s.run(null, "tablist reload"));
        assertEquals("Op", displayName(op));
    }
}
