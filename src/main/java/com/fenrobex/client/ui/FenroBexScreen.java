/*
 * Draws a four-tab diagnostics screen: a one-line metrics summary on top, then the Overview,
 * Details, Recommendations or Report view chosen by the tab field. method_25426 lays out a fixed
 * set of buttons once. Each frame, method_25394 calls updateVisibility to show only the active
 * tab's buttons, then draws the summary and the active view. While the Recommendations tab is
 * shown, its per-action buttons are removed and re-created every frame for the selected
 * recommendation. Button lambdas only change shared fields (tab, selectedRec,
 * selectedHistoryIndex). The render methods clamp those indexes to the current lists before using
 * them.
 */
package com.fenrobex.client.ui;

import com.fenrobex.FenroBexMod;
import com.fenrobex.client.FenroBexClientMod;
import com.fenrobex.client.state.ClientState;
import com.fenrobex.diagnosis.Diagnosis;
import com.fenrobex.diagnosis.LagCategory;
import com.fenrobex.metrics.sampling.ClientSampler;
import com.fenrobex.metrics.snapshot.ClientMetricsSnapshot;
import com.fenrobex.metrics.snapshot.ServerMetricsSnapshot;
import com.fenrobex.recommendation.GuidanceLibrary;
import com.fenrobex.recommendation.Recommendation;
import com.fenrobex.recommendation.RecommendationAction;
import com.fenrobex.report.SupportReportBuilder;
import com.fenrobex.util.FormatUtil;
import com.fenrobex.util.Sparkline;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_156;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_429;
import net.minecraft.class_437;
import net.minecraft.class_446;

public final class FenroBexScreen extends class_437 {
    /**
     * The active value picks which render method runs in method_25394 and which bottom-row buttons
     * updateVisibility shows.
     */
    private enum Tab { OVERVIEW, DETAILS, RECS, REPORT }

    // Tabs
    private Tab tab = Tab.OVERVIEW;

    // Main UI elements
    private class_4185 tabOverview;
    private class_4185 tabDetails;
    /**
     * 0 selects the live report; k of 1 or more selects the k-th stored report. Repeated Next
     * clicks can push it past the history size until selectedStoredReport clamps it.
     */
    private int selectedHistoryIndex = 0;
    private class_4185 reportPrev;
    private class_4185 reportNext;
    private class_4185 tabRecs;
    private class_4185 tabReport;
    private class_4185 closeBtn;

    // Recommendations navigation
    private class_4185 recPrev;
    private class_4185 recNext;

    // Report actions
    private class_4185 reportCopy;
    private class_4185 reportSave;

    /**
     * Next raises this with no upper bound, so it can exceed the list until renderRecommendations
     * clamps it on the next frame.
     */
    private int selectedRec = 0;

    // Dynamic action buttons (re-created for current recommendation)
    private final List<class_4185> dynamicActionButtons = new ArrayList<>();

    /**
     * Holds the last built live report together with its build time. getOrBuildReport reuses it
     * for 1500 ms, so drawing the Report tab every frame does not rebuild it each time; it is null
     * until the first build.
     */
    private String cachedReport = null;
    private long cachedReportAtMs = 0L;

    public FenroBexScreen() {
        super(class_2561.method_43471("fenrobex.ui.title"));
    }

