/*
 * Registers operator-gated server commands under three root names. They report figures from the
 * sampler's latest metrics snapshot, break down entity counts per loaded chunk and list the top
 * diagnoses. They can also write a support report to the game directory and start or stop a timed
 * profiling session through the session manager. Metric commands go through requireSnap, which
 * prints a wait message and yields null until the sampler has produced a snapshot. All replies go
 * through feedback with broadcastOps set to false. Every handler returns 1, including refusal
 * paths, so an outcome is visible only in the chat text.
 */
package com.fenrobex.command;

import com.fenrobex.FenroBexMod;
import com.fenrobex.diagnosis.Diagnosis;
import com.fenrobex.metrics.sampling.ServerSampler;
import com.fenrobex.metrics.snapshot.ServerMetricsSnapshot;
import com.fenrobex.report.SupportReportBuilder;
import com.fenrobex.server.ChunkEntityScanner;
import com.fenrobex.server.ProfileSession;
import com.fenrobex.server.ProfileSessionManager;
import com.fenrobex.util.FormatUtil;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.context.CommandContext;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_124;
import net.minecraft.class_1923;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

public final class ServerFenroBexCommands {
    private ServerFenroBexCommands() {}

    /**
     * The requires predicate on each root calls this method. A class_3222 source passes only when
     * method_14569 on the server's method_3760 accepts its method_72498 value, and if that fails,
     * no subcommand under that root is available to the player.
     */
    private static boolean isOp(class_2168 src) {
        if (src.method_9228() instanceof class_3222 player) {
            return src.method_9211().method_3760().method_14569(player.method_72498());
        }
        return true; // non-player sources are allowed
    }

    /**
     * The same tree is built three times, once per alias, so every subcommand and the permission
     * check apply identically to each root.
     */
    public static void register(CommandDispatcher<class_2168> dispatcher) {
        registerRoot(dispatcher, "fenrobex");
        registerRoot(dispatcher, "lagdetector");
        registerRoot(dispatcher, "ld");
    }

    /**
     * "tps" and "servertps" share one handler. "start" without an argument uses
     * ProfileSession.DEFAULT_SECONDS. With an argument, Brigadier's integer(5, 1800) rejects
     * values outside 5 to 1800 at parse time, before start is ever called.
     */
    private static void registerRoot(CommandDispatcher<class_2168> dispatcher, String root) {
        dispatcher.register(
                class_2170.method_9247(root)
                        .requires(ServerFenroBexCommands::isOp)
                        .executes(ctx -> help(ctx.getSource()))
                        .then(class_2170.method_9247("help").executes(ctx -> help(ctx.getSource())))
                        .then(class_2170.method_9247("status").executes(ServerFenroBexCommands::status))
                        .then(class_2170.method_9247("top").executes(ServerFenroBexCommands::top))
                        .then(class_2170.method_9247("report").executes(ServerFenroBexCommands::report))
                        .then(class_2170.method_9247("ui").executes(ctx -> ui(ctx.getSource())))
                        .then(class_2170.method_9247("tps").executes(ServerFenroBexCommands::tps))
                        .then(class_2170.method_9247("servertps").executes(ServerFenroBexCommands::tps))
                        .then(class_2170.method_9247("mspt").executes(ServerFenroBexCommands::mspt))
                        .then(class_2170.method_9247("serverinfo").executes(ServerFenroBexCommands::serverinfo))
                        .then(class_2170.method_9247("entity").executes(ServerFenroBexCommands::entity))
                        .then(class_2170.method_9247("start")
                                .executes(ctx -> start(ctx.getSource(), ProfileSession.DEFAULT_SECONDS))
                                .then(class_2170.method_9244("seconds", IntegerArgumentType.integer(5, 1800))
                                        .executes(ctx -> start(ctx.getSource(), IntegerArgumentType.getInteger(ctx, "seconds")))
                                )
                        )
                        .then(class_2170.method_9247("stop").executes(ctx -> stop(ctx.getSource())))
        );
    }

    /**
     * The text is wrapped in a supplier for method_9226, and broadcastOps is passed straight
     * through as its second argument.
     */
    private static void feedback(class_2168 src, class_2561 text, boolean broadcastOps) {
        src.method_9226(() -> text, broadcastOps);
    }

    /**
     * Returns null, after telling the sender to wait, when either the sampler or its latest
     * snapshot is missing. Callers must return immediately on null.
     */
    private static ServerMetricsSnapshot requireSnap(class_2168 src) {
        ServerSampler sampler = FenroBexMod.serverSampler();
        if (sampler == null || sampler.latestSnapshot() == null) {
            feedback(src, class_2561.method_43470("No server metrics collected yet. Wait ~1 second and try again."), false);
            return null;
        }
        return sampler.latestSnapshot();
    }

