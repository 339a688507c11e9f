/*
 * Immutable value for one client sample: frame rate and frame times, client tick timings, heap, GC
 * deltas, ping and its change, and chunk events.
 */
package com.fenrobex.metrics.snapshot;

public record ClientMetricsSnapshot(
        double fps,
        double avgFrameTimeMs,
        double maxFrameTimeMs,
        double avgClientTickMs,
        double maxClientTickMs,
        long usedMemoryBytes,
        long maxMemoryBytes,
        long gcCollectionsDelta,
        long gcTimeMsDelta,
        int pingMs,
        int pingDeltaMs,
        int chunkLoads,
        int chunkUnloads
) { }
