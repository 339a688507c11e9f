package com.fenrobex.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.fenrobex.FenroBexMod;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Minimal JSON config loader/saver for {@link FenroBexConfig}.
 *
 * <p>Keeps the config lightweight and human-editable.</p>
 */
public final class ConfigManager {
  private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();

  private ConfigManager() {
  }

  public static Path configPath() {
    return FabricLoader.getInstance().getConfigDir().resolve("fenrobex.json");
  }

  public static FenroBexConfig loadOrCreate() {
    Path path = configPath();
    FenroBexConfig cfg = new FenroBexConfig();

    if (Files.exists(path)) {
      try {
        String raw = Files.readString(path, StandardCharsets.UTF_8);
        FenroBexConfig loaded = GSON.fromJson(raw, FenroBexConfig.class);
        // Gson returns null for an empty or blank file, so the defaults built above are kept.
        if (loaded != null) {
          cfg = loaded;
        }
      } catch (IOException | JsonSyntaxException e) {
        FenroBexMod.LOGGER.warn("Failed to read config, using defaults: {}", e.toString());
        // The file is left as it is, so the user's settings survive until they mend it.
        return cfg;
      }
    }

    // Clamp values to their valid ranges and persist.
    cfg.sanitize();
    // Saving right after loading rewrites the file every start: a missing file gets created,
    // absent fields are written with defaults, and clamped values replace out-of-range ones.
    save(cfg);
    return cfg;
  }

  public static void save(FenroBexConfig cfg) {
    cfg.sanitize();
    Path path = configPath();
    try {
      // The config directory may not exist yet on a fresh install.
      Files.createDirectories(path.getParent());
      Files.writeString(path, GSON.toJson(cfg), StandardCharsets.UTF_8);
    } catch (IOException e) {
      FenroBexMod.LOGGER.warn("Failed to write config: {}", e.toString());
    }
  }
}
