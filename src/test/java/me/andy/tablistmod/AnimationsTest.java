/*
 * Checks how animated formats advance, one server tick at a time. The cases are numeric frame
 * keys, list frames, per-line frame lists and %animation:name% placeholders. With seconds 0.05
 * each frame lasts one tick here, and 0.1 lasts two. Each assertion group shows the state after
 * the first, second and third tick.
 */
package me.andy.tablistmod;

import static me.andy.tablistmod.TestServer.OVERWORLD;
import static me.andy.tablistmod.TestServer.footer;
import static me.andy.tablistmod.TestServer.header;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;

import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AnimationsTest {

    @Test
    void framesPerLineFramesAndNamedAnimationsAdvanceAtTheirOwnSpeed(@TempDir Path dir) throws Exception {
        // Four formats, one per player, each reached by its own priority and node. "missing" names
        // no animation, so its placeholder adds nothing to the header.
        TestServer s = new TestServer(dir, true, "tablist_formats.yml", """
                formats:
                  default:
                    animated: true
                    seconds: 0.05
                    frames:
                      10: {header: "ten"}
                      1: {header: "one", footer: "f"}
                      2: {footer: "g"}
                  listed: {priority: 1, animated: true, seconds: 0.05, frames: [{header: "a"}, {header: "b"}]}
                  lines:
                    priority: 2
                    animated: true
                    footer: "foot"
                    per_line_seconds: [0.05, 0.1]
                    header_lines: [{frames: ["A1", "B1"]}, {frames: ["A2", "B2"]}]
                  named: {priority: 3, header: "%animation:fast%%animation:slow%%animation:missing%"}
                """, "tablist_animations.yml", """
                animations:
                  fast: {seconds: 0.05, frames: ["x", "y"]}
                  slow: {seconds: 0.1, frames: ["p", "q"]}
                """);
        ServerPlayer frames = s.join("Frames", OVERWORLD);
        ServerPlayer listed = s.join("Listed", OVERWORLD, "TabListMod.listed");
        ServerPlayer lines = s.join("Lines", OVERWORLD, "TabListMod.lines");
        ServerPlayer named = s.join("Named", OVERWORLD, "TabListMod.named");

        s.tick(1);
        // Frame keys sort as numbers: 1, 2, 10. Frame 2 has no header, so frame 1's stands in.
        assertEquals("one", header(frames));
        assertEquals("g", footer(frames));
        // List frames a and b: one tick has already moved past frame a.
        assertEquals("b", header(listed));
        // Line one changes every tick (A1 to B1), line two every two ticks (still A2). Lines are
        // joined with a newline.
        assertEquals("B1\nA2", header(lines));
        assertEquals("foot", footer(lines));
        // fast is already on its second frame "y", slow still on "p", and missing is empty, giving
        // "yp".
        assertEquals("yp", header(named));

        s.tick(1);
        assertEquals("ten", header(frames));
        assertEquals("f", footer(frames));
        assertEquals("a", header(listed));
        assertEquals("A1\nB2", header(lines));
        assertEquals("xq", header(named));

        // After frame 10 the cycle wraps back to frame 1.
        s.tick(1);
        assertEquals("one", header(frames));
    }
}
