/*
 * Checks the config files over a server's life: first start, a live edit picked up by reload,
 * reload after stop, and a YAML syntax error. The startup log is captured from stderr to find the
 * error line.
 */
package me.andy.tablistmod;

import static me.andy.tablistmod.TestServer.OVERWORLD;
import static me.andy.tablistmod.TestServer.header;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import me.andy.tablistmod.config.TablistConfigManager;

import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConfigFilesTest {

    @Test
    void firstStartWritesTheDefaultsAndReloadReadsEditsAndRefreshesEveryPlayer(@TempDir Path dir) throws Exception {
        // No files are passed, so every config file is missing and is written from the shipped
        // defaults.
        TestServer s = new TestServer(dir, true);
        for (String file : List.of("tablistmod.yml", "tablist_formats.yml", "tablist_prefixes.yml", "tablist_animations.yml")) {
            assertTrue(Files.exists(dir.resolve("config/tablistmod").resolve(file)), file);
        }
        TablistConfigManager configs = Tablistmod.getConfigManager();
        // The shipped defaults hold exactly one format, prefix, suffix and animation each.
        assertEquals(List.of(1, 1, 1, 1), List.of(configs.getFormatsConfig().getFormats().size(),
                configs.getPrefixesConfig().getPrefixes().size(), configs.getPrefixesConfig().getSuffixes().size(),
                configs.getAnimationsConfig().getAnimations().size()));
        ServerPlayer steve = s.join("Steve", OVERWORLD);
        s.tick(20);
        assertEquals("My Server\nWelcome, Steve!", header(steve));

        TestServer.write(dir, "tablist_formats.yml", "formats: {default: {header: edited}}");
        // Reload alone, with no tick, must resend the new header to players already online.
        s.run(null, "tablist reload");
        assertEquals("edited", header(steve));

        // After stop the stored names are cleared. A later reload still parses the files (the
        // header list holds "after stop") but does not resend to the departed player, whose header
        // stays "edited".
        s.server.stop();
        assertNull(Tablistmod.getTablistManager().getStoredDisplayName(steve.getUUID()));
        TestServer.write(dir, "tablist_formats.yml", "formats: {default: {header: after stop}}");
        Tablistmod.reload();
        assertEquals(List.of("after stop"), Tablistmod.getConfigManager().getFormatsConfig().getDefaultFormat().header);
        assertEquals("edited", header(steve));
    }

    @Test
    void brokenYamlLogsAnErrorAndTheServerStillStarts(@TempDir Path dir) throws Exception {
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        PrintStream stderr = System.err;
        // The logger prints to stderr, so it is swapped for a buffer. The finally block puts it
        // back even when the start throws.
        System.setErr(new PrintStream(log, true));
        TestServer s;
        try {
            s = new TestServer(dir, true, "tablist_formats.yml", "formats: [unclosed");
        } finally {
            System.setErr(stderr);
        }
        assertTrue(log.toString().contains("ERROR tablistmod - [TablistMod] Could not read tablist_formats.yml"), log::toString);
        // The broken file yields no formats, while the other files still load their one-entry
        // defaults.
        assertTrue(Tablistmod.getConfigManager().getFormatsConfig().getFormats().isEmpty());
        assertEquals(1, Tablistmod.getConfigManager().getPrefixesConfig().getPrefixes().size());
        ServerPlayer steve = s.join("Steve", OVERWORLD);
        s.tick(20);
        // With no format at all, no tab list is ever sent, so tabList stays null.
        assertNull(steve.connection.tabList);
    }
}
