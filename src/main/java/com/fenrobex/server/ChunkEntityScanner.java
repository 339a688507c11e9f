/*
 * Counts entities per chunk across every world returned by server.method_3738 and lists the
 * non-empty chunks, busiest first. Each world gets its own map keyed by packed chunk x and z. The
 * keys are then unpacked into class_1923 positions paired with the world and the count.
 */
package com.fenrobex.server;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_1923;
import net.minecraft.class_3218;
import net.minecraft.server.MinecraftServer;

public final class ChunkEntityScanner {
    private ChunkEntityScanner() {}

    public record ChunkCount(class_3218 world, class_1923 pos, int entities) {}

    public static List<ChunkCount> scanLoadedChunks(MinecraftServer server) {
        List<ChunkCount> out = new ArrayList<>();
        for (class_3218 world : server.method_3738()) {
            Map<Long, Integer> counts = new HashMap<>(4096);

            // Count entities by the chunk of their block position; the key packs chunk x (high) and z (low).
            world.method_27909().forEach(e -> {
                int cx = e.method_24515().method_10263() >> 4;
                int cz = e.method_24515().method_10260() >> 4;
                long key = (((long) cx) << 32) ^ (cz & 0xffffffffL);
                counts.put(key, counts.getOrDefault(key, 0) + 1);
            });

            for (Map.Entry<Long, Integer> en : counts.entrySet()) {
                int cx = (int) (en.getKey() >> 32);
                // Casting the long to int keeps only its low 32 bits, so a key packed from cx = 1,
                // cz = -1 (0x1_FFFFFFFF) decodes back to x = 1, z = -1.
                int cz = (int) (long) en.getKey();
                out.add(new ChunkCount(world, new class_1923(cx, cz), en.getValue()));
            }
        }
        // Sorted descending across all worlds together; equal counts keep no defined order because
        // the entries come from HashMap iteration.
        out.sort(Comparator.comparingInt(ChunkCount::entities).reversed());
        return out;
    }
}
