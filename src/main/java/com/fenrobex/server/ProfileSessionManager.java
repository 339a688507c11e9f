package com.fenrobex.server;

import com.fenrobex.FenroBexMod;
import com.fenrobex.metrics.snapshot.ServerMetricsSnapshot;
import com.fenrobex.net.SessionReportPayload;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2168;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * Holds at most one session. start replaces a running session without producing a report for it.
 */
public final class ProfileSessionManager {
    private final MinecraftServer server;
    private ProfileSession active;

    public ProfileSessionManager(MinecraftServer server) {
        this.server = server;
    }

    public boolean isRunning() {
        return active != null;
    }

    public void start(class_2168 invoker, int seconds) {
        // Anything below 5 seconds, including zero or negative, becomes 5000 ms. The long
        // multiplier keeps the product in long arithmetic.
        long durMs = Math.max(5, seconds) * 1000L;
        active = new ProfileSession(server, invoker, durMs);
    }

    public void stop() {
        active = null;
    }

    /**
     * Advances the active session; when it finishes, the report is saved
     * to a file and sent to the invoking player if they are an operator.
     */
    public void tick(ServerMetricsSnapshot snap) {
        // A null snapshot skips the tick entirely, so sampling and completion wait for a non-null
        // one.
        if (active == null || snap == null) return;

        boolean done = active.tick(snap);
        if (!done) return;

        String report = active.buildReport(snap);

        active.notifyDone();

        // Save to file for later
        Path out = FabricLoader.getInstance().getGameDir().resolve("fenrobex-session-" + System.currentTimeMillis() + ".txt");
        try {
            Files.writeString(out, report, StandardCharsets.UTF_8);
        } catch (Exception e) {
            FenroBexMod.LOGGER.warn("Failed to save session report to {}: {}", out, e.toString());
        }

        // Send to the invoking player if they are an operator
        class_2168 invoker = active.invoker();
        if (invoker.method_9228() instanceof class_3222 p) {
            if (server.method_3760().method_14569(p.method_72498())) {
                ServerPlayNetworking.send(p, new SessionReportPayload(System.currentTimeMillis(), report));
            }
        }

        // Cleared last, because the steps above still read active.
        active = null;
    }
}
