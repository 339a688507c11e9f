/*
 * Keeps the most recent capacity doubles, overwriting the oldest once full, and reads them back in
 * insertion order along with their min and max.
 */
package com.fenrobex.util;

public final class DoubleRingBuffer {
    private final double[] data;
    private int idx = 0;
    private int size = 0;

    public DoubleRingBuffer(int capacity) {
        // A capacity below 1 becomes 1, so the modulo in add never divides by zero.
        this.data = new double[Math.max(1, capacity)];
    }

    public void add(double v) {
        data[idx] = v;
        idx = (idx + 1) % data.length;
        if (size < data.length) size++;
    }

    public int size() { return size; }
    public int capacity() { return data.length; }

    public double getOldestToNewest(int i) {
        if (i < 0 || i >= size) throw new IndexOutOfBoundsException();
        // idx is the next write slot, so the oldest value sits size slots behind it. With capacity
        // 4, after six adds idx = 2 and reading starts at slot 2.
        int start = (idx - size + data.length) % data.length;
        int pos = (start + i) % data.length;
        return data[pos];
    }

    public double min() {
        if (size == 0) return 0.0;
        double m = Double.POSITIVE_INFINITY;
        for (int i = 0; i < size; i++) m = Math.min(m, getOldestToNewest(i));
        return (m == Double.POSITIVE_INFINITY) ? 0.0 : m;
    }

    public double max() {
        if (size == 0) return 0.0;
        double m = Double.NEGATIVE_INFINITY;
        for (int i = 0; i < size; i++) m = Math.max(m, getOldestToNewest(i));
        return (m == Double.NEGATIVE_INFINITY) ? 0.0 : m;
    }
}
