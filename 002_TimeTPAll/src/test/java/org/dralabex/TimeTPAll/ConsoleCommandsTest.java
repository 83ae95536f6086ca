/*
 * Checks that the console can list and manage the locations and the queue without any permission
 * check, with replies under its own prefix.
 */
package org.dralabex.TimeTPAll;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.List;

import org.junit.Test;

public class ConsoleCommandsTest extends PluginHarness {
	@Test
	public void consoleListsTheLocations() {
		setThreeLocations();
		assertEquals(asList("[console] Teleport list:", "[console] 0 - " + WORLD, "[console] 1 - " + NETHER, "[console] 2 - " + END,
				"[console] End of teleport list."), run("timetpa list"));
	}

	@Test
	public void consoleManagesTheQueueWithoutPermissionChecks() {
		setThreeLocations();
		assertEquals(asList("[console] Teleportation timer set to 150 seconds."), run("timetpa settime 2 30"));
		assertEquals(asList("[console] Port removed."), run("timetpa remove 0"));
		// After removing 0, index 1 is END. The console has no location of its own, yet it moves
		// both online players.
		assertEquals(asList("Alice -> " + END, "Bob -> " + END), run("timetpa tpall 1"));
		assertEquals(asList("[console] Port does not exist."), run("timetpa tpall 2"));
		assertEquals(asList("[console] TimeTPAll Queue is now enabled."), run("timetpa enable"));
		assertEquals(asList("[console] TimeTPAll Queue is now disabled."), run("timetpa disable"));
		List<String> menu = run("timetpa help");
		assertEquals(asList("[console] Location Range: 0 through 1", "[console] Enabled: false"), menu.subList(0, 2));
		// The console's menu leaves out tp, which moves the sender itself.
		assertFalse(menu.contains("[console] /timetpa tp [#]"));
	}
}
