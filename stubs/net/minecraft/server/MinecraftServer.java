// Stand-in for Minecraft's MinecraftServer: the integrated server's worlds, players and task queue.
// The host ticks it and runs its tasks on the server thread.
package net.minecraft.server;

import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;

import net.minecraft.class_3218;
import net.minecraft.class_3324;

public class MinecraftServer implements Executor {
    private final List<class_3218> worlds;
    private final class_3324 playerManager = new class_3324();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();

    public MinecraftServer(List<class_3218> worlds) {
        this.worlds = worlds;
    }

    public Iterable<class_3218> method_3738() {
        return worlds;
    }

    public int method_3788() {
        return playerManager.method_14571().size();
    }

    public class_3324 method_3760() {
        return playerManager;
    }

    /** Queued for the server thread. */
    @Override
    public void execute(Runnable task) {
        tasks.add(task);
    }

    public void runTasks() {
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
    }
}
