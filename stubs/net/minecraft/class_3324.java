// Stand-in for Minecraft's PlayerManager (class_3324): the players on the server, the operator list and
// the distances the server runs at.
package net.minecraft;

import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.server.PlayerConfigEntry;

public class class_3324 {
    private final List<class_3222> players = new CopyOnWriteArrayList<>();
    private final Set<PlayerConfigEntry> operators = ConcurrentHashMap.newKeySet();
    /**
     * Both distances are fixed at 10 here, while the game's server takes them from its settings.
     */
    private final int viewDistance = 10;
    private final int simulationDistance = 10;

    public boolean method_14569(PlayerConfigEntry player) {
        return operators.contains(player);
    }

    public List<class_3222> method_14571() {
        return players;
    }

    public int method_14568() {
        return viewDistance;
    }

    public int method_38651() {
        return simulationDistance;
    }

    public void addPlayer(class_3222 player) {
        players.add(player);
    }

    public void addToOperators(PlayerConfigEntry player) {
        operators.add(player);
    }

    public void removeFromOperators(PlayerConfigEntry player) {
        operators.remove(player);
    }
}
