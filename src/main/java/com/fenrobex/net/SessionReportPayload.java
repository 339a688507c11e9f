/*
 * Carries a session report string and its timestamp from server to client. CODEC is composed from
 * two field codecs, each paired with the accessor used when writing, and rebuilds the record
 * through its constructor in the same order, timestamp first.
 */
package com.fenrobex.net;

import com.fenrobex.FenroBexMod;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record SessionReportPayload(long timestampMs, String report) implements class_8710 {
    public static final class_8710.class_9154<SessionReportPayload> ID =
            new class_8710.class_9154<>(class_2960.method_60655(FenroBexMod.MOD_ID, "session_report"));

    /**
     * Adding a component means adding a codec and accessor pair here, in constructor order.
     */
    public static final class_9139<class_9129, SessionReportPayload> CODEC =
            class_9139.method_56435(
                    class_9135.field_54505, SessionReportPayload::timestampMs,
                    class_9135.field_48554, SessionReportPayload::report,
                    SessionReportPayload::new
            );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
