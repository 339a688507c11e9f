/*
 * Assembles a plain-text support report as one string from config, metrics snapshots, diagnoses
 * and recommendations. Both entry points write sections into a single StringBuilder through shared
 * append helpers in a fixed order: header, mod list, metrics, diagnoses, then recommendations. The
 * client report adds a client metrics section before the server one. Null or empty snapshots and
 * lists produce a placeholder line instead of failing. The config must be non-null, because the
 * mod-list step reads its flag.
 */
package com.fenrobex.report;

import com.fenrobex.FenroBexMod;
import com.fenrobex.config.FenroBexConfig;
import com.fenrobex.diagnosis.Diagnosis;
import com.fenrobex.metrics.snapshot.ClientMetricsSnapshot;
import com.fenrobex.metrics.snapshot.ServerMetricsSnapshot;
import com.fenrobex.recommendation.Recommendation;
import com.fenrobex.util.FormatUtil;

import java.time.Instant;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;
import net.fabricmc.loader.api.metadata.ModMetadata;

/**
 * Builds a human-readable "Support Bundle" report.
 *
 * Client and server each have their own builder entry point,
 * but they share formatting helpers.
 */
public final class SupportReportBuilder {
    private SupportReportBuilder() {}

    /**
     * Client report: client snapshot plus an optional server snapshot.
     * If you only have client metrics, pass s as null.
     */
    public static String buildClientReport(
            FenroBexConfig cfg,
            ClientMetricsSnapshot c,
            ServerMetricsSnapshot s,
            List<Diagnosis> diagnoses,
            List<Recommendation> recs
    ) {
        // 4096 is only the initial capacity, and the builder grows if the mod list or evidence
        // text makes the report longer.
        StringBuilder sb = new StringBuilder(4096);

        appendHeader(sb, cfg);
        appendMods(sb, cfg);

        appendClientMetrics(sb, c);
        // Passing s as null is allowed and writes a single unavailable line for the server
        // section.
        appendServerMetrics(sb, s);

        appendDiagnoses(sb, diagnoses);
        appendRecommendations(sb, recs);

        return sb.toString();
    }

    /**
     * Server report: server snapshot only.
     */
    public static String buildServerReport(
            FenroBexConfig cfg,
            ServerMetricsSnapshot s,
            List<Diagnosis> diagnoses,
            List<Recommendation> recs
    ) {
        StringBuilder sb = new StringBuilder(4096);

        appendHeader(sb, cfg);
        appendMods(sb, cfg);

        // There is no client section here, so the server report goes straight from the mod list to
        // server metrics.
        appendServerMetrics(sb, s);

        appendDiagnoses(sb, diagnoses);
        appendRecommendations(sb, recs);

        return sb.toString();
    }

    /**
     * Each version is looked up by mod id in the Fabric loader and falls back to unknown when that
     * mod is not present; cfg is accepted but not read here.
     */
    private static void appendHeader(StringBuilder sb, FenroBexConfig cfg) {
        String mc = FabricLoader.getInstance()
                .getModContainer("minecraft")
                .map(m -> m.getMetadata().getVersion().getFriendlyString())
                .orElse("unknown");

        String loader = FabricLoader.getInstance()
                .getModContainer("fabricloader")
                .map(m -> m.getMetadata().getVersion().getFriendlyString())
                .orElse("unknown");

        String modV = FabricLoader.getInstance()
                .getModContainer(FenroBexMod.MOD_ID)
                .map(m -> m.getMetadata().getVersion().getFriendlyString())
                .orElse("unknown");

        sb.append("Lag Detective Support Bundle\n");
        // Instant.toString gives an ISO-8601 timestamp in UTC, so the printed time does not depend
        // on the machine's time zone.
        sb.append("Generated: ").append(Instant.now().toString()).append("\n");
        sb.append("Minecraft: ").append(mc).append("\n");
        sb.append("Fabric Loader: ").append(loader).append("\n");
        sb.append("Lag Detective: ").append(modV).append("\n");
        sb.append("\n");
    }

    private static void appendMods(StringBuilder sb, FenroBexConfig cfg) {
        // When the config flag is off, a single placeholder line replaces the whole mod list.
        if (!cfg.includeSystemInfoInReport) {
            sb.append("System/Mod list omitted by config.\n\n");
            return;
        }

        sb.append("Loaded mods:\n");
        // Writes one line per loaded mod, in the order the loader returns them, formatted as name
        // (id) version.
        for (ModContainer mod : FabricLoader.getInstance().getAllMods()) {
            ModMetadata meta = mod.getMetadata();
            sb.append(" - ")
                    .append(meta.getName())
                    .append(" (")
                    .append(meta.getId())
                    .append(") ")
                    .append(meta.getVersion().getFriendlyString())
                    .append("\n");
        }
        sb.append("\n");
    }