    @Override
    protected void method_25426() {
        method_37067();

        int pad = 8;
        int topH = 22;
        int closeW = 90;
        int topY = pad;

        int tabsX = pad;
        // Width left for the four tabs after both outer pads, the close button and the gap before
        // it, floored at 0. With a width of 854 this is 854 - 8 - 8 - 90 - 8 = 740.
        int tabsW = Math.max(0, this.field_22789 - pad - pad - closeW - pad);
        int closeX = this.field_22789 - pad - closeW;

        int gap = 4;
        // Splits tabsW into four tabs with three 4 px gaps between them. Example: (740 - 12) / 4 =
        // 182.
        int each = (tabsW - (gap * 3)) / 4;
        // Ensure tabs don't get too narrow; on small windows the tabs may overlap.
        int minTabW = 70;
        each = Math.max(minTabW, each);
        int totalTabsW = each * 4 + gap * 3;
        // On a 300-wide window, tabsW is 186 and each is 43, raised to 70. The total of 292
        // exceeds 186, so each drops to max(50, 43) = 50, and the row still spans 212 px.
        if (totalTabsW > tabsW) {
            // fall back to a smaller minimum width
            each = Math.max(50, (tabsW - (gap * 3)) / 4);
        }

        // Tabs are placed left to right, each step moving x by each + gap. Each lambda only
        // assigns tab; button flags follow on the next render through updateVisibility.
        int x = tabsX;
        tabOverview = method_37063(class_4185.method_46430(class_2561.method_43471("fenrobex.ui.tab.overview"), b -> tab = Tab.OVERVIEW)
                .method_46434(x, topY, each, topH).method_46431());
        x += each + gap;

        tabDetails = method_37063(class_4185.method_46430(class_2561.method_43471("fenrobex.ui.tab.details"), b -> tab = Tab.DETAILS)
                .method_46434(x, topY, each, topH).method_46431());
        x += each + gap;

        tabRecs = method_37063(class_4185.method_46430(class_2561.method_43471("fenrobex.ui.tab.recommendations"), b -> tab = Tab.RECS)
                .method_46434(x, topY, each, topH).method_46431());
        x += each + gap;

        tabReport = method_37063(class_4185.method_46430(class_2561.method_43471("fenrobex.ui.tab.report"), b -> tab = Tab.REPORT)
                .method_46434(x, topY, each, topH).method_46431());

        closeBtn = method_37063(class_4185.method_46430(class_2561.method_43471("fenrobex.ui.close"), b -> method_25419())
                .method_46434(closeX, topY, closeW, topH).method_46431());

        // The bottom button row is 20 px tall and sits pad pixels above the bottom edge.
        int bottomY = this.field_22790 - pad - 20;

        // Recommendation navigation (prev / next)
        recPrev = method_37063(class_4185.method_46430(class_2561.method_43471("fenrobex.ui.recs.prev"), b -> selectedRec = Math.max(0, selectedRec - 1))
                .method_46434(pad, bottomY, 90, 20).method_46431());
        recNext = method_37063(class_4185.method_46430(class_2561.method_43471("fenrobex.ui.recs.next"), b -> selectedRec = selectedRec + 1)
                .method_46434(pad + 94, bottomY, 90, 20).method_46431());

        // Report actions
        reportCopy = method_37063(class_4185.method_46430(class_2561.method_43471("fenrobex.ui.report.copy"), b -> copyReport())
                .method_46434(pad, bottomY, 90, 20).method_46431());
        reportSave = method_37063(class_4185.method_46430(class_2561.method_43471("fenrobex.ui.report.save"), b -> saveReport())
                .method_46434(pad + 94, bottomY, 90, 20).method_46431());

        // Report history navigation (prev / next). selectedStoredReport clamps the upper bound.
        reportPrev = method_37063(class_4185.method_46430(class_2561.method_43471("fenrobex.ui.report.prev"), b -> selectedHistoryIndex = Math.max(0, selectedHistoryIndex - 1))
                .method_46434(pad + 188, bottomY, 90, 20).method_46431());
        reportNext = method_37063(class_4185.method_46430(class_2561.method_43471("fenrobex.ui.report.next"), b -> selectedHistoryIndex = selectedHistoryIndex + 1)
                .method_46434(pad + 282, bottomY, 90, 20).method_46431());

        // Called here so the buttons for other tabs start with field_22764 false before the first
        // frame is drawn.
        updateVisibility();
    }

    private void updateVisibility() {
        recPrev.field_22764 = (tab == Tab.RECS);
        recNext.field_22764 = (tab == Tab.RECS);

        reportCopy.field_22764 = (tab == Tab.REPORT);
        reportSave.field_22764 = (tab == Tab.REPORT);
        reportPrev.field_22764 = (tab == Tab.REPORT);
        reportNext.field_22764 = (tab == Tab.REPORT);

        // The action buttons stay among the children after leaving the Recommendations tab.
        for (class_4185 b : dynamicActionButtons) b.field_22764 = (tab == Tab.RECS);
    }

