/*
 * Keeps an ordered list of saved locations and, while the queue is enabled, moves every online
 * player holding the TimeTPAll.teleport permission to the next location each time the interval
 * elapses. An in-game admin command adds, removes, lists and jumps to locations, and changes the
 * interval and the enabled flag. The set, settime, remove, enable and disable subcommands each
 * write the whole state to a binary file. onEnable loads that file before starting the Timer
 * thread, which reads timeToTP and enabled and hands tpNext to the server thread.
 */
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

public class Main extends JavaPlugin {

	
	Timer timer;
	
	/**
	 * A copy-on-write list, so each walk over it sees a snapshot.
	 */
	public CopyOnWriteArrayList<Location> locations = new CopyOnWriteArrayList<Location>();
	/**
	 * Index of the location tpNext used most recently. It is advanced before it is read, and
	 * tpNext wraps it back to 0 whenever it is no longer below size - 1, including after removals
	 * shrink the list.
	 */
	int currentPort = 0;
	/**
	 * Interval in milliseconds between queued teleports, one minute (60,000 ms) by default;
	 * volatile because the Timer thread reads it while commands change it.
	 */
	public volatile long timeToTP = 1000 * 60;
	/**
	 * Whether the Timer fires tpNext at all; volatile for the same reason, and saved together with
	 * the locations.
	 */
	public volatile boolean enabled = false;
	
	/**
	 * Relative path, so it resolves against the server process's working directory.
	 */
	public File locationFile = new File("plugins/TimeTPAll/locations.bin");
	
    public void onEnable(){
    	// The folder must exist before saveLocations can create the file. A failed load, such as a
    	// missing file on first start, is ignored and leaves the defaults: one minute, disabled,
    	// no locations.
    	File folder = new File("plugins/TimeTPAll/");
    	folder.mkdirs();
    	try{
    		loadLocations();
    	} catch (IOException e){}
    	
    	// Started after loading so the Timer's first checks already use the saved interval and
    	// flag.
    	this.timer = new Timer(this);
    	this.timer.start();
    }

