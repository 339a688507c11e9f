/*
 * Turns a list of diagnoses into an ordered list of recommendations for the client or the server.
 * Each entry point starts with the report recommendation. It then maps every diagnosis whose
 * category it handles to a fixed recommendation, built by a private factory method, that carries
 * the diagnosis evidence as its plain reason. Finally it drops any later entry whose id was
 * already seen. The client builder handles six categories and the server builder three, and
 * everything here is static and stateless.
 */
package com.fenrobex.recommendation;

import com.fenrobex.diagnosis.Diagnosis;
import com.fenrobex.diagnosis.LagCategory;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Central place for building recommendations from existing diagnosis results.
 */
public final class RecommendationFactory {
    private RecommendationFactory() {}

    /**
     * The client side covers render, client tick, server tick, GC, chunk and network categories,
     * and output order follows the first appearance of each id in the input.
     */
    public static List<Recommendation> buildClientRecommendations(List<Diagnosis> diagnoses) {
        List<Recommendation> recs = new ArrayList<>();
        // Added first so the report entry is always at index 0 and is present even when there are
        // no diagnoses.
        recs.add(reportRec());

        // A null list returns just the report entry, and an empty list reaches the same result
        // through the loop and deduplication.
        if (diagnoses == null) return recs;

        for (Diagnosis d : diagnoses) {
            switch (d.category()) {
                case RENDER_BOUND -> recs.add(renderRec(d.evidencePlain()));
                case CLIENT_TICK_BOUND -> recs.add(clientTickRec(d.evidencePlain()));
                case SERVER_TICK_BOUND -> recs.add(serverTickRec(d.evidencePlain()));
                case GC_STUTTER -> recs.add(gcRec(d.evidencePlain()));
                case CHUNK_IO -> recs.add(chunkRec(d.evidencePlain()));
                case NETWORK -> recs.add(networkRec(d.evidencePlain()));
                // Any category without a case above adds nothing.
                default -> {}
            }
        }
        // Duplicates collapse here: two RENDER_BOUND diagnoses produce two recommendations with id
        // render, and only the first, with the first diagnosis's evidence, is kept.
        return uniqueById(recs);
    }

    /**
     * Has the same shape as the client builder, but only server tick, GC and chunk diagnoses
     * produce entries; render, client tick and network diagnoses are ignored.
     */
    public static List<Recommendation> buildServerRecommendations(List<Diagnosis> diagnoses) {
        List<Recommendation> recs = new ArrayList<>();
        recs.add(reportRec());
        if (diagnoses == null) return recs;

        // Server side only handles server-relevant categories.
        for (Diagnosis d : diagnoses) {
            switch (d.category()) {
                case SERVER_TICK_BOUND -> recs.add(serverTickRec(d.evidencePlain()));
                case GC_STUTTER -> recs.add(gcRec(d.evidencePlain()));
                case CHUNK_IO -> recs.add(chunkRec(d.evidencePlain()));
                default -> {}
            }
        }
        return uniqueById(recs);
    }

    /**
     * The report entry has INFO severity and two actions with empty data strings, one to save the
     * report and one to copy it.
     */
    private static Recommendation reportRec() {
        return new Recommendation(
                "report",
                "fenrobex.rec.report.title",
                "fenrobex.rec.report.desc",
                RecommendationSeverity.INFO,
                "Creating a report helps support and debugging.",
                List.of(
                        new RecommendationAction(ActionType.SAVE_REPORT, "fenrobex.action.save_report", ""),
                        new RecommendationAction(ActionType.COPY_TEXT, "fenrobex.action.copy_report", "")
                )
        );
    }

    /**
     * Render and client tick entries pair an OPEN_SCREEN action, whose data names the screen, with
     * a CHAT_GUIDANCE action whose data is the LagCategory name.
     */
    private static Recommendation renderRec(String why) {
        return new Recommendation(
                "render",
                "fenrobex.rec.render.title",
                "fenrobex.rec.render.desc",
                RecommendationSeverity.WARN,
                why,
                List.of(
                        new RecommendationAction(ActionType.OPEN_SCREEN, "fenrobex.action.open_video", "video"),
                        new RecommendationAction(ActionType.CHAT_GUIDANCE, "fenrobex.action.show_steps", LagCategory.RENDER_BOUND.name())
                )
        );
    }

    private static Recommendation clientTickRec(String why) {
        return new Recommendation(
                "client_tick",
                "fenrobex.rec.client_tick.title",
                "fenrobex.rec.client_tick.desc",
                RecommendationSeverity.WARN,
                why,
                List.of(
                        new RecommendationAction(ActionType.OPEN_SCREEN, "fenrobex.action.open_options", "options"),
                        new RecommendationAction(ActionType.CHAT_GUIDANCE, "fenrobex.action.show_steps", LagCategory.CLIENT_TICK_BOUND.name())
                )
        );
    }

    /**
     * This is the only CRITICAL recommendation; the server tick, GC, chunk and network entries
     * each offer only a chat guidance action keyed by their category name.
     */
    private static Recommendation serverTickRec(String why) {
        return new Recommendation(
                "server_tick",
                "fenrobex.rec.server_tick.title",
                "fenrobex.rec.server_tick.desc",
                RecommendationSeverity.CRITICAL,
                why,
                List.of(
                        new RecommendationAction(ActionType.CHAT_GUIDANCE, "fenrobex.action.show_steps", LagCategory.SERVER_TICK_BOUND.name())
                )
        );
    }

    private static Recommendation gcRec(String why) {
        return new Recommendation(
                "gc",
                "fenrobex.rec.gc.title",
                "fenrobex.rec.gc.desc",
                RecommendationSeverity.WARN,
                why,
                List.of(
                        new RecommendationAction(ActionType.CHAT_GUIDANCE, "fenrobex.action.show_steps", LagCategory.GC_STUTTER.name())
                )
        );
    }

    private static Recommendation chunkRec(String why) {
        return new Recommendation(
                "chunk",
                "fenrobex.rec.chunk.title",
                "fenrobex.rec.chunk.desc",
                RecommendationSeverity.WARN,
                why,
                List.of(
                        new RecommendationAction(ActionType.CHAT_GUIDANCE, "fenrobex.action.show_steps", LagCategory.CHUNK_IO.name())
                )
        );
    }

    private static Recommendation networkRec(String why) {
        return new Recommendation(
                "network",
                "fenrobex.rec.network.title",
                "fenrobex.rec.network.desc",
                RecommendationSeverity.WARN,
                why,
                List.of(
                        new RecommendationAction(ActionType.CHAT_GUIDANCE, "fenrobex.action.show_steps", LagCategory.NETWORK.name())
                )
        );
    }

    /**
     * Keeps the first recommendation for each id and preserves input order, because HashSet.add
     * returns false for an id already seen and so later ones are skipped.
     */
    private static List<Recommendation> uniqueById(List<Recommendation> in) {
        List<Recommendation> out = new ArrayList<>();
        HashSet<String> seen = new HashSet<>();
        for (Recommendation r : in) {
            if (seen.add(r.id())) out.add(r);
        }
        return out;
    }
}
