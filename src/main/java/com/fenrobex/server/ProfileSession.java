/*
 * Samples tick timing and per-chunk entity counts at most once per second for a fixed duration,
 * then formats them into a plain-text report. Each tick call passes a metrics snapshot. When a
 * second has passed, tick folds the snapshot's MSPT into a running peak and sum, rescans every
 * world's chunks and reports whether the duration has elapsed. buildReport reads those
 * accumulators and is meant for after tick returns true. notifyDone sends a fixed message to the
 * invoker through method_9226.
 */
package com.fenrobex.server;

import com.fenrobex.metrics.snapshot.ServerMetricsSnapshot;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_124;
import net.minecraft.class_1923;
import net.minecraft.class_2168;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.server.MinecraftServer;

public final class ProfileSession {
    public static final int DEFAULT_SECONDS = 180;

    public record ChunkEntityHotspot(class_1923 pos, int entityCount, String worldKey) {}

    private final UUID sessionId = UUID.randomUUID();
    private final MinecraftServer server;
    private final class_2168 invoker;

    private final long durationMs;
    private final long startMs;
    /**
     * Starts equal to startMs, so the first sample is taken only once a full second has passed
     * since construction.
     */
    private long lastSampleMs;

    // perf accumulators
    private double maxMspt = 0.0;
    /**
     * Sum of each sample's average MSPT; buildReport divides it by samples to get the session
     * average.
     */
    private double avgMsptSum = 0.0;
    private int samples = 0;

    // chunk perf
    private int maxEntitiesInChunk = 0;
    /**
     * Peak over the whole session. topHotspots, by contrast, is cleared and refilled on every
     * scan, so the top list reflects only the latest sample.
     */
    private ChunkEntityHotspot maxHotspot = null;
    private final List<ChunkEntityHotspot> topHotspots = new ArrayList<>();

    public ProfileSession(MinecraftServer server, class_2168 invoker, long durationMs) {
        this.server = server;
        this.invoker = invoker;
        this.durationMs = durationMs;
        this.startMs = System.currentTimeMillis();
        this.lastSampleMs = startMs;
    }

    public UUID id() { return sessionId; }
    public class_2168 invoker() { return invoker; }

    /**
     * Returns true once durationMs has elapsed since construction. Calls within 1000 ms of the
     * last sample return false without changing any state.
     */
    public boolean tick(ServerMetricsSnapshot snap) {
        long now = System.currentTimeMillis();
        if (now - lastSampleMs < 1000L) return false;
        lastSampleMs = now;

        maxMspt = Math.max(maxMspt, snap.maxMspt());
        avgMsptSum += snap.avgMspt();
        samples++;

        // chunk hotspots: count entities per chunk on each sample
        scanHotChunks();

        return (now - startMs) >= durationMs;
    }

    private void scanHotChunks() {
        topHotspots.clear();
        for (class_3218 world : server.method_3738()) {
            String worldKey = world.method_27983().method_29177().toString();
            // count entities per chunk (best-effort)
            Map<Long, Integer> counts = new HashMap<>(2048);
            // Shifting block x and z right by 4 floors them to chunk coordinates, so x = -1 lands
            // in chunk -1 and x = 17 in chunk 1.
            world.method_27909().forEach(e -> {
                int cx = e.method_24515().method_10263() >> 4;
                int cz = e.method_24515().method_10260() >> 4;
                // Chunk x goes in the high 32 bits. Chunk z goes in the low 32, masked so a
                // negative z does not sign-extend over x.
                long key = (((long) cx) << 32) ^ (cz & 0xffffffffL);
                counts.put(key, counts.getOrDefault(key, 0) + 1);
            });

            for (var en : counts.entrySet()) {
                int count = en.getValue();
                if (count <= 0) continue;
                int cx = (int) (en.getKey() >> 32);
                int cz = (int) (long) en.getKey();
                var hs = new ChunkEntityHotspot(new class_1923(cx, cz), count, worldKey);
                topHotspots.add(hs);
                // Strict comparison keeps the first chunk found at a tied peak, across worlds and
                // across samples.
                if (count > maxEntitiesInChunk) {
                    maxEntitiesInChunk = count;
                    maxHotspot = hs;
                }
            }
        }
        // Keep top 10
        topHotspots.sort(Comparator.comparingInt(ChunkEntityHotspot::entityCount).reversed());
        // Entries are added in HashMap iteration order, so chunks with equal counts may swap
        // places between reports.
        if (topHotspots.size() > 10) topHotspots.subList(10, topHotspots.size()).clear();
    }

