/*
 * Times each client tick, sums the timings, and once samplingIntervalMs has passed turns them into
 * a ClientMetricsSnapshot together with frame rate, ping, heap, GC and chunk counts. The
 * constructor registers the listeners that drive everything: the tick-start listener stamps a
 * time, and the tick-end listener adds the duration and decides whether to sample. Each sample is
 * appended to four ring buffers and stored in ClientState. It is then passed through
 * DiagnosisEngine and RecommendationFactory, whose results go back into ClientState.
 */
package com.fenrobex.metrics.sampling;

import com.fenrobex.FenroBexMod;
import com.fenrobex.client.state.ClientState;
import com.fenrobex.config.FenroBexConfig;
import com.fenrobex.diagnosis.Diagnosis;
import com.fenrobex.diagnosis.DiagnosisEngine;
import com.fenrobex.metrics.snapshot.ClientMetricsSnapshot;
import com.fenrobex.recommendation.Recommendation;
import com.fenrobex.recommendation.RecommendationFactory;
import com.fenrobex.util.DoubleRingBuffer;
import com.fenrobex.util.GcTracker;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientChunkEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.class_310;
import net.minecraft.class_640;

/**
 * Builds one client snapshot per samplingIntervalMs from per-tick timings. Construct only once:
 * each instance registers two more tick listeners and two more chunk listeners.
 */
public final class ClientSampler {
    private final FenroBexConfig cfg;

    private final GcTracker gc = new GcTracker();

    /**
     * Each history gets one value per sample, with capacity cfg.historyLength; the accessors at
     * the end return these same instances.
     */
    private final DoubleRingBuffer fpsHistory;
    private final DoubleRingBuffer frameHistory;
    private final DoubleRingBuffer tickHistory;
    private final DoubleRingBuffer pingHistory;

    /**
     * Starts at construction time, so the first sample is taken on the first tick end at least
     * samplingIntervalMs later.
     */
    private long lastSampleMs = System.currentTimeMillis();

    /**
     * Running totals for the current interval, touched only by the tick listeners and
     * sampleAndReset, and cleared after each sample.
     */
    private long tickStartNs = 0L;
    private double tickAccumMs = 0.0;
    private double tickMaxMs = 0.0;
    private int tickCount = 0;

    /**
     * Atomic, so an increment from a chunk listener is not lost between the read and the reset
     * that getAndSet(0) performs as one step.
     */
    private final AtomicInteger chunkLoads = new AtomicInteger();
    private final AtomicInteger chunkUnloads = new AtomicInteger();

    /**
     * -1 marks an unknown value; lastPingMs keeps the previous sample's ping for computing the
     * delta.
     */
    private double lastFpsEstimate = -1.0;
    private double lastFrameMs = -1.0;
    private int lastPingMs = -1;

    public ClientSampler() {
        this.cfg = FenroBexMod.config();
        this.fpsHistory = new DoubleRingBuffer(cfg.historyLength);
        this.frameHistory = new DoubleRingBuffer(cfg.historyLength);
        this.tickHistory = new DoubleRingBuffer(cfg.historyLength);
        this.pingHistory = new DoubleRingBuffer(cfg.historyLength);

        ClientTickEvents.START_CLIENT_TICK.register(client -> tickStartNs = System.nanoTime());
        ClientTickEvents.END_CLIENT_TICK.register(this::onClientTickEnd);
        ClientChunkEvents.CHUNK_LOAD.register((world, chunk) -> chunkLoads.incrementAndGet());
        ClientChunkEvents.CHUNK_UNLOAD.register((world, chunk) -> chunkUnloads.incrementAndGet());
    }

    private void onClientTickEnd(class_310 client) {
        long end = System.nanoTime();
        // Clamped so a negative difference adds 0 ms instead of lowering the total.
        long durNs = Math.max(0L, end - tickStartNs);
        double ms = durNs / 1_000_000.0;

        tickAccumMs += ms;
        tickMaxMs = Math.max(tickMaxMs, ms);
        tickCount++;

        long now = System.currentTimeMillis();
        // With samplingIntervalMs = 1000 and ticks about 50 ms apart, roughly 20 tick durations
        // are folded into each sample.
        if (now - lastSampleMs >= cfg.samplingIntervalMs) {
            sampleAndReset(client, now);
        }
    }

    private void sampleAndReset(class_310 client, long nowMs) {
        // Guards the average below against dividing by zero ticks.
        if (tickCount <= 0) return;

        int fpsNow = class_310.method_1551().method_47599();
        // A non-positive reading becomes -1, and the frame time follows it: 50 fps gives 1000 / 50
        // = 20 ms, while an unknown fps leaves -1.
        lastFpsEstimate = (fpsNow > 0) ? fpsNow : -1.0;
        lastFrameMs = (lastFpsEstimate > 0.0) ? (1000.0 / lastFpsEstimate) : -1.0;

        // Mean over the interval, e.g. 60 ms across 20 ticks gives 3 ms.
        double avgClientTickMs = tickAccumMs / tickCount;

        // Stays -1 unless both client members are non-null and an entry exists for the key from
        // method_5667.
        int pingMs = -1;
        if (client.method_1562() != null && client.field_1724 != null) {
            class_640 entry = client.method_1562().method_2871(client.field_1724.method_5667());
            if (entry != null) {
                pingMs = entry.method_2959();
            }
        }
        // The size of the change since the previous sample, 0 while either ping is unknown.
        int pingDeltaMs = (pingMs >= 0 && lastPingMs >= 0) ? Math.abs(pingMs - lastPingMs) : 0;
        // Saved even when -1, so the sample after an unknown ping reports a delta of 0.
        lastPingMs = pingMs;

        Runtime rt = Runtime.getRuntime();
        long used = rt.totalMemory() - rt.freeMemory();
        long max = rt.maxMemory();

        GcTracker.GcDelta g = gc.pollDelta();

        // The frame time from the FPS is the only frame figure, so it fills both frame slots.
        var snap = new ClientMetricsSnapshot(
                lastFpsEstimate,
                lastFrameMs,
                lastFrameMs,
                avgClientTickMs,
                tickMaxMs,
                used,
                max,
                g.collectionsDelta,
                g.timeMsDelta,
                pingMs,
                pingDeltaMs,
                chunkLoads.getAndSet(0),
                chunkUnloads.getAndSet(0)
        );

        fpsHistory.add(lastFpsEstimate);
        frameHistory.add(lastFrameMs);
        tickHistory.add(avgClientTickMs);
        // An unknown ping is stored as 0 in the history, while the snapshot keeps -1.
        pingHistory.add(pingMs >= 0 ? pingMs : 0.0);

        // The new snapshot is stored first; diagnosis then pairs it with whatever server snapshot
        // ClientState currently holds.
        ClientState.get().setLatestClient(snap);

        List<Diagnosis> diags = DiagnosisEngine.diagnoseClient(snap, ClientState.get().latestServer());
        List<Recommendation> recs = RecommendationFactory.buildClientRecommendations(diags);
        ClientState.get().setDiagnoses(diags);
        ClientState.get().setRecommendations(recs);

        // Cleared only after a completed sample, so the next interval starts at nowMs with empty
        // totals.
        tickAccumMs = 0.0;
        tickMaxMs = 0.0;
        tickCount = 0;
        lastSampleMs = nowMs;
    }

    public DoubleRingBuffer fpsHistory() { return fpsHistory; }
    public DoubleRingBuffer frameHistory() { return frameHistory; }
    public DoubleRingBuffer tickHistory() { return tickHistory; }
    public DoubleRingBuffer pingHistory() { return pingHistory; }
}
