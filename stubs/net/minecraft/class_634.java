// Stand-in for Minecraft's ClientPlayNetworkHandler (class_634): the client's connection and its player list.
package net.minecraft;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class class_634 {
    private final Map<UUID, class_640> playerList = new ConcurrentHashMap<>();

    public class_640 method_2871(UUID uuid) {
        return playerList.get(uuid);
    }

    public void addPlayerListEntry(UUID uuid, class_640 entry) {
        playerList.put(uuid, entry);
    }
}
