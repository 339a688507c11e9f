package com.fenrobex.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Checks how ConfigManager.loadOrCreate reads the config file in a fresh temporary game directory.
 * Out-of-range values are clamped and written back, and missing fields take defaults. A file that
 * fails to parse yields defaults but is left as it was, while an empty file is replaced with the
 * defaults.
 */
class ConfigManagerTest {
    @BeforeAll
    static void gameDir() throws Exception {
        FabricLoader.getInstance().load(Files.createTempDirectory(Files.createDirectories(Path.of("target", "test-games")), "config"));
    }

    @Test
    void valuesAreClampedAndTheFileRewritten() throws Exception {
        // 5 is under the floor of 250 and 9999 over the cap of 600, so both clamp; false is kept,
        // and the unset includeSystemInfoInReport gets its default of true.
        Files.writeString(ConfigManager.configPath(), "{\"samplingIntervalMs\": 5, \"historyLength\": 9999, \"confirmExternalLinks\": false}");
        FenroBexConfig cfg = ConfigManager.loadOrCreate();
        assertEquals(250, cfg.samplingIntervalMs);
        assertEquals(600, cfg.historyLength);
        assertFalse(cfg.confirmExternalLinks);
        assertTrue(cfg.includeSystemInfoInReport);
        String written = Files.readString(ConfigManager.configPath());
        assertTrue(written.contains("\"samplingIntervalMs\": 250") && written.contains("\"historyLength\": 600"), written);

        Files.writeString(ConfigManager.configPath(), "{\"samplingIntervalMs\": 99999, \"historyLength\": 1}");
        cfg = ConfigManager.loadOrCreate();
        // The opposite ends: 99999 clamps down to 10_000 and 1 clamps up to 30.
        assertEquals(10_000, cfg.samplingIntervalMs);
        assertEquals(30, cfg.historyLength);
    }

    @Test
    void aBrokenFileGivesTheDefaultsAndIsKeptAnEmptyOneIsRewritten() throws Exception {
        String broken = "{\"samplingIntervalMs\": 500,";
        Files.writeString(ConfigManager.configPath(), broken);
        FenroBexConfig cfg = ConfigManager.loadOrCreate();
        // The 500 before the cut is not used; every field takes its default, 1000 and 120.
        assertEquals(1000, cfg.samplingIntervalMs);
        assertEquals(120, cfg.historyLength);
        // Unlike the clamped case above, a broken file is not rewritten.
        assertEquals(broken, Files.readString(ConfigManager.configPath()));

        Files.writeString(ConfigManager.configPath(), "");
        assertEquals(1000, ConfigManager.loadOrCreate().samplingIntervalMs);
        assertTrue(Files.readString(ConfigManager.configPath()).contains("\"samplingIntervalMs\": 1000"));
    }
}
