/*
 * Checks that a timetpa command typed at the console is refused, with the reply printed under the
 * console's prefix.
 */
package org.dralabex.TimeTPAll;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ConsoleTest extends PluginHarness {
	@Test
	public void consoleCommandsAreRefused() {
		assertEquals(asList("[console] Commands can only be used in-game."), run("timetpa list"));
	}
}
