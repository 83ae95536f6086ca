// Stand-in for the Bukkit API: only the members that the plug-ins call.
package org.bukkit;

import java.util.Collection;

import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public interface Server {
	Collection<? extends Player> getOnlinePlayers();

	/** Sends the message to every online player and to the console. */
	void broadcastMessage(String message);

	/** The world of that name, or null. */
	World getWorld(String name);

	PluginManager getPluginManager();

	BukkitScheduler getScheduler();
}
