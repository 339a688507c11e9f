package com.fenrobex.diagnosis;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenrobex.metrics.snapshot.ClientMetricsSnapshot;
import com.fenrobex.metrics.snapshot.ServerMetricsSnapshot;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Pins the confidence tiers of the DiagnosisEngine rules by building snapshots with one metric
 * raised at a time. diagnoseClient takes a client snapshot plus an optional server one and ranks
 * every matching rule by confidence, while diagnoseServer applies the server rules alone. When
 * nothing matches, the result is a single UNKNOWN diagnosis, with confidence 10 when a snapshot is
 * given and 0 when it is null.
 */
class DiagnosisEngineTest {
    /**
     * The frame time is passed twice and the tick time is followed by twice its value, with the
     * next two fields set to 0; only the named arguments vary between tests.
     */
    private static ClientMetricsSnapshot client(double fps, double frame, double tick, long gcs, long gcMs, int ping, int delta, int loads, int unloads) {
        return new ClientMetricsSnapshot(fps, frame, frame, tick, tick * 2, 0, 0, gcs, gcMs, ping, delta, loads, unloads);
    }

    private static ClientMetricsSnapshot quiet() {
        // 120 FPS, 8 ms frames, 1 ms ticks and 20 ms ping trigger no client rule, which the
        // UNKNOWN test relies on.
        return client(120, 8, 1, 0, 0, 20, 0, 0, 0);
    }

    private static ServerMetricsSnapshot server(double mspt, int loads, long gcs, long gcMs) {
        // TPS is derived from MSPT and capped at 20: MSPT 56 gives 1000/56, about 17.9, while MSPT
        // 10 gives 100, which is capped to 20.
        return new ServerMetricsSnapshot(mspt, mspt * 2, Math.min(20, 1000 / mspt), 1, 10, loads, 0, 0, 0, gcs, gcMs, 10, 10);
    }

    private static int confidence(List<Diagnosis> diagnoses, LagCategory category) {
        // Gives 0 when the category is absent, so an expected 0 means the rule did not fire.
        return diagnoses.stream().filter(d -> d.category() == category).mapToInt(Diagnosis::confidence).findFirst().orElse(0);
    }

    @Test
    void clientRenderAndTickTiers() {
        // FPS 30, 50 and 65 with their frame times give the 80, 60 and 40 tiers; -1 for both gives
        // no render diagnosis.
        assertEquals(80, confidence(DiagnosisEngine.diagnoseClient(client(30, 33, 5, 0, 0, 20, 0, 0, 0), null), LagCategory.RENDER_BOUND));
        assertEquals(60, confidence(DiagnosisEngine.diagnoseClient(client(50, 20, 9, 0, 0, 20, 0, 0, 0), null), LagCategory.RENDER_BOUND));
        assertEquals(40, confidence(DiagnosisEngine.diagnoseClient(client(65, 17, 11, 0, 0, 20, 0, 0, 0), null), LagCategory.RENDER_BOUND));
        assertEquals(0, confidence(DiagnosisEngine.diagnoseClient(client(-1, -1, 1, 0, 0, 20, 0, 0, 0), null), LagCategory.RENDER_BOUND));
        // Tick times of 19, 13 and 10 ms reach the 85, 65 and 45 tiers, and 9 ms falls below the
        // lowest.
        assertEquals(85, confidence(DiagnosisEngine.diagnoseClient(client(120, 8, 19, 0, 0, 20, 0, 0, 0), null), LagCategory.CLIENT_TICK_BOUND));
        assertEquals(65, confidence(DiagnosisEngine.diagnoseClient(client(120, 8, 13, 0, 0, 20, 0, 0, 0), null), LagCategory.CLIENT_TICK_BOUND));
        assertEquals(45, confidence(DiagnosisEngine.diagnoseClient(client(120, 8, 10, 0, 0, 20, 0, 0, 0), null), LagCategory.CLIENT_TICK_BOUND));
        assertEquals(0, confidence(DiagnosisEngine.diagnoseClient(client(120, 8, 9, 0, 0, 20, 0, 0, 0), null), LagCategory.CLIENT_TICK_BOUND));
    }

