package org.dralabex.TimeTPAll;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

/*
 * Java plugin for Bukkit
 * Teleports player on timer to designated location.
 */

public class Main extends JavaPlugin{
	// Executer 
	Timer timer;
	// Serialized storage
	public CopyOnWriteArrayList<Location> locations = new CopyOnWriteArrayList<Location>();
	// Current location
	int currentPort = 0;
	// Teleport interval in milliseconds
	public volatile long timeToTP = 60000;
	// Game starts on disabled.
	public volatile boolean enabled = false;
	// Location file to save and load
	public File locationFile = new File("plugins/TimeTPAll/locations.bin");
	// Spawn to teleport to
	Location spawn;
	
	public void onEnable () {
		// Register player listener
		getServer().getPluginManager().registerEvents(new PlayerListener(this), this);
		
		// Create teleporation queue directory
		File folder = new File("plugins/TimeTPAll/");
        // FileOutputStream does not create parent folders, so this must exist before the first
        // saveLocations.
        folder.mkdirs();
        // Load previous location data
        try {
			// If the file is missing or unreadable the exception is dropped and the defaults stay.
			// The tpNext call at the end of loadLocations is then skipped as well.
			loadLocations();
		} catch (IOException e) {}
        // Run permanent timer
        timer = new Timer(this);
        // Started only after loading, so the loaded interval and enabled flag are already set when
        // it begins.
        timer.start();
	}
	
	/**
	 * Advances the index before teleporting, so the first call after startup skips index 0. With 3
	 * locations and currentPort at 0 it goes to 1, then 2, then wraps to 0. With one location it
	 * always lands on 0. The wrap check also covers an index left past the end by a remove.
	 */
	public void tpNext () {
		// Begin teleportation sequence
		if (locations.size() > 0) {
			// Check if new index exists
			if (locations.size() > currentPort+1) {
				// Increase index
				currentPort++;
			} else {
				// Return index to 0
				currentPort = 0;
			}
			// Get new teleport location
			spawn = locations.get(currentPort);
			// Loop through every player online
			for (Player player : getServer().getOnlinePlayers()) {
				// Check for permission
				if (player.hasPermission("TimeTPAll.teleport")) {
					// Teleport player
					player.teleport(spawn);
				}
			}
		} else {
			// Shown to everyone whenever tpNext runs with an empty list, including right after a
			// load with no locations.
			getServer().broadcastMessage(ChatColor.DARK_RED + "TimeTPAll: Cannot teleport players when there are no teleports!");
		}
	}
	
	/**
	 * Only clears the timer flag. No save here, since each changing command saves right away.
	 */
	public void onDisable () {
		// Stop timer
		timer.running = false;
	}
	
