// Stand-in for a Minecraft server, not a server: it loads one plug-in the way a server does and
// takes typed console lines, so that the plug-in's jobs can be started and tried. See README.md.
package stubs;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

public class StandInServer implements Server {
	private final ClassLoader loader;
	private final PrintStream out;
	private String mainClass;
	private final Set<String> commands = new HashSet<>();
	private final Map<String, World> worlds = new LinkedHashMap<>();
	// Copy-on-write, since a plug-in's own thread may walk the players while lines are read.
	private final List<OnlinePlayer> players = new CopyOnWriteArrayList<>();
	private final List<Listener> listeners = new CopyOnWriteArrayList<>();
	private JavaPlugin plugin;
	// The server thread: console lines, enabling, disabling and the plug-in's scheduled tasks run on
	// it one at a time, as on a server.
	private volatile Thread thread;
	private final ExecutorService serverThread = Executors.newSingleThreadExecutor(task -> {
		thread = new Thread(task, "Server thread");
		thread.setDaemon(true);
		return thread;
	});
	private final AtomicInteger taskIds = new AtomicInteger();

	private final CommandSender console = new CommandSender() {
		public void sendMessage(String message) {
			print("[console] " + message);
		}

		public boolean hasPermission(String permission) {
			return true;
		}
	};

	/** Reads plugin.yml through the loader, which holds the plug-in's classes. */
	public StandInServer(ClassLoader loader, PrintStream out) throws IOException {
		this.loader = loader;
		this.out = out;
		for (String name : new String[] {"world", "world_nether", "world_the_end"}) {
			worlds.put(name, () -> name);
		}
		String section = "";
		try (BufferedReader in = new BufferedReader(new InputStreamReader(loader.getResourceAsStream("plugin.yml"), StandardCharsets.UTF_8))) {
			for (String line; (line = in.readLine()) != null;) {
				String[] entry = line.trim().split(":", 2);
				if (line.isBlank() || line.trim().startsWith("#")) {
					continue;
				} else if (!line.startsWith(" ")) {
					section = entry[0];
					if (section.equals("main")) {
						mainClass = entry[1].trim();
					}
				} else if (section.equals("commands") && !line.startsWith("   ")) {
					commands.add(entry[0].toLowerCase());
				}
			}
		}
	}

