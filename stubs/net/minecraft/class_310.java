// Stand-in for Minecraft's MinecraftClient (class_310): the one client, with its player, connection, options,
// keyboard, open screen, frame rate and task queue. The host fills it and runs its loop.
package net.minecraft;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;

public class class_310 implements Executor {
    /** The window's size in GUI pixels. */
    private static final int WIDTH = 854;
    private static final int HEIGHT = 480;

    private static class_310 instance;

    public class_746 field_1724;
    public final class_315 field_1690 = new class_315();
    public final class_309 field_1774 = new class_309();

    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private volatile class_634 networkHandler;
    private volatile class_437 currentScreen;
    private volatile int currentFps;

    public class_310() {
        instance = this;
    }

    public static class_310 method_1551() {
        return instance;
    }

    public int method_47599() {
        return currentFps;
    }

    public void setCurrentFps(int fps) {
        currentFps = fps;
    }

    /** Queued for the client thread. */
    @Override
    public void execute(Runnable task) {
        tasks.add(task);
    }

    public void runTasks() {
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
    }

    public void method_1507(class_437 screen) {
        currentScreen = screen;
        if (screen != null) screen.init(this, WIDTH, HEIGHT);
    }

    public class_437 currentScreen() {
        return currentScreen;
    }

    public class_634 method_1562() {
        return networkHandler;
    }

    public void join(class_746 player, class_634 networkHandler) {
        this.field_1724 = player;
        this.networkHandler = networkHandler;
    }
}