    public String buildReport(ServerMetricsSnapshot latestSnap) {
        // With no samples the average is -1, which fmt1 prints as N/A. TPS is 1000 / avgMspt
        // capped at 20, so 25 ms gives 20.0 and 80 ms gives 12.5.
        double avgMspt = samples > 0 ? (avgMsptSum / samples) : -1.0;
        double avgTps = (avgMspt > 0) ? Math.min(20.0, 1000.0 / avgMspt) : -1.0;

        StringBuilder sb = new StringBuilder();
        sb.append("Lag Detective - Session Report\n");
        sb.append("Session ID: ").append(sessionId).append("\n");
        // Integer division truncates, so a 5500 ms duration prints as 5s.
        sb.append("Duration: ").append(durationMs / 1000).append("s\n\n");

        sb.append("Server tick:\n");
        sb.append("  Avg MSPT: ").append(fmt1(avgMspt)).append("\n");
        sb.append("  Max MSPT: ").append(fmt1(maxMspt)).append("\n");
        sb.append("  Avg TPS (estimate): ").append(fmt1(avgTps)).append("\n\n");

        sb.append("Entity hotspots:\n");
        // maxHotspot stays null until some scan finds at least one entity, for example when no
        // sample was ever taken.
        if (maxHotspot == null) {
            sb.append("  None detected / unavailable\n");
        } else {
            sb.append("  Max entities in one chunk: ").append(maxEntitiesInChunk).append("\n");
            sb.append("  Worst chunk: ").append(maxHotspot.worldKey()).append(" @ ")
                    .append(maxHotspot.pos().field_9181).append(", ").append(maxHotspot.pos().field_9180).append("\n");
            sb.append("  Top hotspots:\n");
            for (var hs : topHotspots) {
                sb.append("   - ").append(hs.entityCount()).append(" entities : ")
                        .append(hs.worldKey()).append(" @ ").append(hs.pos().field_9181).append(", ").append(hs.pos().field_9180).append("\n");
            }
        }

        sb.append("\nLatest snapshot:\n");
        sb.append("  Players: ").append(latestSnap.playerCount()).append("\n");
        sb.append("  Entities (total best-effort): ").append(latestSnap.entityCount()).append("\n");
        sb.append("  Chunk loads/s: ").append(latestSnap.chunkLoads()).append("\n");
        sb.append("  Chunk unloads/s: ").append(latestSnap.chunkUnloads()).append("\n");

        sb.append("\nSuggested next steps:\n");
        // Uses the session-wide peak: 400 or more counts as high, 200 to 399 as moderate.
        if (maxEntitiesInChunk >= 400) {
            sb.append("  - HIGH entity concentration detected. Investigate the worst chunk. Remove excess mobs/items.\n");
        } else if (maxEntitiesInChunk >= 200) {
            sb.append("  - Moderate entity concentration. Check farms, hoppers, item piles.\n");
        } else {
            sb.append("  - No extreme hotspots. If MSPT is high, suspect chunk gen/IO or heavy mods.\n");
        }
        sb.append("  - Reduce simulation distance / view distance.\n");
        sb.append("  - Use /fenrobex report for full bundle.\n");
        return sb.toString();
    }

    public void notifyDone() {
        invoker.method_9226(() -> class_2561.method_43470("Test over, here is the report. Open /fenrobex ui → Report tab (History).")
                .method_27692(class_124.field_1060), false);
    }

    /**
     * The -1 placeholders from buildReport print as N/A. Locale.ROOT keeps a dot as the decimal
     * separator.
     */
    private static String fmt1(double v) {
        if (v < 0) return "N/A";
        return String.format(Locale.ROOT, "%.1f", v);
    }
}