    @Override
    public void method_25394(class_332 ctx, int mouseX, int mouseY, float delta) {
        // Runs every frame because the tab buttons only change the tab field and do not touch the
        // buttons' flags themselves.
        updateVisibility();
        // Covers the whole screen with a translucent black fill, alpha 0xAA, behind all other
        // drawing.
        ctx.method_25294(0, 0, this.field_22789, this.field_22790, 0xAA000000);

        int pad = 10;
        int contentTop = 42; // leave room for top tabs
        renderTopSummary(ctx, pad, contentTop);

        // Content starts 40 px below the summary and leaves 40 px at the bottom for the button
        // row. With a height of 480 this gives y = 82 and h = 358.
        int y = contentTop + 40;
        int w = this.field_22789 - pad * 2;
        int h = this.field_22790 - y - 40;

        switch (tab) {
            case OVERVIEW -> renderOverview(ctx, pad, y, w, h);
            case DETAILS -> renderDetails(ctx, pad, y, w, h);
            case RECS -> renderRecommendations(ctx, pad, y, w, h);
            case REPORT -> renderReport(ctx, pad, y, w, h);
        }

        // The superclass call comes last, after the tab content has been drawn.
        super.method_25394(ctx, mouseX, mouseY, delta);
    }

    private void renderTopSummary(class_332 ctx, int x, int y) {
        ClientState state = ClientState.get();
        ClientMetricsSnapshot c = state.latestClient();
        ServerMetricsSnapshot s = state.latestServer();

        ctx.method_27535(this.field_22793, class_2561.method_43471("fenrobex.ui.title"), x, y, 0xFFFFFF);
        y += 12;

        // Shown in place of every value whose snapshot is null.
        String na = class_2561.method_43471("fenrobex.unavailable").getString();
        String fps = c != null ? FormatUtil.fmt0(c.fps()) : na;
        String frame = c != null ? FormatUtil.fmt1(c.avgFrameTimeMs()) + "ms" : na;
        String tick = c != null ? FormatUtil.fmt1(c.avgClientTickMs()) + "ms" : na;
        String mem = c != null ? (FormatUtil.toMiB(c.usedMemoryBytes()) + " / " + FormatUtil.toMiB(c.maxMemoryBytes()) + " MiB") : na;
        String gc = c != null ? (c.gcCollectionsDelta() + " / " + c.gcTimeMsDelta() + "ms") : na;
        // A negative pingMs counts as unknown and is shown as the unavailable text as well.
        String ping = c != null && c.pingMs() >= 0 ? (c.pingMs() + "ms") : na;
        String server = s != null ? (FormatUtil.fmt1(s.avgMspt()) + "mspt") : na;

        // All seven label: value pairs are joined into one line with three-space separators and
        // drawn without wrapping.
        String row = class_2561.method_43471("fenrobex.ui.summary.fps").getString() + ": " + fps + "   "
                + class_2561.method_43471("fenrobex.ui.summary.frame").getString() + ": " + frame + "   "
                + class_2561.method_43471("fenrobex.ui.summary.client_tick").getString() + ": " + tick + "   "
                + class_2561.method_43471("fenrobex.ui.summary.mem").getString() + ": " + mem + "   "
                + class_2561.method_43471("fenrobex.ui.summary.gc").getString() + ": " + gc + "   "
                + class_2561.method_43471("fenrobex.ui.summary.ping").getString() + ": " + ping + "   "
                + class_2561.method_43471("fenrobex.ui.summary.server").getString() + ": " + server;

        ctx.method_25303(this.field_22793, row, x, y, 0xCCCCCC);
    }

