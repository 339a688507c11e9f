/*
 * Carries one ServerMetricsSnapshot from server to client as a custom payload. CODEC wraps the
 * private encode and decode methods. ID, returned by method_56479, is the type key that
 * FenroBexNetworking registers together with that codec. encode and decode must handle the
 * thirteen snapshot components in the same order with matching write and read calls, or every
 * value after the first mismatch is misread.
 */
package com.fenrobex.net;

import com.fenrobex.FenroBexMod;
import com.fenrobex.metrics.snapshot.ServerMetricsSnapshot;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

public record ServerMetricsPayload(ServerMetricsSnapshot snapshot) implements class_8710 {
    /**
     * Built from FenroBexMod.MOD_ID and the path server_metrics; both ends must use the same
     * value.
     */
    public static final class_8710.class_9154<ServerMetricsPayload> ID =
            new class_8710.class_9154<>(class_2960.method_60655(FenroBexMod.MOD_ID, "server_metrics"));

    /**
     * Adding a snapshot component means extending both encode and decode, not this line.
     */
    public static final class_9139<class_2540, ServerMetricsPayload> CODEC =
            class_9139.method_56437(ServerMetricsPayload::encode, ServerMetricsPayload::decode);

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }

    /**
     * Writes the components in the record's declaration order: three doubles, four ints, two
     * memory longs, two GC longs and two distance ints.
     */
    private static void encode(class_2540 buf, ServerMetricsPayload payload) {
        ServerMetricsSnapshot s = payload.snapshot;
        buf.method_52940(s.avgMspt());
        buf.method_52940(s.maxMspt());
        buf.method_52940(s.tps());
        buf.method_10804(s.playerCount());
        buf.method_10804(s.entityCount());
        buf.method_10804(s.chunkLoads());
        buf.method_10804(s.chunkUnloads());
        buf.method_52974(s.usedMemoryBytes());
        buf.method_52974(s.maxMemoryBytes());
        buf.method_10791(s.gcCollectionsDelta());
        buf.method_10791(s.gcTimeMsDelta());
        buf.method_10804(s.viewDistance());
        buf.method_10804(s.simulationDistance());
    }

    /**
     * Each read pairs with the write at the same position in encode: readDouble with method_52940,
     * method_10816 with method_10804, readLong with method_52974, and method_10792 with
     * method_10791.
     */
    private static ServerMetricsPayload decode(class_2540 buf) {
        double avgMspt = buf.readDouble();
        double maxMspt = buf.readDouble();
        double tps = buf.readDouble();
        int players = buf.method_10816();
        int entities = buf.method_10816();
        int loads = buf.method_10816();
        int unloads = buf.method_10816();
        long used = buf.readLong();
        long max = buf.readLong();
        long gcc = buf.method_10792();
        long gct = buf.method_10792();
        int vd = buf.method_10816();
        int sd = buf.method_10816();

        return new ServerMetricsPayload(new ServerMetricsSnapshot(
                avgMspt, maxMspt, tps,
                players, entities,
                loads, unloads,
                used, max,
                gcc, gct,
                vd, sd
        ));
    }
}
