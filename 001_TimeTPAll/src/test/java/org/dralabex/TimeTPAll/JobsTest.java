/*
 * Checks the timetpa commands a player types, the timed queue and the locations file. Each test
 * types console lines into the harness's server and compares the lines printed meanwhile. Every
 * test starts with no saved file, Alice as admin and Bob with the teleport permission. The queue
 * tests are timed: they wait on the output with await, then disable the queue and pause briefly
 * before reading what was printed.
 */
package org.dralabex.TimeTPAll;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;

/** The player commands, the queue and the saved data, which both parts have. */
public class JobsTest extends PluginHarness {
	static final String HEADER = "[Alice] Teleport list:";
	static final String FOOTER = "[Alice] End of teleport list.";

	@Test
	public void setAddsThePlayersLocationAndListShowsThem() {
		// set stores where the player stands, so move comes first; the replies count from #0 in
		// the order of setting.
		assertEquals(asList("[Alice] Location #0 set."), run("move Alice world 5 64 5", "as Alice timetpa set"));
		assertEquals(asList("[Alice] Location #1 set."), run("move Alice world_nether 10 70 -5", "as Alice timetpa set"));
		// Each entry is the index, the world name and the coordinates as doubles, so 5 prints as
		// 5.0.
		assertEquals(asList(HEADER, "[Alice] 0 - " + WORLD, "[Alice] 1 - " + NETHER, FOOTER), run("as Alice timetpa list"));
	}

	@Test
	public void tpMovesThePlayerToAnExistingLocation() {
		setThreeLocations();
		assertEquals(asList("Alice -> " + NETHER), run("as Alice timetpa tp 1"));
		// After three sets only 0 to 2 exist, so 3 is refused; a word or no number gives the other
		// two replies.
		assertEquals(asList("[Alice] Port does not exist."), run("as Alice timetpa tp 3"));
		assertEquals(asList("[Alice] Please use the teleport integer."), run("as Alice timetpa tp one"));
		assertEquals(asList("[Alice] Usage: /timetpa tp [#]"), run("as Alice timetpa tp"));
	}

	@Test
	public void removeShiftsLaterLocationsDown() {
		setThreeLocations();
		// Removing 0 renumbers the rest: NETHER becomes 0 and END becomes 1.
		assertEquals(asList("[Alice] Port removed."), run("as Alice timetpa remove 0"));
		assertEquals(asList(HEADER, "[Alice] 0 - " + NETHER, "[Alice] 1 - " + END, FOOTER), run("as Alice timetpa list"));
	}

	@Test
	public void tpallMovesEveryOnlinePlayer() {
		setThreeLocations();
		run("join Carol");
		// Every online player is moved in join order, including Carol, who joined without any
		// permission.
		assertEquals(asList("Alice -> " + END, "Bob -> " + END, "Carol -> " + END), run("as Alice timetpa tpall 2"));
		assertEquals(asList("[Alice] Port does not exist."), run("as Alice timetpa tpall 3"));
	}

	@Test
	public void settimeTakesMinutesAndOptionalSeconds() {
		// 2 minutes and 30 seconds give 2 * 60 + 30 = 150; unreadable seconds count as 0, giving
		// 120.
		assertEquals(asList("[Alice] Teleportation timer set to 150 seconds."), run("as Alice timetpa settime 2 30"));
		assertEquals(asList("[Alice] Teleportation timer set to 120 seconds."), run("as Alice timetpa settime 2 thirty"));
		assertEquals(asList("[Alice] Please use a number for the minutes."), run("as Alice timetpa settime two"));
	}

	@Test
	public void menuShowsTheRangeAndTheQueueState() {
		List<String> menu = run("as Alice timetpa");
		// With no locations the range reads NONE; after three sets it reads 0 through 2, the last
		// index being the count less one.
		assertEquals(asList("[Alice] Location Range: NONE", "[Alice] Enabled: false"), menu.subList(0, 2));
		assertTrue(menu.contains("[Alice] /timetpa tpall [#]"));
		setThreeLocations();
		assertEquals(asList("[Alice] TimeTPAll Queue is now enabled."), run("as Alice timetpa enable"));
		assertEquals(asList("[Alice] Location Range: 0 through 2", "[Alice] Enabled: true"), run("as Alice timetpa help").subList(0, 2));
		assertEquals(asList("[Alice] TimeTPAll Queue is now disabled."), run("as Alice timetpa disable"));
	}

