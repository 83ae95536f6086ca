// Stand-in for the Bukkit API: only the members that the plug-ins call.
package org.bukkit.scheduler;

import org.bukkit.plugin.java.JavaPlugin;

public interface BukkitScheduler {
	/** Runs the task once on the server thread, as soon as it is free; gives back the task's id. */
	int scheduleSyncDelayedTask(JavaPlugin plugin, Runnable task);
}