    private static void appendClientMetrics(StringBuilder sb, ClientMetricsSnapshot c) {
        // A null snapshot yields one placeholder line plus the blank separator, so the next
        // section stays separated.
        if (c == null) {
            sb.append("Client metrics: unavailable\n\n");
            return;
        }

        sb.append("Client metrics (last sample):\n");
        sb.append(" - FPS: ").append(FormatUtil.fmt0(c.fps())).append("\n");
        sb.append(" - Frame time: avg ")
                .append(FormatUtil.fmt1(c.avgFrameTimeMs())).append("ms, max ")
                .append(FormatUtil.fmt1(c.maxFrameTimeMs())).append("ms\n");

        sb.append(" - Client tick: avg ")
                .append(FormatUtil.fmt1(c.avgClientTickMs())).append("ms, max ")
                .append(FormatUtil.fmt1(c.maxClientTickMs())).append("ms\n");

        sb.append(" - Memory: ")
                .append(FormatUtil.toMiB(c.usedMemoryBytes())).append(" MiB / ")
                .append(FormatUtil.toMiB(c.maxMemoryBytes())).append(" MiB\n");

        sb.append(" - GC: ").append(c.gcCollectionsDelta()).append(" collections, ")
                .append(c.gcTimeMsDelta()).append("ms total\n");

        // A negative ping is treated as no measurement, and zero or more is printed along with its
        // change.
        if (c.pingMs() >= 0) {
            sb.append(" - Ping: ").append(c.pingMs()).append("ms (Δ ").append(c.pingDeltaMs()).append("ms)\n");
        } else {
            sb.append(" - Ping: unavailable\n");
        }

        // Loads and unloads are printed as +n / -m, for example +12 / -4.
        sb.append(" - Chunk activity: +").append(c.chunkLoads()).append(" / -").append(c.chunkUnloads()).append("\n");
        sb.append("\n");
    }

    private static void appendServerMetrics(StringBuilder sb, ServerMetricsSnapshot s) {
        if (s == null) {
            sb.append("Server metrics: unavailable\n\n");
            return;
        }

        sb.append("Server metrics (last sample):\n");
        sb.append(" - MSPT: avg ")
                .append(FormatUtil.fmt1(s.avgMspt())).append("ms, max ")
                .append(FormatUtil.fmt1(s.maxMspt())).append("ms\n");

        // The tilde marks the TPS figure as approximate in the output.
        sb.append(" - TPS: ~").append(FormatUtil.fmt1(s.tps())).append("\n");

        sb.append(" - Players: ").append(s.playerCount()).append("\n");
        sb.append(" - Entities (best effort): ").append(s.entityCount()).append("\n");

        sb.append(" - Chunk activity: +").append(s.chunkLoads()).append(" / -").append(s.chunkUnloads()).append("\n");

        sb.append(" - Memory: ")
                .append(FormatUtil.toMiB(s.usedMemoryBytes())).append(" MiB / ")
                .append(FormatUtil.toMiB(s.maxMemoryBytes())).append(" MiB\n");

        sb.append(" - GC: ").append(s.gcCollectionsDelta()).append(" collections, ")
                .append(s.gcTimeMsDelta()).append("ms total\n");

        // A negative view or simulation distance omits that line entirely rather than printing a
        // placeholder.
        if (s.viewDistance() >= 0) sb.append(" - View distance: ").append(s.viewDistance()).append("\n");
        if (s.simulationDistance() >= 0) sb.append(" - Simulation distance: ").append(s.simulationDistance()).append("\n");

        sb.append("\n");
    }

    private static void appendDiagnoses(StringBuilder sb, List<Diagnosis> diagnoses) {
        sb.append("Top diagnoses:\n");
        // Null and empty lists both print None, so the heading always appears.
        if (diagnoses == null || diagnoses.isEmpty()) {
            sb.append(" - None\n\n");
            return;
        }

        // show only the first 3 diagnoses in list order
        int i = 0;
        for (Diagnosis d : diagnoses) {
            // i is compared before it is incremented, so the entries seen at i 0, 1 and 2 print
            // and the fourth sees 3 and breaks; at most three lines appear, in list order and
            // without sorting.
            if (i++ >= 3) break;
            sb.append(" - ")
                    .append(d.category().name())
                    .append(" (")
                    .append(d.confidence())
                    .append("%): ")
                    .append(d.evidencePlain())
                    .append("\n");
        }
        sb.append("\n");
    }

    private static void appendRecommendations(StringBuilder sb, List<Recommendation> recs) {
        sb.append("Recommendations:\n");
        // This is the last section, and both the None case and the loop end without a trailing
        // blank line.
        if (recs == null || recs.isEmpty()) {
            sb.append(" - None\n");
            return;
        }

        for (Recommendation r : recs) {
            // Prints the recommendation id and its plain reason, not its title or description keys
            // or its actions.
            sb.append(" - ").append(r.id()).append(": ").append(r.whyPlain()).append("\n");
        }
    }
}
