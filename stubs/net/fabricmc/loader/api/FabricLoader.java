// Stand-in for Fabric Loader: finds the mods by each fabric.mod.json on the class path, runs their "main"
// entrypoints, then their "client" ones, and knows the game and config directories the host sets. The
// containers "minecraft" and "fabricloader" stand for this stand-in itself.
package net.fabricmc.loader.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.api.metadata.ModMetadata;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();
    private static final String STAND_IN_VERSION = "stand-in";

    private final Map<String, ModContainer> mods = new LinkedHashMap<>();
    private final List<String> mainEntrypoints = new ArrayList<>();
    private final List<String> clientEntrypoints = new ArrayList<>();
    private Path gameDir;

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    public Path getGameDir() {
        return gameDir;
    }

    /** Created when missing, as the loader does. */
    public Path getConfigDir() {
        Path dir = gameDir.resolve("config");
        try {
            return Files.createDirectories(dir);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public Optional<ModContainer> getModContainer(String id) {
        return Optional.ofNullable(mods.get(id));
    }

    public Collection<ModContainer> getAllMods() {
        return Collections.unmodifiableCollection(mods.values());
    }

    public void load(Path gameDir) throws IOException {
        this.gameDir = Files.createDirectories(gameDir);
        mods.put("minecraft", new ModContainer(new ModMetadata("minecraft", "Minecraft", STAND_IN_VERSION)));
        mods.put("fabricloader", new ModContainer(new ModMetadata("fabricloader", "Fabric Loader", STAND_IN_VERSION)));
        for (URL url : Collections.list(FabricLoader.class.getClassLoader().getResources("fabric.mod.json"))) {
            try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                String id = json.get("id").getAsString();
                String name = json.has("name") ? json.get("name").getAsString() : id;
                // A repeated id replaces the earlier container here while both files' entrypoints
                // still run; Fabric Loader stops on duplicate mod ids instead.
                mods.put(id, new ModContainer(new ModMetadata(id, name, json.get("version").getAsString())));
                JsonObject entrypoints = json.has("entrypoints") ? json.getAsJsonObject("entrypoints") : new JsonObject();
                addEntrypoints(entrypoints, "main", mainEntrypoints);
                addEntrypoints(entrypoints, "client", clientEntrypoints);
            }
        }
    }

    private static void addEntrypoints(JsonObject entrypoints, String key, List<String> into) {
        if (!entrypoints.has(key)) return;
        // Only plain class-name strings are read; Fabric also allows object entries with an
        // adapter and value, which fail here.
        for (JsonElement e : entrypoints.getAsJsonArray(key)) into.add(e.getAsString());
    }

    public void runEntrypoints() throws ReflectiveOperationException {
        // Each entrypoint is built by its no-argument constructor; Fabric's static field or method
        // references are not handled.
        for (String className : mainEntrypoints) {
            ((ModInitializer) Class.forName(className).getDeclaredConstructor().newInstance()).onInitialize();
        }
        for (String className : clientEntrypoints) {
            ((ClientModInitializer) Class.forName(className).getDeclaredConstructor().newInstance()).onInitializeClient();
        }
    }
}
