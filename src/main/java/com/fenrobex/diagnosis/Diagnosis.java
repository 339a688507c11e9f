package com.fenrobex.diagnosis;

import net.minecraft.class_2561;

/**
 * Diagnosis output.
 *
 * <p>
 * Evidence is kept both as localized text and as plain text.
 * </p>
 */
public record Diagnosis(LagCategory category, int confidence, class_2561 evidenceText, String evidencePlain) {
}