    /**
     * Unlike the client help, these lines always name "/ld", whichever root was typed.
     */
    private static int help(class_2168 src) {
        feedback(src, class_2561.method_43470("§eLag Detective Commands (Server):"), false);
        feedback(src, class_2561.method_43470("§7/ld status §f- Server summary"), false);
        feedback(src, class_2561.method_43470("§7/ld tps §f- TPS estimate"), false);
        feedback(src, class_2561.method_43470("§7/ld mspt §f- MSPT avg/max"), false);
        feedback(src, class_2561.method_43470("§7/ld serverinfo §f- Full server debug info"), false);
        feedback(src, class_2561.method_43470("§7/ld entity §f- Entity counts per chunk"), false);
        feedback(src, class_2561.method_43470("§7/ld top §f- Top suspected causes"), false);
        feedback(src, class_2561.method_43470("§7/ld report §f- Save support report"), false);
        feedback(src, class_2561.method_43470("§7/ld start [seconds] §f- Timed lag test"), false);
        feedback(src, class_2561.method_43470("§7/ld stop §f- Stop timed test"), false);
        feedback(src, class_2561.method_43470("§7/ld ui §f- Client-only UI"), false);
        return 1;
    }

    private static int ui(class_2168 src) {
        feedback(src, class_2561.method_43470("UI is client-only. Use /ld status or /ld report."), false);
        return 1;
    }

    /**
     * Refuses to start when the manager is absent or a session is already running, so only one
     * timed test exists at a time. The confirmation is sent only after mgr.start returns.
     */
    private static int start(class_2168 src, int seconds) {
        ProfileSessionManager mgr = FenroBexMod.sessionManager();
        if (mgr == null) {
            feedback(src, class_2561.method_43470("Session system unavailable (not initialized)."), false);
            return 1;
        }
        if (mgr.isRunning()) {
            feedback(src, class_2561.method_43470("A lag test is already running. Use /ld stop first."), false);
            return 1;
        }
        mgr.start(src, seconds);
        feedback(src, class_2561.method_43470("Started lag test for " + seconds + " seconds. Keep playing normally…").method_27692(class_124.field_1054), false);
        return 1;
    }

    /**
     * A missing manager and an idle manager give the same reply, so stop is harmless to call when
     * nothing runs.
     */
    private static int stop(class_2168 src) {
        ProfileSessionManager mgr = FenroBexMod.sessionManager();
        if (mgr == null || !mgr.isRunning()) {
            feedback(src, class_2561.method_43470("No lag test is running."), false);
            return 1;
        }
        mgr.stop();
        feedback(src, class_2561.method_43470("Stopped the active lag test.").method_27692(class_124.field_1054), false);
        return 1;
    }

    /**
     * The bands are checked from best to worst: 19.5 and above gives field_1060, 17.0 up to 19.5
     * gives field_1054, and anything lower gives field_1061. For example, 18.2 TPS gets
     * field_1054.
     */
    private static class_124 tpsColor(double tps) {
        if (tps >= 19.5) return class_124.field_1060;
        if (tps >= 17.0) return class_124.field_1054;
        return class_124.field_1061;
    }

    /**
     * Lower MSPT is better, so the comparisons run the opposite way to tpsColor. 45.0 or less
     * gives field_1060, above 45.0 up to 60.0 gives field_1054, and above 60.0 gives field_1061,
     * so 50.0 gets field_1054.
     */
    private static class_124 msptColor(double mspt) {
        if (mspt <= 45.0) return class_124.field_1060;
        if (mspt <= 60.0) return class_124.field_1054;
        return class_124.field_1061;
    }

    /**
     * The thresholds are tested from the highest down. 400 or more gives field_1061, 200 to 399
     * gives field_1065, 100 to 199 gives field_1054, and under 100 gives field_1060, so a chunk
     * with 250 entities gets field_1065.
     */
    private static class_124 entityColor(int entities) {
        if (entities >= 400) return class_124.field_1061;
        if (entities >= 200) return class_124.field_1065;
        if (entities >= 100) return class_124.field_1054;
        return class_124.field_1060;
    }

