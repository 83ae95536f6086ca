// Stand-in for the Bukkit API: only the members that the plug-ins call.
package org.bukkit.plugin;

import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public interface PluginManager {
	/** Hands each event to the listener's @EventHandler methods from now on. */
	void registerEvents(Listener listener, JavaPlugin plugin);
}
