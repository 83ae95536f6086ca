package org.dralabex.TimeTPAll;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** 001's tests of the shared jobs, run through this part's Main, and this part's load. */
public class JobsOf002Test extends JobsTest {
	@Test
	public void reloadMovesTheQueuesPlayersAtOnce() {
		setThreeLocations();
		assertEquals(asList("Bob -> " + NETHER), run("reload"));
	}
}
