/*
 * Tests a fixed-capacity ring buffer of doubles and a sparkline that draws one, oldest value
 * first, as block characters.
 */
package com.fenrobex.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class UtilTest {
    private static DoubleRingBuffer buffer(int capacity, double... values) {
        DoubleRingBuffer buf = new DoubleRingBuffer(capacity);
        for (double v : values) buf.add(v);
        return buf;
    }

    @Test
    void ringBufferKeepsTheNewestInOrder() {
        // Five values into capacity 3 keep only 3, 4 and 5, which fixes the size, both ends, min
        // and max.
        DoubleRingBuffer buf = buffer(3, 1, 2, 3, 4, 5);
        assertEquals(3, buf.size());
        assertEquals(3, buf.getOldestToNewest(0));
        assertEquals(5, buf.getOldestToNewest(2));
        assertThrows(IndexOutOfBoundsException.class, () -> buf.getOldestToNewest(3));
        assertEquals(3, buf.min());
        assertEquals(5, buf.max());
        assertEquals(0, buffer(3).max());
        assertEquals(1, new DoubleRingBuffer(0).capacity());
    }

    @Test
    void sparklineRunsFromOldestToNewest() {
        assertEquals("▁▁▁▁▁▁▁█", Sparkline.bars(buffer(10, 0, 100), 8));
        assertEquals("▁▅█", Sparkline.bars(buffer(10, -10, 0, 5, 10), 3));
        // A flat buffer gives bottom bars only, and an empty one gives an empty string even at
        // width 5.
        assertEquals("▁▁▁", Sparkline.bars(buffer(10, 7, 7), 3));
        assertEquals("", Sparkline.bars(buffer(10), 5));
    }
}
