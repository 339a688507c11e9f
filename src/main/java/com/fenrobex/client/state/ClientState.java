/*
 * Holds client-side state in one lazily created singleton: the latest client and server snapshots,
 * current diagnoses and recommendations, and a history of text reports. Every public method is
 * synchronized on that instance. The history is read from a JSON file in the Fabric config
 * directory when the instance is built and rewritten in full after each added report, so it
 * survives restarts.
 */
package com.fenrobex.client.state;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.fenrobex.diagnosis.Diagnosis;
import com.fenrobex.metrics.snapshot.ClientMetricsSnapshot;
import com.fenrobex.metrics.snapshot.ServerMetricsSnapshot;
import com.fenrobex.recommendation.Recommendation;

import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;

public final class ClientState {

    /**
     * Gson writes each record as one element of the JSON list in the history file.
     */
    public record StoredReport(long timestampMs, String title, String text) {}

    // Declared before INSTANCE: the constructor loads the history with them.
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Type REPORT_LIST_TYPE = new TypeToken<List<StoredReport>>() {}.getType();

    /**
     * Created during class initialisation, so the history file is read the first time any code
     * touches `ClientState`.
     */
    private static final ClientState INSTANCE = new ClientState();

    public static ClientState get() { return INSTANCE; }

    private ClientMetricsSnapshot latestClient;
    private ServerMetricsSnapshot latestServer;

    /**
     * Start as empty lists and never become null, because the setters map null to `List.of()`.
     * Readers need no null check.
     */
    private List<Diagnosis> diagnoses = List.of();
    private List<Recommendation> recommendations = List.of();

    // newest first
    private final List<StoredReport> reportHistory = new ArrayList<>();

    private ClientState() {
        loadHistory();
    }

    public synchronized ClientMetricsSnapshot latestClient() { return latestClient; }
    public synchronized ServerMetricsSnapshot latestServer() { return latestServer; }

    /**
     * Returns the stored reference exactly as passed to the setter.
     */
    public synchronized List<Diagnosis> diagnoses() { return diagnoses; }
    public synchronized List<Recommendation> recommendations() { return recommendations; }

    public synchronized void setLatestClient(ClientMetricsSnapshot s) { this.latestClient = s; }
    public synchronized void setLatestServer(ServerMetricsSnapshot s) { this.latestServer = s; }

    public synchronized void setDiagnoses(List<Diagnosis> d) {
        diagnoses = d != null ? d : List.of();
    }

    public synchronized void setRecommendations(List<Recommendation> r) {
        recommendations = r != null ? r : List.of();
    }

    public synchronized List<StoredReport> reportHistory() {
        // Returns a copy so callers can iterate without holding the lock while new reports arrive.
        return List.copyOf(reportHistory);
    }

    public synchronized void addReport(String title, String text) {
        // Null or blank text is ignored and nothing is saved. The title is stored as given, even
        // if null.
        if (text == null || text.isBlank()) {
            return;
        }
        // Inserting at index 0 keeps the list newest first.
        reportHistory.add(0, new StoredReport(System.currentTimeMillis(), title, text));

        // Keep last 20 reports; prevents unbounded growth.
        if (reportHistory.size() > 20) {
            // Example: with 20 stored, adding one makes 21, and `subList(20, 21)` removes the
            // single oldest entry.
            reportHistory.subList(20, reportHistory.size()).clear();
        }
        // Rewrites the whole file on every add while holding the lock.
        saveHistory();
    }

    private Path historyPath() {
        return FabricLoader.getInstance().getConfigDir().resolve("fenrobex-history.json");
    }

    private synchronized void loadHistory() {
        Path p = historyPath();
        // A missing file leaves the history empty.
        if (!Files.exists(p)) {
            return;
        }
        try {
            String json = Files.readString(p, StandardCharsets.UTF_8);
            List<StoredReport> loaded = GSON.fromJson(json, REPORT_LIST_TYPE);
            // Gson can yield null (for example when the JSON holds null). The in-memory list is
            // then left untouched.
            if (loaded != null) {
                // Clear, then add, so the loaded list fully replaces any existing entries.
                reportHistory.clear();
                reportHistory.addAll(loaded);
            }
        } catch (Exception ignored) {
            // If history is corrupt, ignore and continue.
        }
    }

    private synchronized void saveHistory() {
        Path p = historyPath();
        try {
            // Overwrites the file with the full current list. On failure, the in-memory history
            // stays correct but the file keeps its old contents.
            Files.writeString(p, GSON.toJson(reportHistory, REPORT_LIST_TYPE), StandardCharsets.UTF_8);
        } catch (IOException ignored) {
            // If we can't write history, keep going.
        }
    }
}
