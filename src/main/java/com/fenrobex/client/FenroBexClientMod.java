/*
 * Client-side setup: creates one `ClientSampler`, registers client commands, and installs
 * receivers for two server payloads. Each receiver defers its work through `ctx.client().execute`,
 * so `ClientState` is updated on the client thread rather than the network thread.
 */
package com.fenrobex.client;

import com.fenrobex.client.state.ClientState;
import com.fenrobex.command.ClientFenroBexCommands;
import com.fenrobex.metrics.sampling.ClientSampler;
import com.fenrobex.net.ServerMetricsPayload;
import com.fenrobex.net.SessionReportPayload;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;

public final class FenroBexClientMod implements ClientModInitializer {
    /**
     * Null until onInitializeClient runs.
     */
    private static ClientSampler SAMPLER;

    public static ClientSampler sampler() { return SAMPLER; }

    @Override
    public void onInitializeClient() {
        SAMPLER = new ClientSampler();

        ClientCommandRegistrationCallback.EVENT.register((dispatcher, registryAccess) ->
                ClientFenroBexCommands.register(dispatcher)
        );

        // Client receives server snapshot packets.
        ClientPlayNetworking.registerGlobalReceiver(ServerMetricsPayload.ID, (payload, ctx) ->
                ctx.client().execute(() -> ClientState.get().setLatestServer(payload.snapshot()))
        );

        // Server session test reports are stored in the client's report history.
        ClientPlayNetworking.registerGlobalReceiver(SessionReportPayload.ID, (payload, ctx) ->
                ctx.client().execute(() -> ClientState.get().addReport("Session Test (Server)", payload.report()))
        );
    }
}