    @Test
    void gcNetworkAndChunkRules() {
        // One collection alone gives 45. With no collections, 21 ms of GC gives 51 but 20 ms gives
        // nothing, so the time threshold is strictly above 20.
        assertEquals(45, confidence(DiagnosisEngine.diagnoseClient(client(120, 8, 1, 1, 0, 20, 0, 0, 0), null), LagCategory.GC_STUTTER));
        assertEquals(51, confidence(DiagnosisEngine.diagnoseClient(client(120, 8, 1, 0, 21, 20, 0, 0, 0), null), LagCategory.GC_STUTTER));
        assertEquals(0, confidence(DiagnosisEngine.diagnoseClient(client(120, 8, 1, 0, 20, 20, 0, 0, 0), null), LagCategory.GC_STUTTER));
        // 5 server collections taking 50 ms reach the top GC tier of 90.
        assertEquals(90, confidence(DiagnosisEngine.diagnoseServer(server(5, 0, 5, 50)), LagCategory.GC_STUTTER));

        // A 130 ms jump gives 75 even at 90 ms ping; 161 ms of ping alone gives 55 and a 51 ms
        // jump alone gives 35; a ping of -1 gives no network diagnosis despite a 200 ms jump.
        assertEquals(75, confidence(DiagnosisEngine.diagnoseClient(client(120, 8, 1, 0, 0, 90, 130, 0, 0), null), LagCategory.NETWORK));
        assertEquals(55, confidence(DiagnosisEngine.diagnoseClient(client(120, 8, 1, 0, 0, 161, 0, 0, 0), null), LagCategory.NETWORK));
        assertEquals(35, confidence(DiagnosisEngine.diagnoseClient(client(120, 8, 1, 0, 0, 20, 51, 0, 0), null), LagCategory.NETWORK));
        assertEquals(0, confidence(DiagnosisEngine.diagnoseClient(client(120, 8, 1, 0, 0, -1, 200, 0, 0), null), LagCategory.NETWORK));

        // Client tiers are 10/20/40 of loads plus unloads, the server's 20/40/80.
        List<Diagnosis> chunks = DiagnosisEngine.diagnoseClient(client(120, 8, 3, 0, 0, 20, 0, 25, 15), null);
        // 25 loads plus 15 unloads make 40, the top client tier, for 70, while 5 + 5 = 10 makes
        // the lowest, 30; the evidence ends with the frame value of 8 as the spike.
        assertEquals(70, confidence(chunks, LagCategory.CHUNK_IO));
        assertTrue(chunks.get(0).evidencePlain().endsWith("(+25 / -15) and spikes reached 8.0ms."), chunks.get(0).evidencePlain());
        assertEquals(30, confidence(DiagnosisEngine.diagnoseClient(client(120, 8, 1, 0, 0, 20, 0, 5, 5), null), LagCategory.CHUNK_IO));
        // 19 server loads stay under the first tier of 20, while 40 and 80 reach the 50 and 70
        // tiers.
        assertEquals(0, confidence(DiagnosisEngine.diagnoseServer(server(5, 19, 0, 0)), LagCategory.CHUNK_IO));
        assertEquals(50, confidence(DiagnosisEngine.diagnoseServer(server(5, 40, 0, 0)), LagCategory.CHUNK_IO));
        assertEquals(70, confidence(DiagnosisEngine.diagnoseServer(server(5, 80, 0, 0)), LagCategory.CHUNK_IO));
    }

    @Test
    void serverMsptTiersAlsoRankInTheClientView() {
        // MSPT 56, 45, 31 and 23 reach the 90, 75, 55 and 35 tiers.
        assertEquals(90, confidence(DiagnosisEngine.diagnoseServer(server(56, 0, 0, 0)), LagCategory.SERVER_TICK_BOUND));
        assertEquals(75, confidence(DiagnosisEngine.diagnoseServer(server(45, 0, 0, 0)), LagCategory.SERVER_TICK_BOUND));
        assertEquals(55, confidence(DiagnosisEngine.diagnoseServer(server(31, 0, 0, 0)), LagCategory.SERVER_TICK_BOUND));
        assertEquals(35, confidence(DiagnosisEngine.diagnoseServer(server(23, 0, 0, 0)), LagCategory.SERVER_TICK_BOUND));

        // Highest confidence first; the server's rule ranks among the client's.
        List<Diagnosis> both = DiagnosisEngine.diagnoseClient(client(120, 8, 13, 0, 0, 20, 0, 0, 0), server(45, 0, 0, 0));
        // The server's 75 outranks client tick's 65, but with 19 ms ticks the client rule's 85
        // comes first instead.
        assertEquals(List.of(LagCategory.SERVER_TICK_BOUND, LagCategory.CLIENT_TICK_BOUND), both.stream().map(Diagnosis::category).toList());
        assertEquals(LagCategory.CLIENT_TICK_BOUND, DiagnosisEngine.diagnoseClient(client(120, 8, 19, 0, 0, 20, 0, 0, 0), server(45, 0, 0, 0)).get(0).category());
    }

    @Test
    void unknownWhenNothingMatchesOrNothingIsKnown() {
        // A quiet client together with a server at MSPT 10 gives only UNKNOWN.
        assertEquals(List.of(LagCategory.UNKNOWN), DiagnosisEngine.diagnoseClient(quiet(), server(10, 0, 0, 0)).stream().map(Diagnosis::category).toList());
        assertEquals(10, DiagnosisEngine.diagnoseClient(quiet(), null).get(0).confidence());
        // Without a client snapshot, even a server at MSPT 56, worth 90 on its own, yields a first
        // result of 0, so no server rule is applied.
        assertEquals(0, DiagnosisEngine.diagnoseClient(null, server(56, 0, 0, 0)).get(0).confidence());
        assertEquals(10, DiagnosisEngine.diagnoseServer(server(10, 0, 0, 0)).get(0).confidence());
        assertEquals(0, DiagnosisEngine.diagnoseServer(null).get(0).confidence());
    }
}
