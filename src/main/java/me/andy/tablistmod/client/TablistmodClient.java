package me.andy.tablistmod.client;

import net.fabricmc.api.ClientModInitializer;

/**
 * Nothing is set up on the client; all tab list work in this mod runs from server events.
 */
public class TablistmodClient implements ClientModInitializer {

	@Override
	public void onInitializeClient() {
		// This entrypoint is suitable for setting up client-specific logic, such as rendering.
	}
}
