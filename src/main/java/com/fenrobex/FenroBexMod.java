/*
 * Wires the mod into the game: it loads the config, registers network payloads and commands, and
 * hooks server lifecycle, tick and chunk events. A `ServerSampler` and `ProfileSessionManager` are
 * built when a server starts and dropped when it stops, so the static accessors return null
 * outside that window. Event callbacks read the sampler field once and act only if it is non-null.
 * This lets events arriving before start or after stop be skipped instead of failing.
 */
package com.fenrobex;

import com.fenrobex.command.ServerFenroBexCommands;
import com.fenrobex.config.ConfigManager;
import com.fenrobex.config.FenroBexConfig;
import com.fenrobex.metrics.sampling.ServerSampler;
import com.fenrobex.net.FenroBexNetworking;
import com.fenrobex.server.ProfileSessionManager;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerChunkEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.server.MinecraftServer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class FenroBexMod implements ModInitializer {
	public static final String MOD_ID = "fenrobex";
	public static final Logger LOGGER = LoggerFactory.getLogger("FenroBex");

	private static FenroBexConfig CONFIG;
	/**
	 * Volatile so the event callbacks see the latest sampler set or cleared by the lifecycle
	 * handlers. Readers copy it to a local before use.
	 */
	private static volatile ServerSampler SERVER_SAMPLER;
	private static ProfileSessionManager SESSION_MANAGER;

	public static FenroBexConfig config() { return CONFIG; }
	public static ServerSampler serverSampler() { return SERVER_SAMPLER; }
	public static ProfileSessionManager sessionManager() { return SESSION_MANAGER; }

	@Override
	public void onInitialize() {
		// Must run first, because onServerStarted passes CONFIG into each new sampler.
		CONFIG = ConfigManager.loadOrCreate();

		FenroBexNetworking.registerPayloads();

		// Register commands via the server-side implementation.
		CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {
			ServerFenroBexCommands.register(dispatcher);
		});

		ServerLifecycleEvents.SERVER_STARTED.register(this::onServerStarted);
		ServerLifecycleEvents.SERVER_STOPPED.register(this::onServerStopped);

		// Frame each tick with start/end callbacks for tick timing sampling.
		ServerTickEvents.START_SERVER_TICK.register(server -> {
			// A single read into a local keeps the null check and the call on the same object,
			// even if onServerStopped clears the field in between.
			ServerSampler s = SERVER_SAMPLER;
			// Identity check so a sampler bound to one server ignores ticks from any other server
			// instance.
			if (s != null && s.server() == server) s.onServerTickStart();
		});
		ServerTickEvents.END_SERVER_TICK.register(server -> {
			ServerSampler s = SERVER_SAMPLER;
			if (s != null && s.server() == server) s.onServerTickEnd();
		});

		ServerChunkEvents.CHUNK_LOAD.register((world, chunk) -> {
			ServerSampler s = SERVER_SAMPLER;
			// Chunk events are not filtered by server, unlike the tick callbacks. Any load counts
			// while a sampler exists.
			if (s != null) s.onChunkLoad();
		});
		ServerChunkEvents.CHUNK_UNLOAD.register((world, chunk) -> {
			ServerSampler s = SERVER_SAMPLER;
			if (s != null) s.onChunkUnload();
		});

		LOGGER.info("Lag Detective initialized successfully.");
	}

	private void onServerStarted(MinecraftServer server) {
		// Create sampler bound to this server instance.
		SERVER_SAMPLER = new ServerSampler(server, CONFIG);
		SESSION_MANAGER = new ProfileSessionManager(server);
		LOGGER.info("Lag Detective server sampler + session manager started.");
	}

	private void onServerStopped(MinecraftServer server) {
		ServerSampler s = SERVER_SAMPLER;
		// Shut the sampler down before clearing the field so its own cleanup still runs.
		if (s != null) s.shutdown();
		SERVER_SAMPLER = null;
		SESSION_MANAGER = null;
		LOGGER.info("Lag Detective stopped cleanly.");
	}
}
