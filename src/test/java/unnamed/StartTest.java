/*
 * Checks that the MIDlet opens on a menu offering Login and Sign Up with Select and Exit soft
 * keys. It also checks that Display's static landscape flag follows the size given to setSize in
 * both directions.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import a.PinchMIDlet;

import org.junit.BeforeClass;
import org.junit.Test;

public class StartTest {

	@BeforeClass
	public static void startMidlet() throws Exception {
		Harness.start(true, new String[0]);
	}

	@Test
	public void startsOnTheMenuWithLoginAndSignUp() throws Exception {
		assertSame(PinchMIDlet.menuScreen, Harness.current());
		assertArrayEquals(new String[] { "Login", "Sign Up" }, (String[]) Harness.field(PinchMIDlet.menuScreen, "options"));
		assertEquals("Select||Exit", Harness.footer());
	}

	@Test
	public void theScreenSizeSetsLandscapeBothWays() throws Exception {
		// A wider-than-tall size sets landscape and a taller one clears it.
		Display display = new Display();
		display.setSize(320, 240);
		assertTrue(Display.landscape);
		display.setSize(240, 320);
		assertFalse(Display.landscape);
	}
}
