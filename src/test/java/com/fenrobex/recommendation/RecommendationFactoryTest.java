package com.fenrobex.recommendation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import com.fenrobex.diagnosis.Diagnosis;
import com.fenrobex.diagnosis.LagCategory;

import java.util.List;

import net.minecraft.class_2561;

import org.junit.jupiter.api.Test;

/**
 * Checks that RecommendationFactory turns a list of diagnoses into recommendations: a report entry
 * first in every case shown, then one per category in a fixed order that differs from the input
 * order, with the server builder keeping only the GC, chunk and server tick categories. ALL holds
 * every category once except GC, which appears twice to show that the first one wins, and every
 * diagnosis has confidence 50.
 */
class RecommendationFactoryTest {
    private static Diagnosis diagnosis(LagCategory category, String evidence) {
        return new Diagnosis(category, 50, class_2561.method_43470(evidence), evidence);
    }

    private static final List<Diagnosis> ALL = List.of(
            diagnosis(LagCategory.NETWORK, "n"), diagnosis(LagCategory.RENDER_BOUND, "r"),
            diagnosis(LagCategory.UNKNOWN, "u"), diagnosis(LagCategory.GC_STUTTER, "first gc"),
            diagnosis(LagCategory.CLIENT_TICK_BOUND, "t"), diagnosis(LagCategory.GC_STUTTER, "second gc"),
            diagnosis(LagCategory.CHUNK_IO, "c"), diagnosis(LagCategory.SERVER_TICK_BOUND, "s"));

    private static List<String> ids(List<Recommendation> recs) {
        return recs.stream().map(Recommendation::id).toList();
    }

    @Test
    void clientGetsTheReportFirstThenOnePerCategoryInOrder() {
        // The input order is network, render, unknown, gc, client tick, gc, chunk, server; UNKNOWN
        // yields no entry and the second GC is dropped.
        List<Recommendation> recs = RecommendationFactory.buildClientRecommendations(ALL);
        assertEquals(List.of("report", "network", "render", "gc", "client_tick", "chunk", "server_tick"), ids(recs));
        assertEquals("first gc", recs.get(3).whyPlain());
        // A null list still gives the report entry.
        assertEquals(List.of("report"), ids(RecommendationFactory.buildClientRecommendations(null)));
    }

    @Test
    void serverKeepsOnlyServerCategories() {
        assertEquals(List.of("report", "gc", "chunk", "server_tick"), ids(RecommendationFactory.buildServerRecommendations(ALL)));
    }

    @Test
    void actionsPointAtScreensAndGuidanceWithText() {
        List<Recommendation> recs = RecommendationFactory.buildClientRecommendations(ALL);
        for (Recommendation r : recs) {
            for (RecommendationAction a : r.actions()) {
                // Each label key, and each guidance key below, must give a string other than the
                // key itself when passed through class_2561.method_43471.
                assertNotEquals(a.labelKey(), class_2561.method_43471(a.labelKey()).getString());
                if (a.type() == ActionType.CHAT_GUIDANCE) {
                    List<String> keys = GuidanceLibrary.guidanceKeys(LagCategory.valueOf(a.data()));
                    assertEquals(3, keys.size());
                    for (String k : keys) assertNotEquals(k, class_2561.method_43471(k).getString());
                }
            }
        }
        // In the order checked above, index 2 is render and index 4 is client_tick.
        assertEquals(new RecommendationAction(ActionType.OPEN_SCREEN, "fenrobex.action.open_video", "video"), recs.get(2).actions().get(0));
        assertEquals("options", recs.get(4).actions().get(0).data());
    }
}