	public static void main(String[] args) throws Exception {
		if (args.length != 1) {
			System.err.println("Usage: java -jar stubs-1.0.jar PLUGIN_JAR");
			System.exit(2);
		}
		URL jar = new File(args[0]).toURI().toURL();
		StandInServer server = new StandInServer(new URLClassLoader(new URL[] {jar}, StandInServer.class.getClassLoader()), System.out);
		server.enable();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null && !line.trim().equals("stop");) {
			server.line(line);
		}
		server.disable();
	}

	/** A new instance of the plug-in's main class, handed this server, then its onEnable. */
	public void enable() throws Exception {
		onServerThread(() -> {
			plugin = (JavaPlugin) loader.loadClass(mainClass).getDeclaredConstructor().newInstance();
			plugin.init(this);
			plugin.onEnable();
			return null;
		});
	}

	/** The plug-in's onDisable; its tasks that have not run yet are dropped. */
	public void disable() throws Exception {
		onServerThread(() -> {
			plugin.onDisable();
			plugin = null;
			listeners.clear();
			return null;
		});
	}

	/** Runs the job on the server thread and waits for it. */
	private void onServerThread(Callable<Void> job) throws Exception {
		if (Thread.currentThread() == thread) {
			job.call();
			return;
		}
		try {
			serverThread.submit(job).get();
		} catch (ExecutionException e) {
			throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
		}
	}

	/** One console line; see README.md for the lines it takes. */
	public void line(String line) {
		String[] words = line.trim().split("\\s+");
		try {
			onServerThread(() -> {
				switch (words[0]) {
				case "":
					break;
				case "join":
					players.add(new OnlinePlayer(words[1], new HashSet<>(Arrays.asList(words).subList(2, words.length))));
					break;
				case "move":
					player(words[1]).location = new Location(getWorld(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4]), Double.parseDouble(words[5]));
					break;
				case "as":
					command(player(words[1]), Arrays.copyOfRange(words, 2, words.length));
					break;
				case "respawn":
					respawn(player(words[1]));
					break;
				case "reload":
					disable();
					enable();
					break;
				default:
					command(console, words);
				}
				return null;
			});
		} catch (Exception e) {
			e.printStackTrace(out);
		}
	}

	private OnlinePlayer player(String name) {
		for (OnlinePlayer player : players) {
			if (player.name.equals(name)) {
				return player;
			}
		}
		throw new IllegalArgumentException("No player " + name + " is online.");
	}

	private void command(CommandSender sender, String[] words) {
		String name = words[0].toLowerCase();
		if (commands.contains(name)) {
			// The boolean from onCommand is dropped here, and only the names under commands in
			// plugin.yml match. Bukkit also matches a command's aliases and, on false, sends the
			// sender the command's usage text when one is set.
			plugin.onCommand(sender, new Command(name), words[0], Arrays.copyOfRange(words, 1, words.length));
		} else {
			sender.sendMessage("Unknown command");
		}
	}

	private void respawn(OnlinePlayer player) throws ReflectiveOperationException {
		// In this stub the respawn point offered is always world (0, 64, 0), whereas Bukkit offers
		// the bed spawn or the world's spawn.
		PlayerRespawnEvent event = new PlayerRespawnEvent(player, new Location(getWorld("world"), 0, 64, 0));
		for (Listener listener : listeners) {
			for (Method method : listener.getClass().getDeclaredMethods()) {
				if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1 && method.getParameterTypes()[0].isInstance(event)) {
					method.setAccessible(true);
					method.invoke(listener, event);
				}
			}
		}
		player.teleport(event.getRespawnLocation());
	}

	// Colour codes are left out, as a client shows the colour instead of the code.
	private void print(String text) {
		out.println(text.replaceAll("\u00a7.", ""));
	}

	public Collection<? extends Player> getOnlinePlayers() {
		return players;
	}

	public void broadcastMessage(String message) {
		for (Player player : players) {
			player.sendMessage(message);
		}
		console.sendMessage(message);
	}

	public World getWorld(String name) {
		return worlds.get(name);
	}

	public PluginManager getPluginManager() {
		return (listener, plugin) -> listeners.add(listener);
	}

	public BukkitScheduler getScheduler() {
		return (owner, task) -> {
			// The task waits its turn on the single server thread and runs as soon as it is
			// reached; Bukkit runs a delayed task with no delay on the next tick.
			serverThread.execute(() -> {
				try {
					if (owner == plugin) {
						task.run();
					}
				} catch (RuntimeException e) {
					e.printStackTrace(out);
				}
			});
			return taskIds.incrementAndGet();
		};
	}

	private class OnlinePlayer implements Player {
		final String name;
		final Set<String> permissions;
		volatile Location location = new Location(getWorld("world"), 0, 64, 0);

		OnlinePlayer(String name, Set<String> permissions) {
			this.name = name;
			this.permissions = permissions;
		}

		public void sendMessage(String message) {
			print("[" + name + "] " + message);
		}

		public boolean hasPermission(String permission) {
			return permissions.contains(permission);
		}

		public Location getLocation() {
			return location;
		}

		public boolean teleport(Location location) {
			// As on a server, players are moved only on the server thread.
			if (Thread.currentThread() != thread) {
				throw new IllegalStateException("Player moved off the server thread");
			}
			this.location = location;
			print(String.format("%s -> %s (%s, %s, %s)", name, location.getWorld().getName(), location.getX(), location.getY(), location.getZ()));
			// Always true in this stub, with no event fired; in Bukkit, teleport fires a
			// PlayerTeleportEvent and returns false when that event is cancelled.
			return true;
		}
	}
}
