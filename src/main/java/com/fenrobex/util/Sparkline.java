package com.fenrobex.util;

public final class Sparkline {
    private static final char[] BARS = new char[]{'▁','▂','▃','▄','▅','▆','▇','█'};

    private Sparkline() {}

    public static String bars(DoubleRingBuffer buf, int width) {
        int n = buf.size();
        if (n <= 0 || width <= 0) return "";

        double min = buf.min();
        double max = buf.max();
        // The floor avoids division by zero when all values are equal; every bar then uses the
        // lowest glyph.
        double range = Math.max(1e-9, max - min);

        StringBuilder sb = new StringBuilder(width);

        for (int x = 0; x < width; x++) {
            // Spreads the columns over the samples from oldest to newest, the last column showing the
            // newest. When width exceeds n, samples repeat across columns.
            int i = (int) Math.floor((double) x / Math.max(1, width - 1) * (n - 1));
            double v = buf.getOldestToNewest(i);
            double t = (v - min) / range;
            int bi = (int) Math.round(t * (BARS.length - 1));
            // The clamp keeps the index within BARS despite rounding.
            bi = Math.max(0, Math.min(BARS.length - 1, bi));
            sb.append(BARS[bi]);
        }

        return sb.toString();
    }
}
