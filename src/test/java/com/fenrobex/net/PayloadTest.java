package com.fenrobex.net;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fenrobex.metrics.snapshot.ServerMetricsSnapshot;

import io.netty.buffer.Unpooled;

import net.minecraft.class_9129;

import org.junit.jupiter.api.Test;

/**
 * Round-trips both payload records through their codecs on one buffer and expects equal records
 * back, using edge values such as Long.MAX_VALUE, -1 and text with non-ASCII characters and a line
 * break.
 */
class PayloadTest {
    @Test
    void payloadsComeBackFieldForField() {
        ServerMetricsPayload metrics = new ServerMetricsPayload(new ServerMetricsSnapshot(
                48.25, 130.5, 19.9, 3, 70_000, 12, 0, 5_000_000_000L, Long.MAX_VALUE, 300, 1L << 40, -1, 12));
        class_9129 buf = new class_9129(Unpooled.buffer());
        ServerMetricsPayload.CODEC.encode(buf, metrics);
        assertEquals(metrics, ServerMetricsPayload.CODEC.decode(buf));

        // The buffer is reused, so the first decode must consume exactly the bytes it encoded for
        // this one to read correctly.
        SessionReportPayload report = new SessionReportPayload(1_797_000_000_000L, "Session → report\nΔ 5ms");
        SessionReportPayload.CODEC.encode(buf, report);
        assertEquals(report, SessionReportPayload.CODEC.decode(buf));
    }
}
