package com.fenrobex;

import static com.fenrobex.TestGame.send;
import static com.fenrobex.TestGame.sendUntil;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenrobex.client.state.ClientState;

import java.nio.file.Files;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Checks the server-side /ld commands, the sample sent to the client and the config written at
 * start, in a game that samples every 250 ms. The tests share one world, so the lag and deop
 * changes are undone in finally blocks. sendUntil retries a command until a sample that reflects
 * the latest change has arrived.
 */
class ServerCommandsTest {
    @BeforeAll
    static void start() throws Exception {
        TestGame.start(250);
        // 0.6 s covers about two sampling intervals, so the first test has a sample to show.
        send("wait 0.6");
    }

    @Test
    void statusTpsMsptAndServerinfoShowTheSampleInBands() throws Exception {
        // Retried until a sample shows the unloaded server's 20.0 TPS in the green band.
        String status = sendUntil("/ld status", "[chat] {GREEN}TPS: 20.0");
        assertTrue(status.contains("[chat] {GRAY}Players: 1 | Entities: "), status);
        assertTrue(send("/ld tps").contains("[chat] {GREEN}Server TPS (estimate): 20.0"));
        assertTrue(send("/ld servertps").contains("[chat] {GREEN}Server TPS (estimate): 20.0"));
        assertTrue(send("/ld mspt").contains("[chat] {GREEN}Server MSPT: "));
        String info = send("/ld serverinfo");
        assertTrue(info.contains("[chat] {GRAY}View/Sim distance: 10 / 10"), info);
        assertTrue(info.contains("[chat] {GRAY}Players: 1"), info);

        send("lag 70");
        try {
            // lag 70 is expected to push MSPT into the 70s and TPS to a figure starting with 1,
            // both red; /ld top then ranks the server tick rule at its 90% tier.
            status = sendUntil("/ld status", "[chat] {RED}MSPT: 7");
            assertTrue(status.contains("[chat] {RED}TPS: 1"), status);
            sendUntil("/ld top", "[chat] {GRAY}1. SERVER_TICK_BOUND (90%)\n   Evidence: Server average MSPT is 7");
        } finally {
            send("lag 0");
        }
    }

    @Test
    void statusCountsChunkEvents() throws Exception {
        send("chunks 7 3");
        // Retried until a sample picks up the per-second counts of 7 loads and 3 unloads.
        sendUntil("/ld status", "[chat] {GRAY}Chunks: loads/s 7, unloads/s 3");
    }

    @Test
    void entityListsEveryChunkHighestFirstWithNegativeChunks() throws Exception {
        // These land in chunk(-1,-1), chunk(-3,5) and the nether's chunk(0,-1); with the one
        // entity already in overworld chunk(0,0), that makes 4 chunks and 3+5+2+1 = 11 entities.
        send("spawn 3 -1 -1");
        send("spawn 5 -40 88");
        send("spawn 2 0 -1 the_nether");
        String out = send("/ld entity");
        assertTrue(out.contains("[chat] {GRAY}Chunks (with entities): 4"), out);
        assertTrue(out.contains("[chat] {GRAY}Total entities (summed): 11"), out);
        // Chunk -3 and 5 are floor(-40/16) and floor(88/16), and the center is the chunk origin
        // plus 8: -48+8 = -40 and 80+8 = 88, just as chunk -1 gives -16+8 = -8.
        assertTrue(out.contains("[chat] {RED}Worst chunk: minecraft:overworld  chunk(-3,5)  center(-40,88)"), out);
        assertTrue(out.contains("[chat] {GREEN}1) 5 entities  minecraft:overworld  chunk(-3,5)  center(-40,88)\n"
                + "[chat] {GREEN}2) 3 entities  minecraft:overworld  chunk(-1,-1)  center(-8,-8)\n"
                + "[chat] {GREEN}3) 2 entities  minecraft:the_nether  chunk(0,-1)  center(8,-8)\n"
                + "[chat] {GREEN}4) 1 entities  minecraft:overworld  chunk(0,0)  center(8,8)"), out);
    }

    @Test
    void reportWritesTheServerBundle() throws Exception {
        String out = send("/ld report");
        assertTrue(out.contains("[chat] {GREEN}Saved report to: "), out);
        String report = Files.readString(TestGame.dir.resolve("fenrobex-report.txt"));
        assertTrue(report.startsWith("Lag Detective Support Bundle\n"), report);
        assertTrue(report.contains(" - FenroBex (fenrobex) 1.0.0\n"), report);
        assertTrue(report.contains(" - View distance: 10\n"), report);
        // A report written by the server holds no client sample section.
        assertTrue(!report.contains("Client metrics"), report);
    }

    @Test
    void samplesReachOperatorsOnly() throws Exception {
        // Gives at least one sample time to reach the client before ClientState is read.
        send("wait 0.4");
        assertNotNull(ClientState.get().latestServer());
        sendUntil("/ld clientinfo", "[chat] {GRAY}Server TPS (from server): 20.0");
        send("deop");
        try {
            send("wait 0.1");
            // Clearing the client's copy after deop shows whether any new sample arrives; it stays
            // null because samples reach operators only.
            ClientState.get().setLatestServer(null);
            send("wait 0.6");
            assertNull(ClientState.get().latestServer());
        } finally {
            send("op");
        }
        // Once op is back, the next sample reaches the client and carries the same player count as
        // the sampler's latest snapshot.
        send("wait 0.6");
        assertEquals(FenroBexMod.serverSampler().latestSnapshot().playerCount(), ClientState.get().latestServer().playerCount());
    }

    @Test
    void configIsRewrittenWithEveryFieldAtStart() throws Exception {
        String config = Files.readString(TestGame.dir.resolve("config/fenrobex.json"));
        // The file TestGame wrote held only samplingIntervalMs, so the other two fields show that
        // it was rewritten with defaults filled in.
        assertTrue(config.contains("\"samplingIntervalMs\": 250"), config);
        assertTrue(config.contains("\"historyLength\": 120"), config);
        assertTrue(config.contains("\"confirmExternalLinks\": true"), config);
    }
}
