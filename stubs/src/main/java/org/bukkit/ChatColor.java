// Stand-in for the Bukkit API: only the members that the plug-ins call.
package org.bukkit;

public enum ChatColor {
	DARK_GREEN('2'), DARK_RED('4');

	private final char code;

	ChatColor(char code) {
		this.code = code;
	}

	/** The colour code that a client turns into this colour. */
	@Override
	public String toString() {
		return "\u00a7" + code;
	}
}
