package dev.dorrivex.client;

import net.fabricmc.api.ClientModInitializer;

/**
 * Client entry point. The key binds screen is replaced by {@code MinecraftMixin};
 * nothing needs to be set up here.
 */
public final class DorrivexClient implements ClientModInitializer {
    public static final String MOD_ID = "dorrivex";

    @Override
    public void onInitializeClient() {
        // no-op: interception is done by MinecraftMixin
    }
}
