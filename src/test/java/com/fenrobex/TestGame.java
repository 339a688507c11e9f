package com.fenrobex;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import net.minecraft.client.main.Main;

/**
 * Starts the game once in this JVM (each test class gets its own) through the stand-in host, as the
 * README's start does, and keeps every line it prints.
 */
final class TestGame {
    static final List<String> OUT = new CopyOnWriteArrayList<>();
    static Path dir;
    static Main game;

    private TestGame() {}

    static void start(int samplingIntervalMs) throws Exception {
        dir = Files.createTempDirectory(Files.createDirectories(Path.of("target", "test-games")), "game");
        Files.createDirectories(dir.resolve("config"));
        Files.writeString(dir.resolve("config/fenrobex.json"), "{\"samplingIntervalMs\": " + samplingIntervalMs + "}");
        PrintStream original = System.out;
        System.setOut(new PrintStream(original, true) {
            @Override
            public void println(String line) {
                OUT.add(line);
                super.println(line);
            }
        });
        game = new Main(dir);
        Thread loop = new Thread(() -> {
            try {
                game.run();
            } catch (InterruptedException ignored) {
            }
        });
        loop.setDaemon(true);
        loop.start();
    }

    /** Types one line and returns what the game printed while it was handled. */
    static String send(String line) throws InterruptedException {
        int from = OUT.size();
        game.line(line);
        return String.join("\n", OUT.subList(from, OUT.size()));
    }

    /** Types the line again until what it prints holds expected, as a player would for a sample to come. */
    static String sendUntil(String line, String expected) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        String out;
        while (!(out = send(line)).contains(expected)) {
            assertTrue(System.currentTimeMillis() < end, out);
        }
        return out;
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            assertTrue(System.currentTimeMillis() < end, "timed out");
            Thread.sleep(20);
        }
    }
}