	/**
	 * Every path returns true, so Bukkit never prints the plugin.yml usage text. Player commands
	 * need TimeTPAll.admin. The console branch does no permission check and has no set or tp,
	 * since those use the sender's own location.
	 */
	public boolean onCommand (CommandSender sender, Command cmd, String label, String[] args) {
		// Check for command
		if (cmd.getName().equalsIgnoreCase("timetpa")) {
			if (sender instanceof Player) {
				// Check for permission
				if (sender.hasPermission("TimeTPAll.admin")) {
					// String length test
					if (args.length > 0) {
						// Get command type
						String next = args[0];
						// Check for command type
						if (next.equalsIgnoreCase("set")) {
							// Add location to user's location
							locations.add(((Player)sender).getLocation());
							// Inform them of success
							sender.sendMessage(ChatColor.DARK_GREEN + "Location #" + (locations.size()-1) + " set.");
							// Update saved data
							try {
								saveLocations();
							} catch (IOException e) {
								// Print error
								e.printStackTrace();
							}
						} else
						
					    	// Check for settime command
					    if (next.equalsIgnoreCase("settime")) {
					            // Test string length
					        if (args.length >= 2) {
					            // Catches any exception from the minutes parse. A bad seconds
					            // value is ignored and the minutes alone are kept. Example:
					            // "settime 2 30" gives 120000 + 30000 = 150000 ms, reported as 150
					            // seconds.
					            try {
					                    // Get # of minutes
					                int minutes = Integer.parseInt(args[1]);
					                        // Convert minutes to milliseconds
					                long time = minutes * 60000;
					                    // Test string length
					                if (args.length >= 3) {
					                    // Seconds are optional. Only the first two numbers after
					                    // settime are read.
					                    try {
					                            // Get seconds
					                        int seconds = Integer.parseInt(args[2]);
					                            // Set new time
					                            time = time + (seconds * 1000);
					                    	// Capture error
					                        } catch (Exception e) {}
					                    }
					                   // Set the teleportation timer
					                   timeToTP = time;
					                   // Notify player
					               sender.sendMessage(ChatColor.DARK_GREEN + "Teleportation timer set to " + (time/1000) + " seconds.");
					                   // Save new data
					                   try {
						                   // The timer value lives in the location file, so it is
						                   // saved through saveLocations.
						                   saveLocations();
										} catch (IOException e) {
											// Print error
											e.printStackTrace();
										}
					                   } catch (Exception e) {
					                   sender.sendMessage(ChatColor.DARK_RED + "Please use a number for the minutes.");
					           }
					    	}
					    } else	
						
						// Check for list command
						if (next.equalsIgnoreCase("list")) {
							// Show list of locations
							showList ((Player)sender, 0);
						} else
						
						// Check for teleport command
						if (next.equalsIgnoreCase("tp")) {
							// Test string length
							if (args.length == 2) {
								// Attempt to read teleportation location
								try {
									// Read teleport integer
									int port = Integer.parseInt(args[1]);
									// Test if teleport integer exists
									if (locations.size() > port) {
										// Teleport player
										((Player)sender).teleport(locations.get(port));
									} else {
										// Notify user of failure
										sender.sendMessage(ChatColor.DARK_RED + "Port does not exist.");
									}
								} catch (Exception s) {
									// Notify of use of string instead of integer
									sender.sendMessage(ChatColor.DARK_RED + "Please use the teleport integer.");
								}
								// Invalid string length
							} else {
								sender.sendMessage("Usage: " + ChatColor.DARK_GREEN + "/timetpa tp [#]");
							}
						} else
						
						// Check for remove command
						if (next.equalsIgnoreCase("remove")) {
							// Test string length
							if (args.length == 2) {
								// Removing shifts later entries down by one. In a list of 0, 1 and
								// 2, removing 1 makes the old 2 the new 1. Success is reported
								// even when the index was past the end.
								try {
									// Get remove integer
									int port = Integer.parseInt(args[1]);
									// Test if remove exists
									if (locations.size() > port) {
										// Remove the location from the serial storage
										locations.remove(port);
									}
									// Notify user
									sender.sendMessage(ChatColor.DARK_GREEN + "Port removed.");
								} catch (Exception s) {
									// Notify of use of string instead of integer
									sender.sendMessage(ChatColor.DARK_RED + "Please use the teleport integer.");
								}
								// Invalid string length
							} else {
								sender.sendMessage("Usage: " + ChatColor.DARK_GREEN + "/timetpa remove [#]");
							}
							// Update saved data
							try {
								// Runs after every remove attempt, including usage errors, and
								// rewrites the file unchanged in those cases.
								saveLocations();
							} catch (IOException e) {
								// Print error
								e.printStackTrace();
							}
						} else
						
						// Check for command to teleport all players
						if (next.equalsIgnoreCase("tpall")) {
							// Test string length
							if (args.length == 2) {
								// Unlike tpNext, this moves every online player with no
								// TimeTPAll.teleport check, then returns at once.
								try {
									// Get teleporation integer
									int port = Integer.parseInt(args[1]);
									// Test if teleportation location exists
									if (locations.size() > port) {
										// Loop through every player
										for (Player p : getServer().getOnlinePlayers()) {
											// Teleport all players to the specified location
											p.teleport(locations.get(port));
										}
										// Return true
										return true;
									}
									// Notify failure
									sender.sendMessage(ChatColor.DARK_RED + "Port does not exist.");
								} catch (Exception s) {
									// Notify user of string use instead of integer
									sender.sendMessage(ChatColor.DARK_RED + "Please use the teleport integer.");
								}
							} else {
								// Notify of invalid string length
								sender.sendMessage("Usage: " + ChatColor.DARK_GREEN + "/timetpa tpall [#]");
							}
						} else
						
						// Check for enable command
						if (next.equalsIgnoreCase("enable")) {
							// Enable the queue
							enabled = true;
							// Notify the user
							sender.sendMessage(ChatColor.DARK_GREEN + "TimeTPAll Queue is now enabled.");
							// Update the saved data
							try {
								saveLocations();
							} catch (IOException e) {
								// Print error
								e.printStackTrace();
							}
							// Check if command was a disable command
						} else if (next.equalsIgnoreCase("disable")) {
							// Disable the queue
							enabled = false;
							// Notify the user
							sender.sendMessage(ChatColor.DARK_RED + "TimeTPAll Queue is now disabled.");
							// Update the saved data
							try {
								saveLocations();
							} catch (IOException e) {
								// Print error
								e.printStackTrace();
							}
						} else {
							// Show menu
							showMenu((Player)sender);
						}
					} else {
						// Show menu
						showMenu((Player)sender);
					}
				} else {
					// Notify user of no permission.
					sender.sendMessage(ChatColor.DARK_RED + "You do not have permission for this command.");
				}
				// Console commands
			} else if (args.length > 0){
				// Get command type
				String next = args[0];
				// Check for command type
				if (next.equalsIgnoreCase("settime")) {
					// Test if string is long enough
					if (args.length >= 2) {
						// Attempt to get time
						try {
							// Get minutes
							int minutes = Integer.parseInt(args[1]);
							// Convert mintues to milliseconds
							long time = minutes * 60000;
							// Test string length
							if (args.length >= 3) {
								// Add seconds to milliseconds
								try {
									// Same optional seconds handling as the player branch: a value
									// that fails to parse is ignored.
									int seconds = Integer.parseInt(args[2]);
									time = time + (seconds * 1000);
								} catch (Exception e){}
							}
							// Set time to teleport
							timeToTP = time;
							// Notify user of success
							sender.sendMessage(ChatColor.DARK_GREEN + "Teleportation timer set to " + (time/1000) + " seconds.");
							// Update save file
							try {
								saveLocations();
							} catch (IOException e) {
								// Print error
								e.printStackTrace();
							}
						} catch (Exception s) {
							// Notify user of bad data 
							sender.sendMessage(ChatColor.DARK_RED + "Please use a number for the minutes.");
						}
					}
				} else 
				
				// Check for list command
				if (next.equalsIgnoreCase("list")) {
					// show list of locations
					showList (sender, 0);
				} else
			
				// Check for remove command
				if (next.equalsIgnoreCase("remove")) {
					// Test if string length is valid
					if (args.length == 2) {
						// Get remove integer
						try {
							// Get remove integer
							int port = Integer.parseInt(args[1]);
							// Test if remove exists in serial storage
							if (locations.size() > port) {
								// Remove from serial storage
								locations.remove(port);
							}
							// Notify user of success
							sender.sendMessage(ChatColor.DARK_GREEN + "Port removed.");
						} catch (Exception s) {
							// Notify user of string
							sender.sendMessage(ChatColor.DARK_RED + "Please use the teleport integer.");
						}
					} else {
						// Notify user of invalid string length
						sender.sendMessage("Usage: " + ChatColor.DARK_GREEN + "/timetpa remove [#]");
					}
					// Update saved data
					try {
						saveLocations();
					} catch (IOException e) {
						// Print error
						e.printStackTrace();
					}
				} else 
					
				// Check for command to teleport all players
				if (next.equalsIgnoreCase("tpall")) {
					// Test string length
					if (args.length == 2) {
						try {
							// Get teleporation integer
							int port = Integer.parseInt(args[1]);
							// Test if teleportation location exists
							if (locations.size() > port) {
								// Loop through every player
								for (Player p : getServer().getOnlinePlayers()) {
									// Teleport all players to the specified location
									p.teleport(locations.get(port));
								}
								// Return true
								return true;
							}
							// Notify failure
							sender.sendMessage(ChatColor.DARK_RED + "Port does not exist.");
						} catch (Exception s) {
							// Notify user of string use instead of integer
							sender.sendMessage(ChatColor.DARK_RED + "Please use the teleport integer.");
						}
					} else {
						// Notify of invalid string length
						sender.sendMessage("Usage: " + ChatColor.DARK_GREEN + "/timetpa tpall [#]");
					}
					} else
				
				// Check for enable command
				if (next.equalsIgnoreCase("enable")) {
					// Enable the queue
					enabled = true;
					// Notify the user
					sender.sendMessage(ChatColor.DARK_GREEN + "TimeTPAll Queue is now enabled.");
					// Update the saved data
					try {
						saveLocations();
					} catch (IOException e) {
						// Print error
						e.printStackTrace();
					}
					// Check if command was a disable command
				} else if (next.equalsIgnoreCase("disable")) {
					// Disable the queue
					enabled = false;
					// Notify the user
					sender.sendMessage(ChatColor.DARK_RED + "TimeTPAll Queue is now disabled.");
					// Update the saved data
					try {
						saveLocations();
					} catch (IOException e) {
						// Print error
						e.printStackTrace();
					}
				} else {
					// The console copy of the menu leaves out tp, which the console cannot use.
					if (locations.size() > 0) {
						sender.sendMessage(ChatColor.DARK_GREEN + "Location Range: 0 through " + (locations.size()-1));
					} else {
						sender.sendMessage(ChatColor.DARK_GREEN + "Location Range: NONE");
					}
					sender.sendMessage(ChatColor.DARK_GREEN + "Enabled: " + enabled);
					sender.sendMessage("");
					sender.sendMessage(ChatColor.DARK_GREEN + "Commands:");
					sender.sendMessage(ChatColor.DARK_GREEN + "/timetpa enable");
					sender.sendMessage(ChatColor.DARK_GREEN + "/timetpa disable");
					sender.sendMessage(ChatColor.DARK_GREEN + "/timetpa set");
					sender.sendMessage(ChatColor.DARK_GREEN + "/timetpa settime [# minutes] [# seconds]");
					sender.sendMessage(ChatColor.DARK_GREEN + "/timetpa remove [#]");
					sender.sendMessage(ChatColor.DARK_GREEN + "/timetpa tpall [#]");
				}
			}
		}	
		// Return
		return true;
	}
	
