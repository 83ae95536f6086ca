package org.dralabex.TimeTPAll;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;

import stubs.StandInServer;

/**
 * Starts the plug-in in the stand-in server from the plugin.yml on the class path, with no saved
 * data, and Alice (TimeTPAll.admin) and Bob (TimeTPAll.teleport) online at world (0, 64, 0).
 */
public abstract class PluginHarness {
	static final String WORLD = "world (5.0, 64.0, 5.0)";
	static final String NETHER = "world_nether (10.0, 70.0, -5.0)";
	static final String END = "world_the_end (1.0, 2.0, 3.0)";
	static final String SPAWN = "world (0.0, 64.0, 0.0)";

	final ByteArrayOutputStream output = new ByteArrayOutputStream();
	StandInServer server;

	@Before
	public void start() throws Exception {
		new File("plugins/TimeTPAll/locations.bin").delete();
		server = new StandInServer(getClass().getClassLoader(), new PrintStream(output, true, "UTF-8"));
		server.enable();
		run("join Alice TimeTPAll.admin", "join Bob TimeTPAll.teleport");
	}

	@After
	public void stop() throws Exception {
		server.disable();
	}

	/** Alice sets WORLD, NETHER and END, as locations 0, 1 and 2. */
	void setThreeLocations() {
		run("move Alice world 5 64 5", "as Alice timetpa set", "move Alice world_nether 10 70 -5", "as Alice timetpa set",
				"move Alice world_the_end 1 2 3", "as Alice timetpa set");
	}

	/** Types the console lines and gives back what was printed meanwhile. */
	List<String> run(String... lines) {
		int from = output.size();
		for (String line : lines) {
			server.line(line);
		}
		return since(from);
	}

	List<String> since(int from) {
		byte[] bytes = output.toByteArray();
		String text = new String(bytes, from, bytes.length - from, StandardCharsets.UTF_8);
		return text.isEmpty() ? List.of() : Arrays.asList(text.split("\\R"));
	}

	/** The lines from the offset on that start with the prefix. */
	List<String> since(int from, String prefix) {
		return since(from).stream().filter(line -> line.startsWith(prefix)).collect(Collectors.toList());
	}

	/** Waits up to five seconds for the lines from the offset on to pass the check. */
	boolean await(int from, Predicate<List<String>> check) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			if (check.test(since(from))) {
				return true;
			}
		}
		return false;
	}
}
