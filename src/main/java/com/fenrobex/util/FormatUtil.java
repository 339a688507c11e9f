/*
 * Formats doubles to zero or one decimal under Locale.ROOT, and converts bytes to whole MiB,
 * rounding down.
 */
package com.fenrobex.util;

import java.util.Locale;

public final class FormatUtil {
    private FormatUtil() {}

    public static String fmt0(double v) {
        return String.format(Locale.ROOT, "%.0f", v);
    }

    public static String fmt1(double v) {
        return String.format(Locale.ROOT, "%.1f", v);
    }

    public static long toMiB(long bytes) {
        return bytes / (1024L * 1024L);
    }
}
