package com.fenrobex;

import static com.fenrobex.TestGame.send;
import static com.fenrobex.TestGame.sendUntil;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenrobex.client.state.ClientState;
import com.fenrobex.client.ui.ConfirmLinkScreen;
import com.fenrobex.client.ui.FenroBexScreen;
import com.fenrobex.diagnosis.LagCategory;
import com.fenrobex.metrics.snapshot.ClientMetricsSnapshot;

import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.class_310;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Drives the client dashboard and the client-side /ld commands in a game that samples every 250
 * ms. A START_CLIENT_TICK hook sleeps for slowTickMs to make client ticks slow on demand. The fps,
 * ping, chunks and lag lines change what the game reports, so each test can push the diagnosis
 * into a chosen category and then inspect chat, the screen dump or ClientState. After each test
 * the tick delay, FPS and open screen are put back.
 */
class DashboardTest {
    /** Work another mod would do in each client tick: every fourth tick is three times as long. */
    private static volatile int slowTickMs = 0;
    /**
     * Counted only by the tick hook and only while slowTickMs is positive. With slowTickMs at 10,
     * ticks 1 to 3 sleep 10 ms and tick 4 sleeps 30 ms, for an average of 15 ms.
     */
    private static int ticks = 0;

    @BeforeAll
    static void start() throws Exception {
        TestGame.start(250);
        // Registered once for the class and never removed; it does nothing while slowTickMs is 0.
        ClientTickEvents.START_CLIENT_TICK.register(client -> {
            if (slowTickMs > 0) sleep(++ticks % 4 == 0 ? 3 * slowTickMs : slowTickMs);
        });
        // 1.3 s spans a little over five 250 ms intervals, so samples exist before the first test
        // reads them.
        send("wait 1.3");
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Sets the interrupt flag again so that code after the cut-short sleep can still see
            // the interruption.
            Thread.currentThread().interrupt();
        }
    }

    @AfterEach
    void reset() throws Exception {
        // Several tests change the tick delay, the FPS or the open screen, so all three are reset
        // after each test.
        slowTickMs = 0;
        send("fps 60");
        send("esc");
    }

    @Test
    void fpsIsShownInItsBand() throws Exception {
        // sendUntil repeats the command until a sample taken at 60 FPS gives the green band; after
        // fps 20, the later samples land in the red band.
        sendUntil("/ld fps", "[chat] {GREEN}Client FPS: ");
        send("fps 20");
        sendUntil("/ld fps", "[chat] {RED}Client FPS: ");
    }

    @Test
    void clientinfoShowsTheAverageTickBelowItsMax() throws Exception {
        slowTickMs = 10;
        // Waits for the average to pass 10 ms. Because every fourth tick takes 30 ms, the max sits
        // above the average, which the regex comparison below relies on.
        TestGame.await(() -> ClientState.get().latestClient().avgClientTickMs() > 10);
        String out = send("/ld clientinfo");
        Matcher m = Pattern.compile("Client tick: ([\\d.]+)ms \\(max ([\\d.]+)ms\\)").matcher(out);
        assertTrue(m.find(), out);
        assertTrue(Double.parseDouble(m.group(1)) < Double.parseDouble(m.group(2)), out);
        assertTrue(out.contains("[chat] {GRAY}Frame time: "), out);
        // 20.0 comes from the server's own sample sent to the client, since the server is not
        // lagged in this test.
        assertTrue(out.contains("[chat] {GRAY}Server TPS (from server): 20.0"), out);
    }

    @Test
    void samplingCountsPingChangeChunksAndTheServersRule() throws Exception {
        send("ping 100");
        // Each await waits for a sampled value, because a command only changes the input and the
        // value shows up once the next sample reads it.
        TestGame.await(() -> ClientState.get().latestClient().pingMs() == 100);
        send("chunks 30 15");
        TestGame.await(() -> ClientState.get().latestClient().chunkLoads() == 30 && ClientState.get().latestClient().chunkUnloads() == 15);
        send("ping 300");
        TestGame.await(() -> {
            ClientMetricsSnapshot c = ClientState.get().latestClient();
            // pingDeltaMs is the change between samples: 300 minus the earlier 100 gives 200.
            return c.pingMs() == 300 && c.pingDeltaMs() == 200;
        });
        send("lag 45");
        try {
            // lag 45 is expected to raise server MSPT into a SERVER_TICK_BOUND tier that appears
            // among the client's diagnoses; lag 0 in finally undoes it even if the await times
            // out.
            TestGame.await(() -> ClientState.get().diagnoses().stream().anyMatch(d -> d.category() == LagCategory.SERVER_TICK_BOUND));
        } finally {
            send("lag 0");
        }
    }

    @Test
    void dashboardOpensWithHeaderOverviewAndDetails() throws Exception {
        send("fps 20");
        send("wait 1.3");
        send("/lagdetector ui");
        // Polls until the overview line at 10,124 shows the 80% render-bound tier that low FPS
        // earns.
        String screen = sendUntil("screen", "[screen] 10,124 80% - FPS is ");
        assertTrue(screen.startsWith("[screen] FenroBex Dashboard"), screen);
        assertTrue(screen.contains("[screen] 10,112 Render-bound (graphics)"), screen);
        assertTrue(screen.contains("[screen] 10,54 FPS: "), screen);
        assertTrue(screen.contains("ms   Server: 0."), screen);

        send("click Details");
        screen = send("screen");
        assertTrue(screen.contains("[screen] 10,82 History (last 120 samples)"), screen);
        // The history row at 150,100 must be a run of at least 60 block characters between ▁ and
        // █.
        assertTrue(screen.matches("(?s).*\\[screen] 150,100 [▁-█]{60,}\n.*"), screen);
        assertTrue(screen.contains("[screen] 10,136 Ping"), screen);
    }

    @Test
    void recommendationActionsWork() throws Exception {
        send("fps 20");
        // Waits for the render recommendation before the dashboard opens, so the Recommendations
        // tab already holds it.
        TestGame.await(() -> hasRecommendation("render"));
        send("/ld");
        send("click Recommendations");
        assertTrue(send("screen").contains("[screen] 10,96 Create a support report"));
        assertTrue(send("click Save report").contains("[chat] Saved report to: "));
        // The saved file lands in the game directory that TestGame created for this class.
        assertTrue(Files.readString(TestGame.dir.resolve("fenrobex-report.txt")).startsWith("Lag Detective Support Bundle"));
        assertTrue(send("click Copy report").contains("[chat] Copied report to clipboard."));
        assertTrue(send("clipboard").startsWith("[clipboard] Lag Detective Support Bundle"));

        showRecommendation("Lower the graphics load");
        String steps = send("click Show steps in chat");
        assertTrue(steps.contains("[chat] 1. Lower Render Distance and set Graphics to Fast in Video Settings.\n[chat] 2. "), steps);
        send("click Open video settings");
        assertTrue(send("screen").startsWith("[screen] Video Settings"));
        send("esc");

        // Slow client ticks make it client-tick-bound instead.
        send("fps 60");
        // With FPS back at 60, the slowed ticks average (10+10+10+30)/4 = 15 ms, enough for the
        // client-tick rule to replace the render rule.
        slowTickMs = 10;
        TestGame.await(() -> hasRecommendation("client_tick"));
        showRecommendation("Reduce work on the client");
        send("click Open options");
        assertTrue(send("screen").startsWith("[screen] Options"));
        send("esc");
        // Back on the dashboard, the action buttons are gone from the other tabs.
        send("click Overview");
        // The options button belongs to the client-tick recommendation, so it must not appear on
        // the Overview tab.
        assertTrue(!send("screen").contains("Open options"));
    }

    /**
     * Reads ClientState directly; the ids are those RecommendationFactory gives, such as render
     * and client_tick.
     */
    private static boolean hasRecommendation(String id) {
        return ClientState.get().recommendations().stream().anyMatch(r -> r.id().equals(id));
    }

    /** Steps with Next until the recommendation with this title is shown. */
    private static void showRecommendation(String title) throws Exception {
        // At most five Next clicks, so a title that never shows fails the assertion after the loop
        // instead of looping forever.
        for (int i = 0; i < 5 && !send("screen").contains("[screen] 10,96 " + title); i++) send("click Next");
        assertTrue(send("screen").contains("[screen] 10,96 " + title), title);
    }

    @Test
    void confirmLinkOpensOrCancels() throws Exception {
        class_310 client = class_310.method_1551();
        FenroBexScreen dashboard = new FenroBexScreen();
        // Built directly rather than from a link click. sendUntil then polls, so the check does
        // not depend on when the task passed to client.execute runs.
        client.execute(() -> client.method_1507(new ConfirmLinkScreen(dashboard, "https://example.org/help")));
        String screen = sendUntil("screen", "[screen] Open external link?");
        assertTrue(screen.contains("Open https://example.org/help in your browser?"), screen);
        // Cancel prints nothing and returns to the dashboard that was given as the parent screen.
        assertTrue(send("click Cancel").isEmpty());
        assertEquals(dashboard, client.currentScreen());

        client.execute(() -> client.method_1507(new ConfirmLinkScreen(dashboard, "https://example.org/help")));
        sendUntil("screen", "[screen] Open external link?");
        // Open prints the [open] line for the URL and also returns to the same dashboard.
        assertTrue(send("click Open").contains("[open] https://example.org/help"));
        assertEquals(dashboard, client.currentScreen());
    }

    @Test
    void closeButtonAndEscapeLeaveTheDashboard() throws Exception {
        send("/ld");
        assertTrue(send("screen").startsWith("[screen] FenroBex Dashboard"));
        // Close and esc must each leave no screen at all, not a parent screen.
        send("click Close");
        assertEquals("[screen] none", send("screen"));
        // Bare /fenrobex opens the dashboard, as bare /ld did above.
        send("/fenrobex");
        send("esc");
        assertEquals("[screen] none", send("screen"));
    }
}
