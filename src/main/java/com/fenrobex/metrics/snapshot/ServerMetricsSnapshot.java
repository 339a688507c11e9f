/*
 * Immutable value for one server sample; ServerMetricsPayload writes and reads its components in
 * declaration order, so reordering them requires changing both.
 */
package com.fenrobex.metrics.snapshot;

public record ServerMetricsSnapshot(
        double avgMspt,
        double maxMspt,
        double tps,
        int playerCount,
        int entityCount,
        int chunkLoads,
        int chunkUnloads,
        long usedMemoryBytes,
        long maxMemoryBytes,
        long gcCollectionsDelta,
        long gcTimeMsDelta,
        int viewDistance,
        int simulationDistance
) { }
