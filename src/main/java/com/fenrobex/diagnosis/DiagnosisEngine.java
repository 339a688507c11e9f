/*
 * Turns client and server metric snapshots into a list of lag diagnoses ranked by confidence,
 * using fixed threshold tiers per symptom. diagnoseClient checks render load, client tick, GC,
 * ping and chunk activity, then appends the server-tick rule from diagnoseServerForClient when a
 * server snapshot is present. diagnoseServer reuses that same server-tick rule and adds
 * server-side chunk and GC rules. Each finding carries a translation key with formatted
 * placeholders plus a matching plain English string. Neither public method returns an empty list,
 * because an UNKNOWN entry fills in when nothing matched.
 */
package com.fenrobex.diagnosis;

import static com.fenrobex.util.FormatUtil.fmt0;
import static com.fenrobex.util.FormatUtil.fmt1;

import com.fenrobex.metrics.snapshot.ClientMetricsSnapshot;
import com.fenrobex.metrics.snapshot.ServerMetricsSnapshot;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.class_2561;

/**
 * Simple rule-based diagnosis.
 *
 * <p>Evidence text is localized using translation keys with placeholders.</p>
 */
public final class DiagnosisEngine {
  private DiagnosisEngine() {
  }

  /** Diagnose client-centric symptoms (render load, client tick, GC, network, chunks). */
  public static List<Diagnosis> diagnoseClient(ClientMetricsSnapshot c, ServerMetricsSnapshot s) {
    List<Diagnosis> out = new ArrayList<>();
    // A missing snapshot yields UNKNOWN with confidence 0, while real data that matches no rule
    // yields UNKNOWN with confidence 10, so the two cases stay distinguishable.
    if (c == null) {
      out.add(new Diagnosis(
          LagCategory.UNKNOWN,
          0,
          class_2561.method_43471("fenrobex.diagnosis.unknown.evidence"),
          "Metrics do not strongly match a known pattern right now."));
      return out;
    }

    double fps = c.fps();

    double frame = c.avgFrameTimeMs();
    double tick = c.avgClientTickMs();

    // Render-bound: low FPS and high frame time with low client tick time.
    int renderConf = 0;
    // An FPS of zero or below skips the render rule entirely. The tiers run from strictest to
    // loosest and the first match wins; for example, FPS 50, frame 20ms and tick 9ms fail the
    // first tier (50 is not below 40) and match the second, giving 60.
    if (fps > 0) {
      if (fps < 40 && frame > 22 && tick < 8)
        renderConf = 80;
      else if (fps < 55 && frame > 18 && tick < 10)
        renderConf = 60;
      else if (fps < 70 && frame > 16 && tick < 12)
        renderConf = 40;
    }

    if (renderConf > 0) {
      String ePlain = "FPS is " + fmt0(fps) + " and frame time is " + fmt1(frame) + "ms while client tick is only "
          + fmt1(tick) + "ms.";
      out.add(new Diagnosis(LagCategory.RENDER_BOUND, renderConf,
          class_2561.method_43469("fenrobex.diagnosis.render_bound.evidence", fmt0(fps), fmt1(frame), fmt1(tick)),
          ePlain));
    }

    // Client-tick-bound: high average client tick time.
    int tickConf = 0;
    // Tiers are checked from highest to lowest, so a tick of 13ms skips the first tier and gets
    // 65.
    if (tick > 18)
      tickConf = 85;
    else if (tick > 12)
      tickConf = 65;
    else if (tick > 9)
      tickConf = 45;

    if (tickConf > 0) {
      String ePlain = "Client tick time is " + fmt1(c.avgClientTickMs()) + "ms (max " + fmt1(c.maxClientTickMs())
          + "ms) which can stall rendering and input.";
      out.add(new Diagnosis(LagCategory.CLIENT_TICK_BOUND, tickConf, class_2561.method_43469(
          "fenrobex.diagnosis.client_tick_bound.evidence", fmt1(c.avgClientTickMs()), fmt1(c.maxClientTickMs())),
          ePlain));
    }

    // GC stutter: any notable GC activity.
    int gcConf = 0;
    // Either a collection or more than 20ms of GC time triggers the rule. Two collections taking
    // 25ms give 30 + 30 + 25 = 85, and the result is capped at 90. Zero collections with 21ms give
    // 51.
    if (c.gcCollectionsDelta() > 0 || c.gcTimeMsDelta() > 20)
      gcConf = (int) Math.min(90, 30 + c.gcCollectionsDelta() * 15 + c.gcTimeMsDelta());

    if (gcConf > 0) {
      // Memory delta is not tracked; reported as 0.
      long memDropMiB = 0;
      String ePlain = "GC ran " + c.gcCollectionsDelta() + " times (" + c.gcTimeMsDelta()
          + "ms) and memory dropped " + memDropMiB + " MiB in the last sample.";
      out.add(new Diagnosis(LagCategory.GC_STUTTER, gcConf,
          class_2561.method_43469("fenrobex.diagnosis.gc_stutter.evidence", Long.toString(c.gcCollectionsDelta()),
              Long.toString(c.gcTimeMsDelta()), Long.toString(memDropMiB)),
          ePlain));
    }

    // Network: high ping or ping jitter.
    int netConf = 0;
    // A negative ping skips the network rule, so no network finding is produced. Within a tier,
    // either high ping or high jitter alone is enough.
    if (c.pingMs() >= 0) {
      if (c.pingMs() > 220 || c.pingDeltaMs() > 120)
        netConf = 75;
      else if (c.pingMs() > 160 || c.pingDeltaMs() > 80)
        netConf = 55;
      else if (c.pingMs() > 110 || c.pingDeltaMs() > 50)
        netConf = 35;

      if (netConf > 0) {
        String ePlain = "Ping is " + c.pingMs() + "ms (Δ " + c.pingDeltaMs() + "ms).";
        out.add(new Diagnosis(LagCategory.NETWORK, netConf, class_2561.method_43469(
            "fenrobex.diagnosis.network.evidence", Integer.toString(c.pingMs()), Integer.toString(c.pingDeltaMs())),
            ePlain));
      }
    }

    // Chunk I/O activity: many chunk loads/unloads in the sample.
    int chunkAct = c.chunkLoads() + c.chunkUnloads();
    int chunkConf = 0;
    // Loads and unloads are summed; 15 loads plus 6 unloads make 21, which lands in the 50 tier.
    if (chunkAct >= 40)
      chunkConf = 70;
    else if (chunkAct >= 20)
      chunkConf = 50;
    else if (chunkAct >= 10)
      chunkConf = 30;

    if (chunkConf > 0) {
      // The reported spike is the worse of the peak frame time and the peak client tick time.
      double spike = Math.max(c.maxFrameTimeMs(), c.maxClientTickMs());
      String ePlain = "Chunk activity is high (+" + c.chunkLoads() + " / -" + c.chunkUnloads()
          + ") and spikes reached " + fmt1(spike) + "ms.";
      out.add(new Diagnosis(LagCategory.CHUNK_IO, chunkConf,
          class_2561.method_43469("fenrobex.diagnosis.chunk_io.evidence", Integer.toString(c.chunkLoads()),
              Integer.toString(c.chunkUnloads()), fmt1(spike)),
          ePlain));
    }

    // Add server-facing findings if available.
    if (s != null) {
      // Server findings are added before the sort, so they are ranked together with the client
      // findings.
      out.addAll(diagnoseServerForClient(s));
    }

    // Always ensure at least one entry.
    if (out.isEmpty()) {
      out.add(new Diagnosis(
          LagCategory.UNKNOWN,
          10,
          class_2561.method_43471("fenrobex.diagnosis.unknown.evidence"),
          "Metrics do not strongly match a known pattern right now."));
    }

    // Highest confidence comes first. List.sort is stable, so findings with equal confidence keep
    // the order in which the rules added them.
    out.sort(Comparator.comparingInt(Diagnosis::confidence).reversed());
    return out;
  }

