package com.fenrobex.client.state;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;

import org.junit.jupiter.api.Test;

/**
 * Checks that ClientState reads the saved report history from the config directory, keeps it
 * newest first, ignores blank reports, caps it at 20 entries and writes it back to the file.
 */
class ClientStateTest {
    @Test
    void historyIsReadAtStartKeptNewestFirstCappedAtTwentyAndWritten() throws Exception {
        Path dir = Files.createTempDirectory(Files.createDirectories(Path.of("target", "test-games")), "history");
        // The loader points at the new directory and the history file is written before the first
        // ClientState.get(), which has to find it there.
        FabricLoader.getInstance().load(dir);
        Path file = FabricLoader.getInstance().getConfigDir().resolve("fenrobex-history.json");
        Files.writeString(file, "[{\"timestampMs\": 2, \"title\": \"B\", \"text\": \"second\"},"
                + " {\"timestampMs\": 1, \"title\": \"A\", \"text\": \"first\"}]");

        ClientState state = ClientState.get();
        assertEquals(List.of("B", "A"), state.reportHistory().stream().map(ClientState.StoredReport::title).toList());

        // Text made only of spaces is not stored, so the size stays at 2.
        state.addReport("blank", "  ");
        assertEquals(2, state.reportHistory().size());

        // 19 more make 21 entries, so the oldest, A, is dropped and B ends up last.
        for (int i = 1; i <= 19; i++) state.addReport("R" + i, "text " + i);
        List<ClientState.StoredReport> history = state.reportHistory();
        assertEquals(20, history.size());
        assertEquals("R19", history.get(0).title());
        assertEquals("B", history.get(19).title());
        assertEquals(20, JsonParser.parseString(Files.readString(file)).getAsJsonArray().size());
    }
}