	/**
	 * The range shown is the same index used by tp, remove and tpall, from 0 to size - 1.
	 */
	public void showMenu (Player player) {
		if (locations.size() > 0) {
			player.sendMessage(ChatColor.DARK_GREEN + "Location Range: 0 through " + (locations.size()-1));
		} else {
			player.sendMessage(ChatColor.DARK_GREEN + "Location Range: NONE");
		}
		player.sendMessage(ChatColor.DARK_GREEN + "Enabled: " + enabled);
		player.sendMessage("");
		player.sendMessage(ChatColor.DARK_GREEN + "Commands:");
		player.sendMessage(ChatColor.DARK_GREEN + "/timetpa enable");
		player.sendMessage(ChatColor.DARK_GREEN + "/timetpa disable");
		player.sendMessage(ChatColor.DARK_GREEN + "/timetpa set");
		player.sendMessage(ChatColor.DARK_GREEN + "/timetpa settime [# minutes] [# seconds]");
		player.sendMessage(ChatColor.DARK_GREEN + "/timetpa tp [#]");
		player.sendMessage(ChatColor.DARK_GREEN + "/timetpa remove [#]");
		player.sendMessage(ChatColor.DARK_GREEN + "/timetpa tpall [#]");
	}
	
	// page is currently unused
	public void showList (CommandSender sender, int page) {
		int num = 0;
		sender.sendMessage(ChatColor.DARK_GREEN + "Teleport list:");
		// The CopyOnWriteArrayList iterator walks a snapshot, so a remove during this loop does
		// not throw. The printed number is the index the other commands take.
		for (Location location : locations) {
			sender.sendMessage(ChatColor.DARK_RED + String.format("%s - %s (%s, %s, %s)", num, location.getWorld().getName(), location.getX(), location.getY(), location.getZ()));
			num++;
		}
		sender.sendMessage(ChatColor.DARK_GREEN + "End of teleport list." );
	}
	
