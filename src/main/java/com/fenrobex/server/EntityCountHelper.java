package com.fenrobex.server;

import net.minecraft.class_1297;
import net.minecraft.class_3218;
import net.minecraft.server.MinecraftServer;

public final class EntityCountHelper {
    private EntityCountHelper() {}

    /** Best effort. Returns -1 if not available. */
    public static int countEntitiesBestEffort(MinecraftServer server) {
        // Any failure while iterating worlds is reported as -1 instead of crashing.
        try {
            int total = 0;
            for (class_3218 world : server.method_3738()) {
                int count = 0;
                for (class_1297 ignored : world.method_27909()) {
                    count++;
                    // Each world stops counting just past 200,000, so a very large world
                    // contributes a lower bound rather than its exact count.
                    if (count > 200_000) break; // per-world cap
                }
                total += count;
            }
            return total;
        } catch (Throwable t) {
            return -1;
        }
    }
}
