/*
 * Aggregates server tick durations into one ServerMetricsSnapshot per samplingIntervalMs, driven
 * by calls from outside. onServerTickStart and onServerTickEnd are called around each tick, and
 * onChunkLoad and onChunkUnload are called on chunk events. When the interval has elapsed, the end
 * call builds the snapshot, hands it to the session manager, and derives diagnoses and
 * recommendations. If enabled, it also sends the snapshot as a ServerMetricsPayload. The results
 * are kept in volatile fields for the accessor methods.
 */
package com.fenrobex.metrics.sampling;

import com.fenrobex.FenroBexMod;
import com.fenrobex.config.FenroBexConfig;
import com.fenrobex.diagnosis.Diagnosis;
import com.fenrobex.diagnosis.DiagnosisEngine;
import com.fenrobex.metrics.snapshot.ServerMetricsSnapshot;
import com.fenrobex.net.ServerMetricsPayload;
import com.fenrobex.recommendation.Recommendation;
import com.fenrobex.recommendation.RecommendationFactory;
import com.fenrobex.server.EntityCountHelper;
import com.fenrobex.server.ProfileSessionManager;
import com.fenrobex.util.DoubleRingBuffer;
import com.fenrobex.util.GcTracker;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

public final class ServerSampler {
    private final MinecraftServer server;
    private final FenroBexConfig cfg;

    private final GcTracker gc = new GcTracker();
    private final DoubleRingBuffer msptHistory;

    /**
     * Volatile so a thread calling the accessors sees the reference most recently assigned by
     * sampleAndReset; each value is replaced whole.
     */
    private volatile ServerMetricsSnapshot latest;
    private volatile List<Diagnosis> diagnoses = List.of();
    private volatile List<Recommendation> recs = List.of();

    /**
     * Plain fields, updated only by the tick callbacks and sampleAndReset.
     */
    private long tickStartNs = 0L;
    private double tickAccumMs = 0.0;
    private double tickMaxMs = 0.0;
    private int tickCount = 0;

    private final AtomicInteger chunkLoads = new AtomicInteger();
    private final AtomicInteger chunkUnloads = new AtomicInteger();

    private long lastSampleMs = System.currentTimeMillis();

    public ServerSampler(MinecraftServer server, FenroBexConfig cfg) {
        this.server = server;
        this.cfg = cfg;
        this.msptHistory = new DoubleRingBuffer(cfg.historyLength);
    }

    public MinecraftServer server() { return server; }

    /**
     * Must precede onServerTickEnd for the same tick, otherwise the end call measures from an
     * older stamp.
     */
    public void onServerTickStart() {
        tickStartNs = System.nanoTime();
    }

    public void onServerTickEnd() {
        long end = System.nanoTime();
        // Negative differences count as 0 ms.
        long durNs = Math.max(0L, end - tickStartNs);
        double ms = durNs / 1_000_000.0;

        tickAccumMs += ms;
        tickMaxMs = Math.max(tickMaxMs, ms);
        tickCount++;

        long now = System.currentTimeMillis();
        if (now - lastSampleMs >= cfg.samplingIntervalMs) {
            sampleAndReset(now);
        }
    }

    public void onChunkLoad() { chunkLoads.incrementAndGet(); }
    public void onChunkUnload() { chunkUnloads.incrementAndGet(); }

    private void sampleAndReset(long nowMs) {
        if (tickCount <= 0) return;

        double avgMspt = tickAccumMs / tickCount;
        double maxMspt = tickMaxMs;
        // TPS is 1000 / avgMspt held to 0..20: 40 ms gives 25, which is clamped to 20, and 80 ms
        // gives 12.5. The 1e-9 floor keeps an average of 0 from dividing by zero.
        double tps = Math.max(0.0, Math.min(20.0, 1000.0 / Math.max(1e-9, avgMspt)));

        msptHistory.add(avgMspt);

        int players = server.method_3788();
        int entities = EntityCountHelper.countEntitiesBestEffort(server);
        // A negative count from the helper is recorded as 0.
        if (entities < 0) entities = 0;

        // Read and cleared in one step, so events arriving during the sample count toward the next
        // interval.
        int loads = chunkLoads.getAndSet(0);
        int unloads = chunkUnloads.getAndSet(0);

        Runtime rt = Runtime.getRuntime();
        long used = rt.totalMemory() - rt.freeMemory();
        long max = rt.maxMemory();

        GcTracker.GcDelta g = gc.pollDelta();

        int vd = server.method_3760().method_14568();
        int sd = server.method_3760().method_38651();

        latest = new ServerMetricsSnapshot(
                avgMspt, maxMspt, tps,
                players, entities,
                loads, unloads,
                used, max,
                g.collectionsDelta, g.timeMsDelta,
                vd, sd
        );

        ProfileSessionManager mgr = FenroBexMod.sessionManager();
        // Skipped when FenroBexMod.sessionManager() returns null.
        if (mgr != null) mgr.tick(latest);

        diagnoses = DiagnosisEngine.diagnoseServer(latest);
        // Built from the diagnoses computed on the line above.
        recs = RecommendationFactory.buildServerRecommendations(diagnoses);

        if (cfg.enableServerBroadcastPackets) {
            broadcastToOps(latest);
        }

        // Cleared after publishing, which starts the next interval at nowMs.
        tickAccumMs = 0.0;
        tickMaxMs = 0.0;
        tickCount = 0;
        lastSampleMs = nowMs;
    }

    /**
     * Sends one payload instance to each player from method_14571() for whom method_14569 accepts
     * that player's method_72498() value.
     */
    private void broadcastToOps(ServerMetricsSnapshot snap) {
        ServerMetricsPayload payload = new ServerMetricsPayload(snap);

        for (class_3222 player : server.method_3760().method_14571()) {
            if (server.method_3760().method_14569(player.method_72498())) {
                ServerPlayNetworking.send(player, payload);
            }
        }
    }

    public ServerMetricsSnapshot latestSnapshot() { return latest; }
    /**
     * Falls back to an empty list if the field is null.
     */
    public List<Diagnosis> latestDiagnoses() { return diagnoses != null ? diagnoses : List.of(); }
    public List<Recommendation> latestRecommendations() { return recs != null ? recs : List.of(); }
    public DoubleRingBuffer msptHistory() { return msptHistory; }

    public void shutdown() {
    }
}
