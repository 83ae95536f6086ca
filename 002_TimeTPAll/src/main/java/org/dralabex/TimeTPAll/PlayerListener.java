package org.dralabex.TimeTPAll;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerRespawnEvent;

/*
 * Sends players who die during the game back to the location the queue last moved them to.
 */

public class PlayerListener implements Listener {
	// Plugin holding the queue's spawn
	Main main;
	
	public PlayerListener (Main main) {
		this.main = main;
	}
	
	@EventHandler
	public void onPlayerRespawn (PlayerRespawnEvent event) {
		// Only after a queue teleport, and only for the players the queue moves
		if (main.spawn != null && event.getPlayer().hasPermission("TimeTPAll.teleport")) {
			// Respawn at the queue's location
			event.setRespawnLocation(main.spawn);
		}
	}
}
