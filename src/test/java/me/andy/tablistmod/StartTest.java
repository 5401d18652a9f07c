/*
 * Starts the Fabric launcher in a fresh JVM with the test classpath, in a temporary working
 * folder. It types console commands into its stdin, reads everything it prints until it exits, and
 * then looks for the printed tab lists and the /tablist list reply.
 */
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
        // An en_US locale fixes number formatting, so the balance prints as "$12.50".
        Process server = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-Duser.language=en", "-Duser.country=US", "-cp", System.getProperty("java.class.path"),
                "net.fabricmc.loader.impl.launch.Launcher")
                .directory(dir.toFile()).redirectErrorStream(true).start();
        // Closing the writer after "stop" ends stdin, so the console has no further input.
        try (Writer console = new OutputStreamWriter(server.getOutputStream(), StandardCharsets.UTF_8)) {
            console.write("join Steve\njoin Alex minecraft:the_nether\nperm Steve TabListMod.prefix.admin\n"
                    + "balance Steve 12.5\ntick 20\ntablist list\nstop\n");
        }
        // All output is read before waitFor, so a full pipe cannot block the child while the test
        // waits for it.
        String out = new String(server.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(server.waitFor(1, TimeUnit.MINUTES));
        // Steve's own list has the gradient title, his ADMIN prefix in bold red, and Overworld
        // with its sprite. Alex has no balance, so "$0.00" is shown for him.
        assertTrue(out.contains("""
                [tab list of Steve]
                header | {#FF5555}M{#FF5F4A}y{#FF6A3F} {#FF7435}S{#FF7F2A}e{#FF8A1F}r{#FF9415}v{#FF9F0A}e{#FFAA00}r
                header | {#AAAAAA}Welcome, {#FFFFFF}Steve{#AAAAAA}!
                player | {#FF5555 l}ADMIN {}Steve
                player | Alex
                footer | {#AAAAAA}Online: {#55FF55}2{#AAAAAA}/{#55FF55}20 {#555555}| {#AAAAAA}World: {#FFFFFF}Overworld {}[sprite minecraft:block/grass_block_side]
                footer | {#AAAAAA}Balance: {#FFAA00}$12.50 {#555555}| {#AAAAAA}Played: {#FFFFFF}1s
                """), out);
        // In Alex's list Alex comes first, so each viewer is listed at the top of their own list.
        assertTrue(out.contains("""
                [tab list of Alex]
                header | {#FF5555}M{#FF5F4A}y{#FF6A3F} {#FF7435}S{#FF7F2A}e{#FF8A1F}r{#FF9415}v{#FF9F0A}e{#FFAA00}r
                header | {#AAAAAA}Welcome, {#FFFFFF}Alex{#AAAAAA}!
                player | Alex
                player | {#FF5555 l}ADMIN {}Steve
                footer | {#AAAAAA}Online: {#55FF55}2{#AAAAAA}/{#55FF55}20 {#555555}| {#AAAAAA}World: {#FFFFFF}The Nether {}[sprite minecraft:block/netherrack]
                footer | {#AAAAAA}Balance: {#FFAA00}$0.00 {#555555}| {#AAAAAA}Played: {#FFFFFF}1s
                """), out);
        // The shipped formats hold only the default, so no priority lines precede it.
        assertTrue(out.contains("""
                [TablistMod] Formats by priority:
                  default: default
                [TablistMod] Animations: title
                Server stopped."""), out);
    }
}