    private static int entity(CommandContext<class_2168> ctx) {
        class_2168 src = ctx.getSource();

        // The scan runs on each call against the current server, and an empty result ends the
        // command with a single message.
        List<ChunkEntityScanner.ChunkCount> list = ChunkEntityScanner.scanLoadedChunks(src.method_9211());
        if (list.isEmpty()) {
            feedback(src, class_2561.method_43470("No entity-chunk data available right now.").method_27692(class_124.field_1080), false);
            return 1;
        }

        // The chunk total is simply the size of the list the scanner returned.
        int totalChunks = list.size();
        int totalEntities = 0;

        int maxEntities = 0;
        ChunkEntityScanner.ChunkCount worst = null;

        // A single pass sums all counts and tracks the maximum. The strict greater-than keeps the
        // first chunk seen on ties. If no count exceeds 0, worst stays null and the worst-chunk
        // lines are skipped.
        for (ChunkEntityScanner.ChunkCount cc : list) {
            totalEntities += cc.entities();
            if (cc.entities() > maxEntities) {
                maxEntities = cc.entities();
                worst = cc;
            }
        }

        feedback(src, class_2561.method_43470("=== Lag Detective: Entity / Chunk Breakdown ===").method_27692(class_124.field_1075), false);
        feedback(src, class_2561.method_43470("Chunks (with entities): " + totalChunks).method_27692(class_124.field_1080), false);
        feedback(src, class_2561.method_43470("Total entities (summed): " + totalEntities).method_27692(class_124.field_1080), false);

        if (worst != null) {
            class_1923 p = worst.pos();
            String worldKey = worst.world().method_27983().method_29177().toString();
            // A chunk coordinate becomes the block at its centre by shifting left 4, which
            // multiplies by 16, and then adding 8. Chunk (3,-2) gives (48+8, -32+8) = (56,-24).
            int centerX = (p.field_9181 << 4) + 8;
            int centerZ = (p.field_9180 << 4) + 8;
            feedback(src, class_2561.method_43470("Max entities in one chunk: " + maxEntities).method_27692(entityColor(maxEntities)), false);
            feedback(src, class_2561.method_43470("Worst chunk: " + worldKey + "  chunk(" + p.field_9181 + "," + p.field_9180 + ")  center(" + centerX + "," + centerZ + ")").method_27692(class_124.field_1061), false);
        }

        // The list below is printed in the order the scanner returned it, and this method does no
        // sorting of its own.
        feedback(src, class_2561.method_43470("---- Per-chunk list (highest first) ----").method_27692(class_124.field_1062), false);

        // The index is incremented before use, so entries are numbered from 1.
        int idx = 0;
        for (ChunkEntityScanner.ChunkCount cc : list) {
            idx++;
            class_1923 p = cc.pos();
            int count = cc.entities();

            int centerX = (p.field_9181 << 4) + 8;
            int centerZ = (p.field_9180 << 4) + 8;
            String worldKey = cc.world().method_27983().method_29177().toString();

            class_2561 line = class_2561.method_43470(idx + ") " + count + " entities  " + worldKey + "  chunk(" + p.field_9181 + "," + p.field_9180 + ")  center(" + centerX + "," + centerZ + ")")
                    .method_27692(entityColor(count));

            feedback(src, line, false);
        }

        return 1;
    }

    private static int tps(CommandContext<class_2168> ctx) {
        class_2168 src = ctx.getSource();
        // Without a snapshot, requireSnap has already replied, so the command just ends.
        ServerMetricsSnapshot s = requireSnap(src);
        if (s == null) return 1;

        feedback(src, class_2561.method_43470("Server TPS (estimate): " + FormatUtil.fmt1(s.tps()))
                .method_27692(tpsColor(s.tps())), false);
        return 1;
    }

    private static int mspt(CommandContext<class_2168> ctx) {
        class_2168 src = ctx.getSource();
        ServerMetricsSnapshot s = requireSnap(src);
        if (s == null) return 1;

        // The style follows the average MSPT only, so a high max alone does not change the style.
        feedback(src, class_2561.method_43470("Server MSPT: " + FormatUtil.fmt1(s.avgMspt()) + " (max " + FormatUtil.fmt1(s.maxMspt()) + ")")
                .method_27692(msptColor(s.avgMspt())), false);
        return 1;
    }

