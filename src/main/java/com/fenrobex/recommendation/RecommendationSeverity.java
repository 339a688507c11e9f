/*
 * Three severity levels, declared from informational to critical.
 */
package com.fenrobex.recommendation;

public enum RecommendationSeverity {
    INFO,
    WARN,
    CRITICAL
}