	@Test
	public void playersWithoutAdminAreRefused() {
		// Bob holds only TimeTPAll.teleport, which is not enough for the admin commands.
		assertEquals(asList("[Bob] You do not have permission for this command."), run("as Bob timetpa list"));
	}

	@Test
	public void queueMovesTheTeleportPlayersInTurnWhileEnabled() throws Exception {
		// An interval of 0 minutes 0 seconds makes the queue act without waiting.
		run("join Carol", "as Alice timetpa settime 0 0");
		int empty = output.size();
		run("as Alice timetpa enable");
		// The message reaches Carol, who has no permission, so it is not limited to permitted
		// players.
		assertTrue(await(empty, lines -> lines.contains("[Carol] TimeTPAll: Cannot teleport players when there are no teleports!")));
		run("as Alice timetpa disable");
		// The pause lets any queue output still on its way land before the next offset is taken.
		Thread.sleep(100);
		setThreeLocations();
		int from = output.size();
		run("as Alice timetpa enable");
		assertTrue(await(from, lines -> since(from, "Bob -> ").size() >= 4));
		run("as Alice timetpa disable");
		Thread.sleep(100);
		// The queue starts at index 1 and wraps from 2 back to 0: 1, 2, 0, 1. Only Bob, the
		// teleport player, is moved.
		assertEquals(asList("Bob -> " + NETHER, "Bob -> " + END, "Bob -> " + WORLD, "Bob -> " + NETHER), since(from, "Bob -> ").subList(0, 4));
		assertEquals(List.of(), since(from, "Carol -> "));
		int disabled = output.size();
		Thread.sleep(200);
		// Nothing is printed in the 200 ms after disabling, so the queue has stopped.
		assertEquals(List.of(), since(disabled));
	}

	@Test
	public void savedDataComesBackWhenEnabledAnew() throws Exception {
		setThreeLocations();
		// After this, the list is NETHER then END, the interval is one second and the queue is on.
		run("as Alice timetpa remove 0", "as Alice timetpa settime 0 1", "as Alice timetpa enable");
		int from = output.size();
		// reload disables and enables the plug-in, so the list, the interval and the enabled flag
		// come only from the saved file.
		run("reload");
		int list = output.size();
		run("as Alice timetpa list", "as Alice timetpa");
		assertEquals(asList(HEADER, "[Alice] 0 - " + NETHER, "[Alice] 1 - " + END, FOOTER, "[Alice] Location Range: 0 through 1", "[Alice] Enabled: true"),
				since(list, "[Alice]").subList(0, 6));
		// The one-second interval came back too: the queue moves Bob again within seconds.
		assertTrue(await(from, lines -> since(from, "Bob -> ").size() >= 2));
	}

	@Test
	public void aSavedLocationInAWorldThatIsNotLoadedIsLeftOut() throws Exception {
		// The file is laid out as the test expects the plug-in to read it: the interval as a long
		// in milliseconds (60000 is one minute), the enabled flag, the count, then the world name
		// and three doubles for each location.
		try (DataOutputStream file = new DataOutputStream(new FileOutputStream("plugins/TimeTPAll/locations.bin"))) {
			file.writeLong(60000);
			file.writeBoolean(false);
			file.writeInt(2);
			// No world of this name is loaded, so this entry is dropped on load.
			file.writeUTF("world_gone");
			file.writeDouble(1);
			file.writeDouble(2);
			file.writeDouble(3);
			file.writeUTF("world");
			file.writeDouble(5);
			file.writeDouble(64);
			file.writeDouble(5);
		}
		int from = output.size();
		// The new location becomes #1 because only one entry survived loading. After the second
		// reload both remain, so the dropped entry was not written back.
		run("reload", "as Alice timetpa list", "move Alice world_the_end 1 2 3", "as Alice timetpa set", "reload", "as Alice timetpa list");
		assertEquals(asList(HEADER, "[Alice] 0 - " + WORLD, FOOTER, "[Alice] Location #1 set.", HEADER, "[Alice] 0 - " + WORLD, "[Alice] 1 - " + END, FOOTER),
				since(from, "[Alice]"));
	}
}
