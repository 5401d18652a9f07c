package me.andy.tablistmod;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.Writer;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The README's start, in a JVM of its own: the launcher, the mixin and the console. */
class StartTest {

    @Test
    void startDrawsEachPlayersTabListWithThePrefixThroughTheMixin(@TempDir Path dir) throws Exception {
        Process server = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-Duser.language=en", "-Duser.country=US", "-cp", System.getProperty("java.class.path"),
                "net.fabricmc.loader.impl.launch.Launcher")
                .directory(dir.toFile()).redirectErrorStream(true).start();
        try (Writer console = new OutputStreamWriter(server.getOutputStream(), StandardCharsets.UTF_8)) {
            console.write("join Steve\njoin Alex minecraft:the_nether\nperm Steve TabListMod.prefix.admin\n"
                    + "balance Steve 12.5\ntick 20\ntablist list\nstop\n");
        }
        String out = new String(server.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(server.waitFor(1, TimeUnit.MINUTES));
        assertTrue(out.contains("""
                [tab list of Steve]
                header | My Server
                header | Welcome, Steve!
                player | ADMIN Steve
                player | Alex
                footer | Online: 2/20 | World: Overworld [sprite minecraft:block/grass_block_side]
                footer | Balance: $12.50 | Played: 1s
                """), out);
        assertTrue(out.contains("""
                [tab list of Alex]
                header | My Server
                header | Welcome, Alex!
                player | Alex
                player | ADMIN Steve
                footer | Online: 2/20 | World: The Nether [sprite minecraft:block/netherrack]
                footer | Balance: $0.00 | Played: 1s
                """), out);
        assertTrue(out.contains("""
                [TablistMod] Formats by priority:
                  default: default
                [TablistMod] Animations: title
                Server stopped."""), out);
    }
}