    private void renderOverview(class_332 ctx, int x, int y, int w, int h) {
        // Only the first diagnosis is shown, and the list order is taken as the ranking.
        List<Diagnosis> diags = ClientState.get().diagnoses();
        ctx.method_27535(this.field_22793, class_2561.method_43471("fenrobex.ui.overview.classification"), x, y, 0xFFFFFF);
        y += 16;

        if (diags == null || diags.isEmpty()) {
            ctx.method_27535(this.field_22793, class_2561.method_43471("fenrobex.ui.overview.none"), x, y, 0xCCCCCC);
            return;
        }

        Diagnosis top = diags.get(0);
        ctx.method_27535(this.field_22793, class_2561.method_43471("fenrobex.ui.overview.most_likely"), x, y, 0xFFFFFF);
        y += 14;
        ctx.method_27535(this.field_22793, class_2561.method_43471(top.category().titleKey()), x, y, 0xFFE080);
        y += 12;

        // Example rendering: a confidence of 72 produces "72% - " followed by the plain evidence
        // text.
        String line = top.confidence() + "% - " + top.evidencePlain();
        ctx.method_27535(this.field_22793, class_2561.method_43470(line), x, y, 0xCCCCCC);
    }

    private void renderDetails(class_332 ctx, int x, int y, int w, int h) {
        ClientSampler sampler = FenroBexClientMod.sampler();

        // Determine how many characters we can draw per sparkline (approx)
        int widthBars = Math.max(10, (w - 220) / 6); // heuristic

        // The header shows the configured historyLength as its argument.
        ctx.method_27535(this.field_22793,
                class_2561.method_43469("fenrobex.ui.details.history", Integer.toString(FenroBexMod.config().historyLength)),
                x, y, 0xFFFFFF);
        y += 18;

        ctx.method_27535(this.field_22793, class_2561.method_43471("fenrobex.ui.details.fps"), x, y, 0xFFFFFF);
        ctx.method_27535(this.field_22793, class_2561.method_43470(Sparkline.bars(sampler.fpsHistory(), widthBars)), x + 140, y, 0xCCCCCC);
        y += 12;

        ctx.method_27535(this.field_22793, class_2561.method_43471("fenrobex.ui.details.frame"), x, y, 0xFFFFFF);
        ctx.method_27535(this.field_22793, class_2561.method_43470(Sparkline.bars(sampler.frameHistory(), widthBars)), x + 140, y, 0xCCCCCC);
        y += 12;

        ctx.method_27535(this.field_22793, class_2561.method_43471("fenrobex.ui.details.client_tick"), x, y, 0xFFFFFF);
        ctx.method_27535(this.field_22793, class_2561.method_43470(Sparkline.bars(sampler.tickHistory(), widthBars)), x + 140, y, 0xCCCCCC);
        y += 12;

        ctx.method_27535(this.field_22793, class_2561.method_43471("fenrobex.ui.details.ping"), x, y, 0xFFFFFF);
        ctx.method_27535(this.field_22793, class_2561.method_43470(Sparkline.bars(sampler.pingHistory(), widthBars)), x + 140, y, 0xCCCCCC);
    }

    private void renderRecommendations(class_332 ctx, int x, int y, int w, int h) {
        List<Recommendation> recs = ClientState.get().recommendations();
        // The null or empty case also removes any action buttons, so buttons from an earlier
        // recommendation do not remain.
        if (recs == null || recs.isEmpty()) {
            ctx.method_27535(this.field_22793, class_2561.method_43470("No recommendations."), x, y, 0xCCCCCC);
            clearDynamicActionButtons();
            return;
        }

        // Clamps the index into 0..size-1. Example: selectedRec 5 with 3 recommendations becomes
        // 2. The list is non-empty here, so the result is never negative.
        selectedRec = Math.max(0, Math.min(selectedRec, recs.size() - 1));
        Recommendation r = recs.get(selectedRec);

        // Shown 1-based, for example "2 / 3" when selectedRec is 1.
        ctx.method_27535(this.field_22793, class_2561.method_43469("fenrobex.ui.recs.selected", Integer.toString(selectedRec + 1), Integer.toString(recs.size())), x, y, 0xFFFFFF);
        y += 14;

        ctx.method_27535(this.field_22793, class_2561.method_43471(r.titleKey()), x, y, 0xFFE080);
        y += 12;
        ctx.method_27535(this.field_22793, class_2561.method_43471(r.descriptionKey()), x, y, 0xCCCCCC);
        y += 12;

        ctx.method_27535(this.field_22793, class_2561.method_43470("Why: " + r.whyPlain()), x, y, 0xAAAAAA);
        y += 18;

        // Render dynamic action buttons below
        rebuildActionButtons(x, y, r.actions());
    }

