/*
 * With no server listening, a login from the menu must bring back the form showing the connection
 * exception's text as its dialog.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static unnamed.Harness.*;

import a.PinchMIDlet;

import org.junit.Test;

public class LoginWithoutServerTest {

	@Test
	public void withNoServerListeningTheFormComesBackWithTheConnectionError() throws Exception {
		start(false, new String[0]);
		logInFromMenu("bo@ex.co", "bear");
		waitFor(() -> current() == PinchMIDlet.loginCanvas);
		waitFor(() -> dialogText(PinchMIDlet.loginCanvas, "dialog", "dialogShown") != null);
		// The dialog shows the exception's own string.
		assertEquals("java.net.ConnectException: Connection refused", dialogText(PinchMIDlet.loginCanvas, "dialog", "dialogShown"));
		assertSame(PinchMIDlet.loginCanvas, current());
	}
}
