/*
 * Reports how many garbage collections ran, and how many milliseconds they took, since the
 * previous poll, summed over all collector beans. The constructor records a baseline, so the first
 * pollDelta covers the time since construction.
 */
package com.fenrobex.util;

import java.lang.management.GarbageCollectorMXBean;
import java.lang.management.ManagementFactory;
import java.util.List;

public final class GcTracker {
    private long lastCollections = 0;
    private long lastTimeMs = 0;

    public GcTracker() {
        var now = readTotals();
        lastCollections = now[0];
        lastTimeMs = now[1];
    }

    public static final class GcDelta {
        public final long collectionsDelta;
        public final long timeMsDelta;

        public GcDelta(long c, long t) {
            this.collectionsDelta = c;
            this.timeMsDelta = t;
        }
    }

    public GcDelta pollDelta() {
        var now = readTotals();
        // Clamped at zero, so a total that drops between polls yields 0 rather than a negative
        // delta.
        long c = Math.max(0, now[0] - lastCollections);
        long t = Math.max(0, now[1] - lastTimeMs);
        lastCollections = now[0];
        lastTimeMs = now[1];
        return new GcDelta(c, t);
    }

    private static long[] readTotals() {
        List<GarbageCollectorMXBean> beans = ManagementFactory.getGarbageCollectorMXBeans();
        long c = 0;
        long t = 0;
        for (GarbageCollectorMXBean b : beans) {
            long bc = b.getCollectionCount();
            long bt = b.getCollectionTime();
            // A bean that cannot report a value returns -1. Skipping non-positive values keeps
            // such beans from lowering the total.
            if (bc > 0) c += bc;
            if (bt > 0) t += bt;
        }
        return new long[]{c, t};
    }
}
