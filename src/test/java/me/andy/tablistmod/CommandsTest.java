/*
 * Checks the output and the permission gate of each /tablist subcommand. Console runs are compared
 * whole; player runs are checked by their start or end.
 */
package me.andy.tablistmod;

import static me.andy.tablistmod.TestServer.OVERWORLD;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CommandsTest {

    private static final String UNKNOWN = "Unknown or incomplete command: ";

    @Test
    void eachSubcommandAnswersWithLiveValuesAndNeedsItsNode(@TempDir Path dir) throws Exception {
        TestServer s = new TestServer(dir, true, "tablist_formats.yml", """
                formats:
                  default: {header: "d"}
                  staff: {priority: 10, permission_node: staff}
                  owner: {priority: 20, permission_node: owner}
                """);
        // "tablistmod.*" passes every subcommand gate. The prefix node gives Admin the ADMIN
        // prefix that shows up after reload.
        ServerPlayer admin = s.join("Admin", OVERWORLD, "tablistmod.*", "TabListMod.prefix.admin");
        ServerPlayer lister = s.join("Lister", OVERWORLD, "tablistmod.list");
        // A node that only begins with the reload node must not pass its gate.
        ServerPlayer nobody = s.join("Nobody", OVERWORLD, "tablistmod.reload.extra");

        // Formats appear by descending priority. "title" comes from the shipped animations
        // default, since only the formats file was written.
        assertEquals("""
                [TablistMod] Formats by priority:
                  owner — priority 20, node TabListMod.owner
                  staff — priority 10, node TabListMod.staff
                  default: default
                [TablistMod] Animations: title
                """, s.run(null, "tablist list"));
        assertEquals("[TablistMod] LuckPerms: found, EcoBal: found, ChatMod: found\n", s.run(null, "tablist debug"));
        // No tick has run yet, so nothing has been stored for the player before reload.
        assertTrue(s.run(admin, "tablist debug").endsWith("[TablistMod] No display name is stored for you yet.\n"));
        assertEquals("[TablistMod] Configs reloaded.\n", s.run(null, "tablist reload"));
        // Reload refreshes the players at once, so the stored name with its prefix is there
        // without a tick.
        assertTrue(s.run(admin, "tablist debug").endsWith("[TablistMod] Your stored display name: ADMIN Admin\n"));
        assertTrue(s.run(lister, "tablist list").startsWith("[TablistMod] Formats by priority:"));
        assertEquals(UNKNOWN + "tablist reload\n", s.run(lister, "tablist reload"));
        for (String sub : new String[] {"reload", "list", "debug"}) {
            assertEquals(UNKNOWN + "tablist " + sub + "\n", s.run(nobody, "tablist " + sub));
        }
    }
}
