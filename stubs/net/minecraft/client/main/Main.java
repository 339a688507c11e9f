// Stand-in host in place of Minecraft's start class: plays singleplayer as Minecraft with Fabric would, so the
// mod can be run here. The Fabric Loader stand-in finds and starts the mods; an integrated server with three
// worlds and one operator player starts; the client joins; both then run in real time while lines are read
// from standard input (see the README). It is no part of the mod, and every figure the mod prints comes from
// what this host does.
package net.minecraft.client.main;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.locks.LockSupport;

import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientChunkEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerChunkEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_124;
import net.minecraft.class_1297;
import net.minecraft.class_1937;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2818;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_5321;
import net.minecraft.class_634;
import net.minecraft.class_638;
import net.minecraft.class_640;
import net.minecraft.class_7157;
import net.minecraft.class_746;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerConfigEntry;

public final class Main {
    private static final long TICK_NS = 50_000_000L;
    private static final long SECOND_NS = 1_000_000_000L;

    private final class_310 client = new class_310();
    private final MinecraftServer server;
    private final class_3222 player;
    private final class_640 playerListEntry = new class_640();
    private final class_638 clientWorld = new class_638(worldKey("overworld"));
    private final CommandDispatcher<class_2168> serverCommands = new CommandDispatcher<>();
    private final CommandDispatcher<FabricClientCommandSource> clientCommands = new CommandDispatcher<>();
    private final class_2168 playerSource;
    private final class_2168 consoleSource;
    private final FabricClientCommandSource clientSource = new FabricClientCommandSource() {
        @Override
        public void sendFeedback(class_2561 message) {
            chat(message);
        }

        @Override
        public void sendError(class_2561 message) {
            chat(message.method_27692(class_124.field_1061));
        }
    };
    private final Queue<Runnable> input = new ConcurrentLinkedQueue<>();
    private volatile boolean running = true;
    private volatile int lagMs = 0;
    private volatile int fpsCap = 60;