  /** Diagnose server-centric symptoms. */
  public static List<Diagnosis> diagnoseServer(ServerMetricsSnapshot s) {
    if (s == null) {
      return List.of(new Diagnosis(
          LagCategory.UNKNOWN,
          0,
          class_2561.method_43471("fenrobex.diagnosis.unknown.evidence"),
          "Metrics do not strongly match a known pattern right now."));
    }

    // The list starts with any server-tick finding. The chunk thresholds below are double the
    // client ones (20/40/80 versus 10/20/40).
    List<Diagnosis> out = new ArrayList<>(diagnoseServerForClient(s));

    // Chunk I/O (server side): chunk load spikes.
    int chunkAct = s.chunkLoads() + s.chunkUnloads();
    int chunkConf = 0;
    // A combined activity of 45 misses 80, meets 40 and gets 50.
    if (chunkAct >= 80)
      chunkConf = 70;
    else if (chunkAct >= 40)
      chunkConf = 50;
    else if (chunkAct >= 20)
      chunkConf = 30;

    if (chunkConf > 0) {
      double spike = s.maxMspt();
      String ePlain = "Chunk activity is high (+" + s.chunkLoads() + " / -" + s.chunkUnloads()
          + ") and spikes reached " + fmt1(spike) + "ms.";
      out.add(new Diagnosis(LagCategory.CHUNK_IO, chunkConf,
          class_2561.method_43469("fenrobex.diagnosis.chunk_io.evidence", Integer.toString(s.chunkLoads()),
              Integer.toString(s.chunkUnloads()), fmt1(spike)),
          ePlain));
    }

    // GC stutter (server side).
    int gcConf = 0;
    if (s.gcCollectionsDelta() > 0 || s.gcTimeMsDelta() > 20)
      gcConf = (int) Math.min(90, 30 + s.gcCollectionsDelta() * 15 + s.gcTimeMsDelta());

    if (gcConf > 0) {
      // Memory delta is not tracked; reported as 0.
      long memDropMiB = 0;
      String ePlain = "GC ran " + s.gcCollectionsDelta() + " times (" + s.gcTimeMsDelta()
          + "ms) and memory dropped " + memDropMiB + " MiB in the last sample.";
      out.add(new Diagnosis(LagCategory.GC_STUTTER, gcConf,
          class_2561.method_43469("fenrobex.diagnosis.gc_stutter.evidence", Long.toString(s.gcCollectionsDelta()),
              Long.toString(s.gcTimeMsDelta()), Long.toString(memDropMiB)),
          ePlain));
    }

    // Sorting happens before the fallback is added. The fallback only goes into an empty list, so
    // it cannot disturb the order.
    out.sort(Comparator.comparingInt(Diagnosis::confidence).reversed());
    if (out.isEmpty()) {
      out.add(new Diagnosis(
          LagCategory.UNKNOWN,
          10,
          class_2561.method_43471("fenrobex.diagnosis.unknown.evidence"),
          "Metrics do not strongly match a known pattern right now."));
    }
    return out;
  }

