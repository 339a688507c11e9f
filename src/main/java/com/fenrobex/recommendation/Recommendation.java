package com.fenrobex.recommendation;

import java.util.List;

/**
 * One suggestion. titleKey and descriptionKey are translation keys, while whyPlain is shown as
 * plain text.
 */
public record Recommendation(
        String id,                      // stable id, used to de-duplicate recommendations
        String titleKey,
        String descriptionKey,
        RecommendationSeverity severity,
        String whyPlain,                // plain-language reason
        List<RecommendationAction> actions
) {}
