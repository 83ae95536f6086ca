/*
 * Checks respawns. Before any queue run, Bob comes back at world (0, 64, 0). After the queue has
 * sent him to NETHER, he respawns there, while Carol, who lacks the teleport permission, keeps the
 * default.
 */
package org.dralabex.TimeTPAll;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PlayerListenerTest extends PluginHarness {
	@Test
	public void teleportPlayersRespawnWhereTheQueueLastSentThem() throws Exception {
		run("join Carol");
		assertEquals(asList("Bob -> " + SPAWN), run("respawn Bob"));
		setThreeLocations();
		run("as Alice timetpa settime 0 1");
		int from = output.size();
		run("as Alice timetpa enable");
		assertTrue(await(from, lines -> lines.contains("Bob -> " + NETHER)));
		run("as Alice timetpa disable");
		assertEquals(asList("Bob -> " + NETHER), run("respawn Bob"));
		assertEquals(asList("Carol -> " + SPAWN), run("respawn Carol"));
	}
}