  /**
   * This is the MSPT rule shared by both public methods, so changing its tiers affects both client
   * and server reports. An average of 35ms fails the 55 and 40 tiers and matches the 30 tier,
   * giving confidence 55.
   */
  private static List<Diagnosis> diagnoseServerForClient(ServerMetricsSnapshot s) {
    List<Diagnosis> out = new ArrayList<>();
    // Server-tick-bound: high average MSPT.
    double mspt = s.avgMspt();
    int conf = 0;
    if (mspt > 55)
      conf = 90;
    else if (mspt > 40)
      conf = 75;
    else if (mspt > 30)
      conf = 55;
    else if (mspt > 22)
      conf = 35;

    if (conf > 0) {
      // The TPS value is taken as reported in the snapshot rather than derived from MSPT here.
      String ePlain = "Server average MSPT is " + fmt1(s.avgMspt()) + "ms (max " + fmt1(s.maxMspt()) + "ms) → TPS ~"
          + fmt1(s.tps()) + ".";
      out.add(new Diagnosis(LagCategory.SERVER_TICK_BOUND, conf,
          class_2561.method_43469("fenrobex.diagnosis.server_tick_bound.evidence", fmt1(s.avgMspt()),
              fmt1(s.maxMspt()), fmt1(s.tps())),
          ePlain));
    }

    return out;
  }
}