    private static int serverinfo(CommandContext<class_2168> ctx) {
        class_2168 src = ctx.getSource();
        ServerMetricsSnapshot s = requireSnap(src);
        if (s == null) return 1;

        // The lines are printed in a fixed order, with TPS and MSPT styled by the same helpers as
        // the single-value commands and the remaining lines all using field_1080.
        feedback(src, class_2561.method_43470("=== Lag Detective: Server Info ===").method_27692(class_124.field_1075), false);
        feedback(src, class_2561.method_43470("TPS: " + FormatUtil.fmt1(s.tps())).method_27692(tpsColor(s.tps())), false);
        feedback(src, class_2561.method_43470("MSPT: " + FormatUtil.fmt1(s.avgMspt()) + " (max " + FormatUtil.fmt1(s.maxMspt()) + ")")
                .method_27692(msptColor(s.avgMspt())), false);
        feedback(src, class_2561.method_43470("Players: " + s.playerCount()).method_27692(class_124.field_1080), false);
        feedback(src, class_2561.method_43470("Entities (best-effort): " + s.entityCount()).method_27692(class_124.field_1080), false);
        feedback(src, class_2561.method_43470("Chunk activity: loads/s " + s.chunkLoads() + ", unloads/s " + s.chunkUnloads())
                .method_27692(class_124.field_1080), false);
        feedback(src, class_2561.method_43470("Memory: " + FormatUtil.toMiB(s.usedMemoryBytes()) + "MiB / " + FormatUtil.toMiB(s.maxMemoryBytes()) + "MiB")
                .method_27692(class_124.field_1080), false);
        feedback(src, class_2561.method_43470("GC: +" + s.gcCollectionsDelta() + " collections, +" + s.gcTimeMsDelta() + "ms")
                .method_27692(class_124.field_1080), false);

        // A negative view or simulation distance is shown as N/A instead of the raw number.
        int vd = s.viewDistance(), sd = s.simulationDistance();
        feedback(src, class_2561.method_43470("View/Sim distance: " + (vd >= 0 ? vd : "N/A") + " / " + (sd >= 0 ? sd : "N/A"))
                .method_27692(class_124.field_1080), false);
        return 1;
    }

    private static int status(CommandContext<class_2168> ctx) {
        class_2168 src = ctx.getSource();
        ServerMetricsSnapshot s = requireSnap(src);
        if (s == null) return 1;

        // This is a shorter subset of serverinfo that uses the same snapshot fields and the same
        // colour helpers.
        feedback(src, class_2561.method_43470("=== Lag Detective Status (Server) ===").method_27692(class_124.field_1075), false);
        feedback(src, class_2561.method_43470("TPS: " + FormatUtil.fmt1(s.tps())).method_27692(tpsColor(s.tps())), false);
        feedback(src, class_2561.method_43470("MSPT: " + FormatUtil.fmt1(s.avgMspt()) + " (max " + FormatUtil.fmt1(s.maxMspt()) + ")")
                .method_27692(msptColor(s.avgMspt())), false);
        feedback(src, class_2561.method_43470("Players: " + s.playerCount() + " | Entities: " + s.entityCount())
                .method_27692(class_124.field_1080), false);
        feedback(src, class_2561.method_43470("Chunks: loads/s " + s.chunkLoads() + ", unloads/s " + s.chunkUnloads())
                .method_27692(class_124.field_1080), false);
        return 1;
    }

    /**
     * Only the sampler has to exist here, not a snapshot, so the header is printed even when there
     * are no diagnoses to list.
     */
    private static int top(CommandContext<class_2168> ctx) {
        class_2168 src = ctx.getSource();
        ServerSampler sampler = FenroBexMod.serverSampler();
        if (sampler == null) {
            feedback(src, class_2561.method_43470("Sampler not running."), false);
            return 1;
        }

        feedback(src, class_2561.method_43470("=== Top Lag Causes (Server) ===").method_27692(class_124.field_1075), false);
        int i = 0;
        for (Diagnosis d : sampler.latestDiagnoses()) {
            // The post-increment both caps the output and numbers it. On the first pass 0 >= 5 is
            // false and i becomes 1, giving "1.". On the sixth pass i is already 5, so the loop
            // breaks after five entries.
            if (i++ >= 5) break;
            class_2561 msg = class_2561.method_43470(i + ". " + d.category().name() + " (" + d.confidence() + "%)\n" +
                    "   Evidence: " + d.evidencePlain()).method_27692(class_124.field_1080);
            feedback(src, msg, false);
        }
        return 1;
    }

    private static int report(CommandContext<class_2168> ctx) {
        class_2168 src = ctx.getSource();

        ServerSampler sampler = FenroBexMod.serverSampler();
        if (sampler == null || sampler.latestSnapshot() == null) {
            feedback(src, class_2561.method_43470("No metrics yet. Try again in a few seconds."), false);
            return 1;
        }

        // All four inputs are read at this point, so the report reflects the sampler's state when
        // the command ran.
        String report = SupportReportBuilder.buildServerReport(
                FenroBexMod.config(),
                sampler.latestSnapshot(),
                sampler.latestDiagnoses(),
                sampler.latestRecommendations()
        );

        // The file name is fixed, and Files.writeString with default options creates or truncates
        // it, so each run replaces the previous report.
        Path outFile = FabricLoader.getInstance().getGameDir().resolve("fenrobex-report.txt");
        try {
            Files.writeString(outFile, report, StandardCharsets.UTF_8);
            feedback(src, class_2561.method_43470("Saved report to: " + outFile.toAbsolutePath()).method_27692(class_124.field_1060), false);
        } catch (IOException e) {
            // A write failure goes to method_9213 with the exception text, and the command still
            // returns 1.
            src.method_9213(class_2561.method_43470("Failed to save report: " + e));
        }

        return 1;
    }
}
