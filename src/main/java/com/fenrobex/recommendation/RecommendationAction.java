package com.fenrobex.recommendation;

/**
 * One step of a recommendation. data is empty when the type needs no target.
 */
public record RecommendationAction(
        ActionType type,
        String labelKey,
        String data                 // screen name, lag category name, etc.
) {}
