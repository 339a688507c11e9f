/*
 * Maps a lag category to a fixed, ordered list of three guidance key strings, and gives an empty
 * list for any category without an entry; the class only holds this static lookup and cannot be
 * instantiated.
 */
package com.fenrobex.recommendation;

import com.fenrobex.diagnosis.LagCategory;

import java.util.List;

public final class GuidanceLibrary {
    private GuidanceLibrary() {}

    /**
     * Returns an immutable List.of list, and each listed category yields exactly three keys ending
     * in .1 to .3 in that order. A null category throws NullPointerException from the enum switch.
     */
    public static List<String> guidanceKeys(LagCategory cat) {
        return switch (cat) {
            case RENDER_BOUND -> List.of(
                    "fenrobex.guidance.render.1",
                    "fenrobex.guidance.render.2",
                    "fenrobex.guidance.render.3"
            );
            case CLIENT_TICK_BOUND -> List.of(
                    "fenrobex.guidance.client_tick.1",
                    "fenrobex.guidance.client_tick.2",
                    "fenrobex.guidance.client_tick.3"
            );
            case SERVER_TICK_BOUND -> List.of(
                    "fenrobex.guidance.server_tick.1",
                    "fenrobex.guidance.server_tick.2",
                    "fenrobex.guidance.server_tick.3"
            );
            case GC_STUTTER -> List.of(
                    "fenrobex.guidance.gc.1",
                    "fenrobex.guidance.gc.2",
                    "fenrobex.guidance.gc.3"
            );
            case CHUNK_IO -> List.of(
                    "fenrobex.guidance.chunk.1",
                    "fenrobex.guidance.chunk.2",
                    "fenrobex.guidance.chunk.3"
            );
            case NETWORK -> List.of(
                    "fenrobex.guidance.network.1",
                    "fenrobex.guidance.network.2",
                    "fenrobex.guidance.network.3"
            );
            // Any other LagCategory constant yields an empty list rather than an error, so callers
            // can iterate over the result without checking it first.
            default -> List.of();
        };
    }
}
