package com.fenrobex;

import static com.fenrobex.TestGame.send;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenrobex.client.state.ClientState;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class SessionTest {
    @BeforeAll
    static void start() throws Exception {
        TestGame.start(250);
    }

    @Test
    @Order(1)
    void timedTestEndsWithAFileAndTheReportInTheClientsHistory() throws Exception {
        // With no seconds given, the test runs for 180 s, and a second start is refused while one
        // is running.
        assertTrue(send("/ld start").contains("[chat] {YELLOW}Started lag test for 180 seconds."));
        assertTrue(send("/ld start 5").contains("[chat] A lag test is already running. Use /ld stop first."));
        assertTrue(send("/ld stop").contains("[chat] {YELLOW}Stopped the active lag test."));

        // 210 entities at 20,20 fall in chunk 1, 1 (20/16 rounds down to 1), so the report names
        // that chunk and flags a moderate concentration.
        send("spawn 210 20 20");
        assertTrue(send("/ld start 5").contains("[chat] {YELLOW}Started lag test for 5 seconds."));
        // The game waits the full 5 s, then the await allows for the end-of-test chat line to come
        // a little later.
        send("wait 5");
        TestGame.await(() -> TestGame.OUT.contains("[chat] {GREEN}Test over, here is the report. Open /fenrobex ui → Report tab (History)."));

        List<Path> files;
        try (Stream<Path> list = Files.list(TestGame.dir)) {
            // Session files are matched by name, so exactly one must exist after this single
            // finished test.
            files = list.filter(p -> p.getFileName().toString().matches("fenrobex-session-\\d+\\.txt")).toList();
        }
        assertEquals(1, files.size());
        String report = Files.readString(files.get(0));
        assertTrue(report.contains("Duration: 5s\n"), report);
        assertTrue(report.contains("  Worst chunk: minecraft:overworld @ 1, 1\n"), report);
        assertTrue(report.contains("  - Moderate entity concentration."), report);

        TestGame.await(() -> !ClientState.get().reportHistory().isEmpty());
        ClientState.StoredReport stored = ClientState.get().reportHistory().get(0);
        assertEquals("Session Test (Server)", stored.title());
        // The client's stored copy must equal the saved file character for character.
        assertEquals(report, stored.text());
    }

    @Test
    @Order(2)
    void reportTabStepsThroughTheHistoryAndCopiesTheReportShown() throws Exception {
        send("/ld");
        send("click Report");
        assertTrue(send("screen").contains("[screen] 10,82 Support report (live preview)"));

        // Next moves from the live preview to the newest stored report.
        send("click Next");
        String screen = send("screen");
        assertTrue(screen.contains("[screen] 10,82 Stored report: Session Test (Server) ("), screen);
        assertTrue(screen.contains("[screen] 10,96 Lag Detective - Session Report"), screen);
        send("click Copy");
        assertTrue(send("clipboard").startsWith("[clipboard] Lag Detective - Session Report"));

        // Clamped at the oldest stored report, then back to the live one.
        send("click Next");
        // With one stored report, Next stays on it rather than wrapping around, so one Previous
        // goes straight back to the live preview.
        assertTrue(send("screen").contains("Stored report: Session Test (Server)"));
        send("click Previous");
        assertTrue(send("screen").contains("[screen] 10,82 Support report (live preview)"));
        send("click Copy");
        assertTrue(send("clipboard").startsWith("[clipboard] Lag Detective Support Bundle"));
        send("click Save");
        // Saving from the client's live preview includes the client sample section that the
        // server's report leaves out.
        assertTrue(Files.readString(TestGame.dir.resolve("fenrobex-report.txt")).contains("Client metrics (last sample):"));
    }
}