    public static void main(String[] args) throws Exception {
        Path gameDir = Path.of(".");
        // Only --gameDir is read and every other argument is ignored, while the game's start class
        // parses many options, such as the username and the window size.
        for (int i = 0; i + 1 < args.length; i++) {
            if (args[i].equals("--gameDir")) gameDir = Path.of(args[i + 1]);
        }
        Main game = new Main(gameDir);
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null && game.line(line); ) {
                }
            } catch (IOException | InterruptedException e) {
                System.out.println("[host] " + e);
            }
            game.stop();
        }, "Input");
        reader.setDaemon(true);
        reader.start();
        game.run();
    }

    public Main(Path gameDir) throws Exception {
        FabricLoader.getInstance().load(gameDir);
        FabricLoader.getInstance().runEntrypoints();

        class_3218 overworld = new class_3218(worldKey("overworld"));
        server = new MinecraftServer(List.of(overworld, new class_3218(worldKey("the_nether")), new class_3218(worldKey("the_end"))));
        PlayerConfigEntry profile = new PlayerConfigEntry(UUID.randomUUID(), "Player");
        class_2338 spawn = new class_2338(0, 64, 0);
        // What the server sends the player reaches the client as bytes, handled on the client thread.
        player = new class_3222(profile, spawn, bytes -> client.execute(() -> ClientPlayNetworking.receive(bytes)));
        overworld.spawnEntity(player);
        server.method_3760().addPlayer(player);
        server.method_3760().addToOperators(profile);
        playerSource = new class_2168(player, server, Main::chat);
        consoleSource = new class_2168(null, server, text -> System.out.println("[console] " + show(text)));
        CommandRegistrationCallback.EVENT.invoker().register(serverCommands, new class_7157(), class_2170.class_5364.INTEGRATED);
        ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(server);

        class_634 connection = new class_634();
        connection.addPlayerListEntry(profile.id(), playerListEntry);
        client.join(new class_746(profile.id(), spawn, Main::chat), connection);
        ClientCommandRegistrationCallback.EVENT.invoker().register(clientCommands, new class_7157());
    }

    private static class_5321<class_1937> worldKey(String path) {
        return new class_5321<>(class_2960.method_60655("minecraft", path));
    }

    private static String show(class_2561 text) {
        class_124 formatting = text.getFormatting();
        return (formatting != null ? "{" + formatting.getName() + "}" : "") + text.getString();
    }

    private static void chat(class_2561 text) {
        System.out.println("[chat] " + show(text));
    }

    /** The client loop: 20 ticks a second, frames at the capped rate and the client's tasks, until stop. */
    public void run() throws InterruptedException {
        Thread serverThread = new Thread(this::runServer, "Server thread");
        serverThread.setDaemon(true);
        serverThread.start();
        long now = System.nanoTime();
        long nextTick = now;
        long nextFrame = now;
        long second = now;
        int frames = 0;
        while (running) {
            now = System.nanoTime();
            if (now >= nextTick) {
                ClientTickEvents.START_CLIENT_TICK.invoker().onStartTick(client);
                // The player's input is handled within the client tick, one line a tick, so the
                // client's tasks from one line run before the next.
                Runnable line = input.poll();
                if (line != null) line.run();
                ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(client);
                // A late tick moves the schedule up to now, so missed client ticks are dropped;
                // the game's tick counter instead runs them to catch up, up to ten in a frame.
                nextTick = Math.max(nextTick + TICK_NS, now);
            }
            client.runTasks();
            if (now >= nextFrame) {
                render();
                frames++;
                nextFrame = Math.max(nextFrame + SECOND_NS / fpsCap, now);
            }
            if (now - second >= SECOND_NS) {
                client.setCurrentFps(frames);
                frames = 0;
                second = now;
            }
            LockSupport.parkNanos(Math.min(nextTick, nextFrame) - System.nanoTime());
        }
        serverThread.join();
    }

    private void runServer() {
        long next = System.nanoTime();
        while (running) {
            class_437 screen = client.currentScreen();
            // As in singleplayer, a screen that pauses the game stops the server's ticks.
            if (screen == null || !screen.method_25421()) {
                ServerTickEvents.START_SERVER_TICK.invoker().onStartTick(server);
                // lagMs only stretches each server tick by sleeping between its start and end
                // events, unlike the game's tick, which updates its worlds in that time.
                sleepUntil(System.nanoTime() + lagMs * 1_000_000L);
                ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(server);
            }
            // A late server tick only pushes the next one back, so lost time is never made up,
            // whereas the game's server catches up on a backlog and drops it, with a warning, only
            // when far behind.
            next = Math.max(next + TICK_NS, System.nanoTime());
            sleepUntil(next);
            server.runTasks();
        }
        ServerLifecycleEvents.SERVER_STOPPED.invoker().onServerStopped(server);
    }

    private static void sleepUntil(long deadline) {
        for (long left; (left = deadline - System.nanoTime()) > 0; ) LockSupport.parkNanos(left);
    }

    public void stop() {
        running = false;
    }

    /** Handles one typed line and returns once its work is done; false after quit. */
    public boolean line(String line) throws InterruptedException {
        String[] words = line.trim().split("\\s+");
        try {
            switch (words[0]) {
                case "" -> { }
                case "quit" -> {
                    stop();
                    return false;
                }
                case "wait" -> Thread.sleep((long) (Double.parseDouble(words[1]) * 1000));
                default -> CompletableFuture.supplyAsync(() -> handle(words, line.trim()), input::add)
                        .thenCompose(serverPart -> serverPart).get();
            }
        } catch (ExecutionException e) {
            System.out.println("[host] " + e.getCause());
        } catch (RuntimeException e) {
            System.out.println("[host] " + e);
        }
        return true;
    }

    /** Runs on the client thread within a tick; the future is done once the server has done its part. */
    private CompletableFuture<?> handle(String[] words, String line) {
        switch (words[0]) {
            case "console":
                return CompletableFuture.runAsync(() -> serverCommand(line.substring("console".length()).trim(), consoleSource), server);
            case "lag":
                lagMs = Integer.parseInt(words[1]);
                break;
            case "fps":
                fpsCap = Math.max(1, Integer.parseInt(words[1]));
                break;
            case "ping":
                playerListEntry.setLatency(Integer.parseInt(words[1]));
                break;
            case "spawn": {
                int count = Integer.parseInt(words[1]);
                class_2338 pos = new class_2338(Integer.parseInt(words[2]), 64, Integer.parseInt(words[3]));
                String worldName = words.length > 4 ? words[4] : "overworld";
                return CompletableFuture.runAsync(() -> {
                    class_3218 world = world(worldName);
                    for (int i = 0; i < count; i++) world.spawnEntity(new class_1297(UUID.randomUUID(), pos));
                }, server);
            }
            case "chunks": {
                int loads = Integer.parseInt(words[1]);
                int unloads = Integer.parseInt(words[2]);
                for (int i = 0; i < loads; i++) ClientChunkEvents.CHUNK_LOAD.invoker().onChunkLoad(clientWorld, new class_2818());
                for (int i = 0; i < unloads; i++) ClientChunkEvents.CHUNK_UNLOAD.invoker().onChunkUnload(clientWorld, new class_2818());
                return CompletableFuture.runAsync(() -> {
                    class_3218 world = world("overworld");
                    for (int i = 0; i < loads; i++) ServerChunkEvents.CHUNK_LOAD.invoker().onChunkLoad(world, new class_2818());
                    for (int i = 0; i < unloads; i++) ServerChunkEvents.CHUNK_UNLOAD.invoker().onChunkUnload(world, new class_2818());
                }, server);
            }
            case "screen":
                printScreen();
                break;
            case "click":
                click(line.substring("click".length()).trim());
                break;
            case "esc": {
                class_437 screen = client.currentScreen();
                if (screen != null && screen.method_25422()) screen.method_25419();
                break;
            }
            case "clipboard":
                System.out.println("[clipboard] " + client.field_1774.getClipboard());
                break;
            case "op":
                return CompletableFuture.runAsync(() -> server.method_3760().addToOperators(player.method_72498()), server);
            case "deop":
                return CompletableFuture.runAsync(() -> server.method_3760().removeFromOperators(player.method_72498()), server);
            default:
                if (line.startsWith("/")) return typeCommand(line.substring(1));
                System.out.println("[host] unknown line: " + line);
        }
        return CompletableFuture.completedFuture(null);
    }

    private class_3218 world(String name) {
        for (class_3218 world : server.method_3738()) {
            String key = world.method_27983().method_29177().toString();
            if (key.equals(name) || key.equals("minecraft:" + name)) return world;
        }
        throw new IllegalArgumentException("No world " + name);
    }

    /** As Fabric does: the client's tree first; what it does not know goes on to the server's. */
    private CompletableFuture<?> typeCommand(String command) {
        try {
            clientCommands.execute(command, clientSource);
            return CompletableFuture.completedFuture(null);
        } catch (CommandSyntaxException e) {
            if (!e.isUnknown()) {
                clientSource.sendError(class_2561.method_43470(e.getMessage()));
                return CompletableFuture.completedFuture(null);
            }
        }
        return CompletableFuture.runAsync(() -> serverCommand(command, playerSource), server);
    }

    private void serverCommand(String command, class_2168 source) {
        try {
            serverCommands.execute(command.startsWith("/") ? command.substring(1) : command, source);
        } catch (CommandSyntaxException e) {
            source.method_9213(class_2561.method_43470(e.getMessage()));
        } catch (RuntimeException e) {
            source.method_9213(class_2561.method_43470("An unexpected error occurred trying to execute that command: " + e));
        }
    }

    /** Draws the open screen, if any, and returns the frame. */
    private class_332 render() {
        class_332 frame = new class_332();
        class_437 screen = client.currentScreen();
        // The mouse is always given as 0,0 and the tick delta as 0, where the game passes the
        // cursor position and the partial tick.
        if (screen != null) screen.method_25394(frame, 0, 0, 0f);
        return frame;
    }

    /** Prints a frame rendered now, the screen's last. */
    private void printScreen() {
        class_437 screen = client.currentScreen();
        if (screen == null) {
            System.out.println("[screen] none");
            return;
        }
        class_332 frame = render();
        System.out.println("[screen] " + screen.getTitle().getString());
        frame.texts().stream()
                .sorted(Comparator.comparingInt(class_332.DrawnText::y).thenComparingInt(class_332.DrawnText::x))
                .forEach(t -> System.out.println("[screen] " + t.x() + "," + t.y() + " " + t.text()));
    }

    /** Renders a frame first, so the buttons' visibility is what the player sees. */
    private void click(String label) {
        class_437 screen = client.currentScreen();
        // The button is found by its label, the first visible match, not by the cursor position as
        // in the game, so of two visible buttons with one label only the first can be pressed.
        render();
        class_4185 button = screen == null ? null : screen.children().stream()
                .filter(b -> b.field_22764 && b.getMessage().getString().equals(label))
                .findFirst().orElse(null);
        if (button == null) {
            System.out.println("[host] no visible button: " + label);
        } else {
            button.onPress();
        }
    }
}