    /**
     * Removes each button from the screen's children through method_37066 and then empties the
     * list. This keeps the list and the children in step.
     */
    private void clearDynamicActionButtons() {
        for (class_4185 b : dynamicActionButtons) {
            method_37066(b);
        }
        dynamicActionButtons.clear();
    }

    private void rebuildActionButtons(int x, int y, List<RecommendationAction> actions) {
        // Runs on every Recommendations frame, so the buttons always match the current
        // recommendation and its y position.
        clearDynamicActionButtons();

        int bx = x;
        int by = y;
        // A third of the screen width, clamped to 160..260. Example: 854 / 3 = 284 gives 260.
        int bw = Math.min(260, Math.max(160, this.field_22789 / 3));
        int bh = 20;

        // Buttons are stacked 24 px apart (20 px tall plus a 4 px gap). Each lambda captures its
        // own action.
        for (RecommendationAction a : actions) {
            class_4185 btn = class_4185.method_46430(
                            class_2561.method_43471(a.labelKey()),
                            b -> handleAction(a)
                    )
                    .method_46434(bx, by, bw, bh)
                    .method_46431();
            method_37063(btn);
            dynamicActionButtons.add(btn);
            by += 24;
        }
    }

    private void handleAction(RecommendationAction action) {
        class_310 client = class_310.method_1551();

        switch (action.type()) {
            case OPEN_SCREEN -> {
                String s = action.data();
                // A data value of "video" opens class_446; any other value, including null, opens
                // class_429. Both receive this screen as their first argument.
                if ("video".equals(s)) {
                    client.method_1507(new class_446(this, client, client.field_1690));
                } else {
                    client.method_1507(new class_429(this, client.field_1690));
                }
            }
            case COPY_TEXT -> {
                // Copies the report, not the action's data.
                copyReport();
            }
            case SAVE_REPORT -> saveReport();
            case OPEN_URL -> {
                String url = action.data();
                // When confirmExternalLinks is true, ConfirmLinkScreen is opened with this screen
                // and the url. Otherwise the url goes straight to method_670.
                boolean confirm = FenroBexMod.config().confirmExternalLinks;
                if (confirm) {
                    client.method_1507(new ConfirmLinkScreen(this, url));
                } else {
                    class_156.method_668().method_670(url);
                }
            }
            case CHAT_GUIDANCE -> {
                // valueOf throws for a null or unknown name, and catching Throwable also absorbs
                // anything thrown by GuidanceLibrary. Each key is sent as its own message, and
                // only when field_1724 is non-null.
                try {
                    LagCategory cat = LagCategory.valueOf(action.data());
                    List<String> keys = GuidanceLibrary.guidanceKeys(cat);
                    if (client.field_1724 != null) {
                        for (String k : keys) {
                            client.field_1724.method_7353(class_2561.method_43471(k), false);
                        }
                    }
                } catch (Throwable ignored) {
                    // unknown category: nothing to show
                }
            }
        }
    }

    private void renderReport(class_332 ctx, int x, int y, int w, int h) {
        ClientState.StoredReport stored = selectedStoredReport();
        if (stored == null) {
            ctx.method_27535(this.field_22793, class_2561.method_43471("fenrobex.ui.report.preview"), x, y, 0xFFFFFF);
        } else {
            // Instant.toString prints the stored timestamp in ISO-8601 UTC form.
            ctx.method_27535(this.field_22793, class_2561.method_43469("fenrobex.ui.report.history", stored.title(), Instant.ofEpochMilli(stored.timestampMs()).toString()), x, y, 0xFFFFFF);
        }
        y += 14;

        String rep = stored == null ? getOrBuildReport() : stored.text();
        // Character and line budget for the preview. With w = 834 and h = 358 this gives 139 chars
        // and min(18, 29) = 18 lines.
        int maxChars = Math.max(20, w / 6);
        int lines = Math.max(1, Math.min(18, h / 12));

        String[] split = rep.split("\n");
        int drawn = 0;
        for (String line : split) {
            if (drawn >= lines) break;
            String l = line;
            // An over-long line is cut into maxChars pieces, each using one line of the budget.
            // Example: a 300-char line with maxChars 139 draws 139, 139, then 22 chars on three
            // rows. Drawing stops mid-line once the budget is spent.
            while (l.length() > maxChars && drawn < lines) {
                ctx.method_27535(this.field_22793, class_2561.method_43470(l.substring(0, maxChars)), x, y, 0xCCCCCC);
                l = l.substring(maxChars);
                y += 12;
                drawn++;
            }
            if (drawn >= lines) break;
            ctx.method_27535(this.field_22793, class_2561.method_43470(l), x, y, 0xCCCCCC);
            y += 12;
            drawn++;
        }
    }

