// Stand-in for Minecraft's ServerWorld (class_3218): a server world holding the entities the host spawns.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_3218 extends class_1937 {
    private final List<class_1297> entities = new ArrayList<>();

    public class_3218(class_5321<class_1937> key) {
        super(key);
    }

    public Iterable<class_1297> method_27909() {
        return entities;
    }

    public void spawnEntity(class_1297 entity) {
        entities.add(entity);
    }
}
