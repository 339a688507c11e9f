/*
 * Checks the error and fallback messages of the /ld command tree in a game whose sampling interval
 * is 10 seconds, so no server sample exists while these tests run. Each test types lines through
 * TestGame.send and matches the chat or console lines printed while the line was handled. The deop
 * test puts operator status back in a finally block, so the other tests still reach the server
 * commands.
 */
package com.fenrobex;

import static com.fenrobex.TestGame.send;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Before the first sample: the interval is the longest, so no sample comes while these run. */
class CommandErrorsTest {
    @BeforeAll
    static void start() throws Exception {
        // 10_000 ms is the highest interval the config accepts (ConfigManagerTest clamps 99999
        // down to it), which keeps every metrics command in its not-yet state.
        TestGame.start(10_000);
    }

    @Test
    void nonOperatorIsRefusedTheServerTreeButTheConsoleIsNot() throws Exception {
        // Without operator status, the chat /ld status resolves as an unknown command instead of
        // reaching the server handler.
        send("deop");
        try {
            String out = send("/ld status");
            assertTrue(out.contains("[chat] {RED}Unknown command: ld status"), out);
            // The missing-metrics text must be absent, which shows that the server handler never
            // ran for the player.
            assertFalse(out.contains("No server metrics"), out);
            assertTrue(send("console /ld status").contains("[console] No server metrics collected yet."));
            // The client's own commands stay.
            assertTrue(send("/ld fps").contains("Client FPS"));
        } finally {
            // Kept in finally so that a failed assertion does not leave the player without the
            // server commands for the other tests in this class.
            send("op");
        }
    }

    @Test
    void helpListsTheServerCommandsAndTheBareRootFromTheConsole() throws Exception {
        // The player's /ld help is the client's; the server's is reached from the console.
        String out = send("console /ld help");
        assertTrue(out.contains("[console] §7/ld start [seconds] §f- Timed lag test"), out);
        assertTrue(send("console /lagdetector").contains("[console] §7/ld entity §f- Entity counts per chunk"));
    }

    @Test
    void clientHelpEchoesTheRootTyped() throws Exception {
        String out = send("/fenrobex help");
        assertTrue(out.contains("[chat] Lag Detective (client)\n/fenrobex ui - open dashboard\n/fenrobex fps - show FPS"), out);
    }

    @Test
    void uiFromTheConsoleSaysItIsClientOnly() throws Exception {
        assertTrue(send("console /ld ui").contains("[console] UI is client-only. Use /ld status or /ld report."));
    }

    @Test
    void metricsCommandsBeforeTheFirstSampleSayNotYet() throws Exception {
        // These five subcommands share one not-yet message, while report and clientinfo each use
        // their own wording, checked below.
        for (String sub : new String[] {"status", "tps", "servertps", "mspt", "serverinfo"}) {
            String out = send("/ld " + sub);
            assertTrue(out.contains("[chat] No server metrics collected yet. Wait ~1 second and try again."), out);
        }
        assertTrue(send("/ld report").contains("[chat] No metrics yet. Try again in a few seconds."));
        assertTrue(send("/ld clientinfo").contains("[chat] {GRAY}Client metrics not available yet. Wait ~1 second."));
    }

    @Test
    void startSecondsOutOfRangeAndStopWithoutATest() throws Exception {
        // 5 and 1800 are the inclusive bounds, so 4 and 1801 each fall just outside them.
        assertTrue(send("/ld start 4").contains("[chat] {RED}Integer must be from 5 to 1800, found 4"));
        assertTrue(send("/ld start 1801").contains("[chat] {RED}Integer must be from 5 to 1800, found 1801"));
        assertTrue(send("/ld start soon").contains("[chat] {RED}Expected an integer, found 'soon'"));
        assertTrue(send("/ld stop").contains("[chat] No lag test is running."));
        assertTrue(send("/ld nothing").contains("[chat] {RED}Unknown argument 'nothing' in: ld nothing"));
    }
}