    /**
     * Index 0 is the live report and gives null; 1 to n are the stored reports, newest first. The
     * index is clamped to the history size first, as selectedRec is to the list.
     */
    private ClientState.StoredReport selectedStoredReport() {
        List<ClientState.StoredReport> history = ClientState.get().reportHistory();
        // The upper bound is size rather than size - 1 because index 0 is the live report.
        // Example: with 3 stored reports, index 7 becomes 3, which returns history.get(2).
        selectedHistoryIndex = Math.max(0, Math.min(selectedHistoryIndex, history.size()));
        return selectedHistoryIndex == 0 ? null : history.get(selectedHistoryIndex - 1);
    }

    /**
     * The text the Report tab shows, which Copy and Save act on. The recommendation actions, used
     * on another tab, always get the live report.
     */
    private String shownReport() {
        // Away from the Report tab the history selection is ignored, and the live report is used.
        ClientState.StoredReport stored = tab == Tab.REPORT ? selectedStoredReport() : null;
        return stored == null ? getOrBuildReport() : stored.text();
    }

    private String getOrBuildReport() {
        long now = System.currentTimeMillis();
        // Reuses the cached text while it is younger than 1500 ms; otherwise builds a fresh report
        // from the current state and stamps it with now.
        if (cachedReport != null && (now - cachedReportAtMs) < 1500L) return cachedReport;

        ClientState state = ClientState.get();
        String report = SupportReportBuilder.buildClientReport(
                FenroBexMod.config(),
                state.latestClient(),
                state.latestServer(),
                state.diagnoses(),
                state.recommendations()
        );

        cachedReport = report;
        cachedReportAtMs = now;
        return report;
    }

    private void copyReport() {
        class_310 client = class_310.method_1551();
        // Hands field_1774.method_1455 the text shown on the Report tab, or the live report when
        // another tab is active.
        client.field_1774.method_1455(shownReport());
        if (client.field_1724 != null) {
            client.field_1724.method_7353(class_2561.method_43470("Copied report to clipboard."), false);
        }
    }

    private void saveReport() {
        class_310 client = class_310.method_1551();
        String report = shownReport();
        // The file name is fixed, so each save overwrites the previous file in the game directory.
        Path out = FabricLoader.getInstance().getGameDir().resolve("fenrobex-report.txt");
        try {
            // With no open options, writeString creates the file or truncates an existing one.
            Files.writeString(out, report, StandardCharsets.UTF_8);
            if (client.field_1724 != null) {
                client.field_1724.method_7353(class_2561.method_43470("Saved report to: " + out.toAbsolutePath()), false);
            }
        } catch (IOException e) {
            // Failures are only reported in chat with the exception's text; nothing is rethrown,
            // and nothing is reported when field_1724 is null.
            if (client.field_1724 != null) {
                client.field_1724.method_7353(class_2561.method_43470("Failed to write report: " + e), false);
            }
        }
    }

    @Override
    public void method_25419() {
        // Guarded because field_22787 may be null; method_1507 is then passed null.
        if (this.field_22787 != null) {
            this.field_22787.method_1507(null);
        }
    }

    @Override
    public boolean method_25421() {
        // Returns the constant false regardless of state.
        return false;
    }
}
