// Stand-in for Minecraft's Entity (class_1297): an entity with an id and a block position.
package net.minecraft;

import java.util.UUID;

public class class_1297 {
    private final UUID uuid;
    private final class_2338 pos;

    public class_1297(UUID uuid, class_2338 pos) {
        this.uuid = uuid;
        this.pos = pos;
    }

    public class_2338 method_24515() {
        return pos;
    }

    public UUID method_5667() {
        return uuid;
    }
}
