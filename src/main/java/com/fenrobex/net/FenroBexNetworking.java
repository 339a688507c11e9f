/*
 * Registers both custom payload types for the server-to-client play phase, pairing each ID with
 * its codec; this must run before either payload is sent, as ServerSampler's broadcast does.
 */
package com.fenrobex.net;

import com.fenrobex.FenroBexMod;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;

public final class FenroBexNetworking {
    private FenroBexNetworking() {}

    public static void registerPayloads() {
        PayloadTypeRegistry.playS2C().register(ServerMetricsPayload.ID, ServerMetricsPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(SessionReportPayload.ID, SessionReportPayload.CODEC);

        FenroBexMod.LOGGER.info("FenroBex networking payloads registered.");
    }
}