    public void tpNext(){
    	if (locations.size() > 0){
    		// Advance, wrapping to 0 after the last index; with three locations the index cycles
    		// 0→1→2→0. Because the index moves before it is read, starting from 0 the first
    		// location used is #1 when there are at least two.
    		if (this.locations.size() > this.currentPort + 1){
   		 		this.currentPort++;
	    	} else {
	    		this.currentPort = 0;
	    	}
			Location location = this.locations.get(this.currentPort);
		  	// Only players with TimeTPAll.teleport are moved; the rest stay where they are.
		  	for (Player player : this.getServer().getOnlinePlayers()) {
		    	if(player.hasPermission("TimeTPAll.teleport")) {
		    		player.teleport(location);
		    	}
		   	}
    	} else {
			this.getServer().broadcastMessage(ChatColor.DARK_RED + "TimeTPAll: Cannot teleport players when there are no teleports!");
    	}
	}
    
    
    @Override
    public void onDisable() {
    	// The Timer loop sees this flag after its current 16 ms sleep and then ends.
    	this.timer.running = false;
    }
    
    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        // Every path returns true, so the server never prints the command's usage text. Only
        // in-game players with TimeTPAll.admin get past the checks; a missing or unknown
        // subcommand shows the menu.
        if (cmd.getName().equalsIgnoreCase("timetpa")){
        	if (sender instanceof Player) {
		        if (sender.hasPermission("TimeTPAll.admin")) {
		        	if (args.length > 0) {
		        		String next = args[0];
		        		
		        		if (next.equalsIgnoreCase("set")){
		        			locations.add(((Player)sender).getLocation());
		        			// The new location is appended, so its index is size - 1.
		        			sender.sendMessage(ChatColor.DARK_GREEN + "Location #" + (locations.size() - 1) + " set.");
	        				try {
								saveLocations();
							} catch (IOException e) {
								e.printStackTrace();
							}
		        		} else if (next.equalsIgnoreCase("settime")) {
		        			// With no minutes argument nothing is changed and no message is sent.
		        			if (args.length >= 2){
		        				try {
		        					int minutes = Integer.parseInt(args[1]);
		        					// Example: settime 2 30 gives 2*60,000 + 30*1,000 = 150,000
		        					// ms, reported as 150 seconds. An unreadable seconds value is
		        					// dropped and the minutes alone are used; an unreadable
		        					// minutes value sends the error instead.
		        					long time = minutes * 1000 * 60;
		        					
		        					if (args.length >= 3){
		        						try {
		        							int seconds = Integer.parseInt(args[2]);
		        							time = time + (seconds * 1000);
		        						} catch (Exception e){}
		        					}
		        					
		        					this.timeToTP = time;
		        					sender.sendMessage(ChatColor.DARK_GREEN + "Teleportation timer set to " + (time / 1000) + " seconds.");
		        					try {
										saveLocations();
									} catch (IOException e) {
										e.printStackTrace();
									}
		        				} catch (Exception ex){
		        					sender.sendMessage(ChatColor.DARK_RED + "Please use a number for the minutes.");
		        				}
		        			}
		        		} else if (next.equalsIgnoreCase("list")) {
		        			this.showList((Player)sender, 0);
		        		} else if (next.equalsIgnoreCase("tp")){
		        			if (args.length == 2){
		        				try {
		        					int port = Integer.parseInt(args[1]);
		        					// The index is the one shown by list and must be below the
		        					// list size.
		        					if (locations.size() > port){
		        						((Player)sender).teleport(locations.get(port));
		        					} else {
		        						sender.sendMessage(ChatColor.DARK_RED + "Port does not exist.");
		        					}
		        				} catch (Exception ex){
		        					sender.sendMessage(ChatColor.DARK_RED + "Please use the teleport integer.");
		        				}
		        			} else {
		        				sender.sendMessage("Usage: " + ChatColor.DARK_GREEN + "/timetpa tp [#]");
		        			}
		        		} else if (next.equalsIgnoreCase("remove")) {
		        			if (args.length == 2){
		        				try {
		        					int port = Integer.parseInt(args[1]);
		        					if (locations.size() > port){
		        						// Later locations shift down one index, so the numbers
		        						// shown by list change after a removal.
		        						locations.remove(port);
		        					}
		        					sender.sendMessage(ChatColor.DARK_GREEN + "Port removed.");
		        				} catch (Exception ex){
		        					sender.sendMessage(ChatColor.DARK_RED + "Please use the teleport integer.");
		        				}
		        			} else {
		        				sender.sendMessage("Usage: " + ChatColor.DARK_GREEN + "/timetpa remove [#]");
		        			}
		        			try {
								saveLocations();
							} catch (IOException e) {
								e.printStackTrace();
							}
		        		} else if (next.equalsIgnoreCase("tpall")){
		        			if (args.length == 2){
		        				try {
		        					int port = Integer.parseInt(args[1]);
		        					if (locations.size() > port){
		        				       	// Unlike the timed queue, this moves every online player
		        				       	// without checking TimeTPAll.teleport.
		        				       	for (Player p : getServer().getOnlinePlayers()){
		            			    		p.teleport(this.locations.get(port));
		            			    	}
		        					} else {
		        						sender.sendMessage(ChatColor.DARK_RED + "Port does not exist.");
		        					}
		        				} catch (Exception ex){
		        					sender.sendMessage(ChatColor.DARK_RED + "Please use the teleport integer.");
		        				}
		        			} else {
		        				sender.sendMessage("Usage: " + ChatColor.DARK_GREEN + "/timetpa tpall [#]");
		        			}
		        		} else if (next.equalsIgnoreCase("enable")){
		        			this.enabled = true;
	        				sender.sendMessage(ChatColor.DARK_GREEN + "TimeTPAll Queue is now enabled.");
		        			try {
								saveLocations();
							} catch (IOException e) {
								e.printStackTrace();
							}
		        		} else if (next.equalsIgnoreCase("disable")){
		        			this.enabled = false;
	        				sender.sendMessage(ChatColor.DARK_RED + "TimeTPAll Queue is now disabled.");
		        			try {
								saveLocations();
							} catch (IOException e) {
								e.printStackTrace();
							}
		        		} else {
		        			this.showMenu((Player)sender);
		        		}
		        	} else {
		        		this.showMenu((Player)sender);
		        	}
		        } else {
		        	sender.sendMessage(ChatColor.DARK_RED + "You do not have permission for this command.");
		        }
    		} else {
    			sender.sendMessage("Commands can only be used in-game.");
    		}
        }
        return true;
    }
        
    public void showMenu(Player player){
    	if (locations.size() > 0){
    		player.sendMessage(ChatColor.DARK_GREEN + "Location Range: 0 through " + (locations.size() - 1));
    	} else {
    		player.sendMessage(ChatColor.DARK_GREEN + "Location Range: NONE");
    	}
    	player.sendMessage(ChatColor.DARK_GREEN + "Enabled: " + this.enabled);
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
    
    /**
     * Prints each location with its list index, world name and coordinates; that index is the one
     * tp, tpall and remove take.
     */
    public void showList(Player player, int page) {
    	int num = 0;
    	
    	player.sendMessage(ChatColor.DARK_GREEN + "Teleport list:");
    	
    	for (Location location : locations){
    		player.sendMessage(ChatColor.DARK_RED + String.format("%s - %s (%s, %s, %s)", num, location.getWorld().getName(), location.getX(), location.getY(), location.getZ()));
    		num++;
    	}
    	
    	player.sendMessage(ChatColor.DARK_GREEN + "End of teleport list.");
    }
    
    public void loadLocations() throws IOException {
    	// Reads the layout saveLocations writes, in the same order: interval as a long, enabled
    	// flag, location count, then for each location the world name and x, y, z as doubles.
    	// Locations read here are appended to the current list.
    	try (DataInputStream is = new DataInputStream(new FileInputStream(this.locationFile))) {
    		this.timeToTP = is.readLong();
    		this.enabled = is.readBoolean();
    		
    		for (int i = is.readInt(); i > 0; i--){
    			World w = this.getServer().getWorld(is.readUTF());
    			// A location in a world that is not loaded is left out: it can't be listed, saved or used.
    			Location location = new Location(w, is.readDouble(), is.readDouble(), is.readDouble());
    			if (w != null) {
    				locations.add(location);
    			}
    		}
    	}
    }
    
    /**
     * Overwrites the file with the whole state each time; the field order must stay in step with
     * loadLocations.
     */
    public void saveLocations() throws IOException {
    	try (DataOutputStream os = new DataOutputStream(new FileOutputStream(this.locationFile))) {
    		os.writeLong(this.timeToTP);
    		os.writeBoolean(this.enabled);
    		os.writeInt(locations.size());
    		
    		for (Location l : locations){
    			os.writeUTF(l.getWorld().getName());
    			os.writeDouble(l.getX());
    			os.writeDouble(l.getY());
    			os.writeDouble(l.getZ());
    		}
    	}
    }

}
