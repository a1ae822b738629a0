package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import a.PinchMIDlet;

import org.junit.Test;

public class StartTest {

	@Test
	public void startsOnTheMenuWithLoginAndSignUp() throws Exception {
		Harness.start(true, new String[0]);
		assertSame(PinchMIDlet.contactsScreen, Harness.current());
		assertArrayEquals(new String[] { "Login", "Sign Up" }, (String[]) Harness.field(PinchMIDlet.contactsScreen, "options"));
		assertEquals("Select||Exit", Harness.footer());
	}
}
