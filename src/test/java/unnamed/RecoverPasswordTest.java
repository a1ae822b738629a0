/*
 * Sends three password recovery requests through one callback that records the success flag, the
 * result and the caller's argument. A known email returns a JsonObject echoing the address. An
 * unknown email returns an ApiException carrying 404 and the server's message. With the server
 * stopped, the result is an IOException. The argument comes back unchanged in each case.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.Harness.*;

import java.util.Vector;

import org.junit.Test;

public class RecoverPasswordTest {

	@Test
	public void recoverPasswordHandsTheServersAnswerToTheCallback() throws Exception {
		start(true, new String[] { "bo@ex.co", "bear" });
		final Vector results = new Vector();
		ResponseCallback callback = (success, result, arg) -> results.addElement(new Object[] { Boolean.valueOf(success), result, arg });

		ApiRequest.recoverPassword("bo@ex.co", callback, "known");
		waitFor(() -> results.size() == 1);
		Object[] known = (Object[]) results.elementAt(0);
		assertTrue(((Boolean) known[0]).booleanValue());
		assertEquals("bo@ex.co", ((JsonObject) known[1]).getString("primaryEmail"));
		assertEquals("known", known[2]);

		ApiRequest.recoverPassword("nobody@ex.co", callback, "unknown");
		waitFor(() -> results.size() == 2);
		Object[] unknown = (Object[]) results.elementAt(1);
		assertFalse(((Boolean) unknown[0]).booleanValue());
		assertEquals(404, ((ApiException) unknown[1]).errorCode);
		assertEquals("No account with this email address", unknown[1].toString());
		assertEquals("unknown", unknown[2]);

		// After this, the request fails while connecting, so the failure reaches the callback as
		// an IOException instead of an ApiException.
		server.stop();
		ApiRequest.recoverPassword("bo@ex.co", callback, "no server");
		waitFor(() -> results.size() == 3);
		Object[] failed = (Object[]) results.elementAt(2);
		assertFalse(((Boolean) failed[0]).booleanValue());
		// The assertion message prints the result, to show what came back instead.
		assertTrue(String.valueOf(failed[1]), failed[1] instanceof java.io.IOException);
	}
}