	/**
	 * Reads the layout written by saveLocations in the same order: timer in milliseconds as a
	 * long, the enabled flag, a location count, then per location the world name and x, y, z. Yaw
	 * and pitch are not stored. Any change to one method must be matched in the other, or older
	 * files will load shifted.
	 */
	public void loadLocations () throws IOException {
		try (DataInputStream is = new DataInputStream(new FileInputStream(locationFile))) {
			timeToTP = is.readLong();
			enabled = is.readBoolean();
			for (int i = is.readInt(); i > 0; i--) {
				World w = getServer().getWorld(is.readUTF());
				Location location = new Location(w, is.readDouble(), is.readDouble(), is.readDouble());
				// A location in a world that is not loaded is left out: it can't be listed, saved or used.
				if (w != null) {
					locations.add(location);
				}
			}
		}
		// Teleport players to the next location right after loading
		tpNext();
		}
	
	/**
	 * Rewrites the whole file from the current fields, so the timer, the enabled flag and every
	 * location are saved together on each change.
	 */
	public void saveLocations () throws IOException {
		try (DataOutputStream os = new DataOutputStream (new FileOutputStream(locationFile))) {
			os.writeLong(timeToTP);
			os.writeBoolean(enabled);
			os.writeInt(locations.size());
			// The count is written before the entries. The loop walks the same list, so the count and
			// the number of entries written agree.
			for (Location l : locations) {
				os.writeUTF(l.getWorld().getName());
				os.writeDouble(l.getX());
				os.writeDouble(l.getY());
				os.writeDouble(l.getZ());
			}
		}
	}
}
