// Stand-in for the Bukkit API: only the members that the plug-ins call.
package org.bukkit.event;

/** Marks a class whose @EventHandler methods receive events. */
public interface Listener {
}
