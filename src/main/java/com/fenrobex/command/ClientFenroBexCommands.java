/*
 * Registers one client-side command tree under each of three root names. Each tree opens a
 * dashboard screen, shows live FPS, prints a client debug dump or prints help. The dump reads the
 * newest client and server snapshots from ClientState. It prints FPS before checking them, so FPS
 * appears even when no snapshot exists yet. Every handler returns 1, so a missing-data case is
 * reported only through the feedback text.
 */
package com.fenrobex.command;

import com.fenrobex.client.state.ClientState;
import com.fenrobex.client.ui.FenroBexScreen;
import com.fenrobex.metrics.snapshot.ClientMetricsSnapshot;
import com.fenrobex.metrics.snapshot.ServerMetricsSnapshot;
import com.fenrobex.util.FormatUtil;
import com.mojang.brigadier.CommandDispatcher;

import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_310;

public final class ClientFenroBexCommands {
    private ClientFenroBexCommands() {}

    /**
     * Each alias is registered as a full, separate tree, so "/fenrobex", "/lagdetector" and "/ld"
     * accept exactly the same subcommands.
     */
    public static void register(CommandDispatcher<FabricClientCommandSource> dispatcher) {
        registerRoot(dispatcher, "fenrobex");
        registerRoot(dispatcher, "lagdetector");
        registerRoot(dispatcher, "ld");
    }

    /**
     * The bare root and the "ui" literal run the same action, so "/ld" and "/ld ui" behave
     * identically.
     */
    private static void registerRoot(CommandDispatcher<FabricClientCommandSource> dispatcher, String root) {
        dispatcher.register(
                ClientCommandManager.literal(root)
                        .executes(ctx -> { openDashboard(); return 1; })
                        .then(ClientCommandManager.literal("ui").executes(ctx -> { openDashboard(); return 1; }))
                        .then(ClientCommandManager.literal("fps").executes(ctx -> {
                            // The FPS value picks one of three styles. At 50 or more it uses
                            // field_1060, from 30 to 49 it uses field_1054, and below 30 it uses
                            // field_1061, so 42 FPS gets field_1054.
                            int fps = class_310.method_1551().method_47599();
                            ctx.getSource().sendFeedback(
                                    class_2561.method_43470("Client FPS: " + fps)
                                            .method_27692(fps >= 50 ? class_124.field_1060 : (fps >= 30 ? class_124.field_1054 : class_124.field_1061))
                            );
                            return 1;
                        }))
                        .then(ClientCommandManager.literal("clientinfo").executes(ctx -> {
                            sendClientInfo(ctx.getSource());
                            return 1;
                        }))
                        .then(ClientCommandManager.literal("help").executes(ctx -> {
                            // The help text inserts the root that was registered, so "/lagdetector
                            // help" lists "/lagdetector ui" and so on rather than a fixed alias.
                            ctx.getSource().sendFeedback(class_2561.method_43470(
                                    "Lag Detective (client)\n"
                                            + "/" + root + " ui - open dashboard\n"
                                            + "/" + root + " fps - show FPS\n"
                                            + "/" + root + " clientinfo - full client debug dump\n"
                            ));
                            return 1;
                        }))
        );
    }

    /**
     * The screen change is handed to c.execute instead of calling method_1507 directly inside the
     * command handler.
     */
    private static void openDashboard() {
        class_310 c = class_310.method_1551();
        c.execute(() -> c.method_1507(new FenroBexScreen()));
    }

    /**
     * Both snapshots are read once at the start, so every line of one dump comes from the same
     * pair, and either of them may be null.
     */
    private static void sendClientInfo(FabricClientCommandSource src) {
        ClientMetricsSnapshot c = ClientState.get().latestClient();
        ServerMetricsSnapshot s = ClientState.get().latestServer();

        src.sendFeedback(class_2561.method_43470("=== Lag Detective: Client Info ===").method_27692(class_124.field_1075));

        // FPS is read live from class_310 rather than from the snapshot, using the same three
        // thresholds as the fps subcommand.
        int fps = class_310.method_1551().method_47599();
        src.sendFeedback(class_2561.method_43470("FPS: " + fps).method_27692(fps >= 50 ? class_124.field_1060 : (fps >= 30 ? class_124.field_1054 : class_124.field_1061)));

        // Without a client snapshot, the method stops here, so the server lines are skipped too
        // even if a server snapshot exists.
        if (c == null) {
            src.sendFeedback(class_2561.method_43470("Client metrics not available yet. Wait ~1 second.").method_27692(class_124.field_1080));
            return;
        }

        src.sendFeedback(class_2561.method_43470("Frame time: " + FormatUtil.fmt1(c.avgFrameTimeMs()) + "ms").method_27692(class_124.field_1080));
        src.sendFeedback(class_2561.method_43470("Client tick: " + FormatUtil.fmt1(c.avgClientTickMs()) + "ms (max " + FormatUtil.fmt1(c.maxClientTickMs()) + "ms)").method_27692(class_124.field_1080));
        src.sendFeedback(class_2561.method_43470("Memory: " + FormatUtil.toMiB(c.usedMemoryBytes()) + "MiB / " + FormatUtil.toMiB(c.maxMemoryBytes()) + "MiB").method_27692(class_124.field_1080));
        src.sendFeedback(class_2561.method_43470("GC: +" + c.gcCollectionsDelta() + " collections, +" + c.gcTimeMsDelta() + "ms").method_27692(class_124.field_1080));

        // A negative ping is treated as unknown and shown as N/A, while 0 still counts as a real
        // value.
        if (c.pingMs() >= 0) {
            src.sendFeedback(class_2561.method_43470("Ping: " + c.pingMs() + "ms").method_27692(class_124.field_1080));
        } else {
            src.sendFeedback(class_2561.method_43470("Ping: N/A").method_27692(class_124.field_1080));
        }

        // The server lines depend only on the server snapshot, which can be null independently of
        // the client one.
        if (s != null) {
            src.sendFeedback(class_2561.method_43470("Server MSPT (from server): " + FormatUtil.fmt1(s.avgMspt()) + "ms").method_27692(class_124.field_1080));
            src.sendFeedback(class_2561.method_43470("Server TPS (from server): " + FormatUtil.fmt1(s.tps())).method_27692(class_124.field_1080));
        } else {
            src.sendFeedback(class_2561.method_43470("Server metrics: N/A (server not running the mod or not authorized)").method_27692(class_124.field_1080));
        }
    }
}
