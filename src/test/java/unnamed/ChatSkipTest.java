package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static unnamed.Harness.*;

import a.PinchMIDlet;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Skip on the splash, and no opening while a request is still running. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ChatSkipTest {

	@BeforeClass
	public static void startMidlet() throws Exception {
		start(true, new String[] { "bo@ex.co", "bear" });
	}

	@Test
	public void a_nothingOpensWhileARequestIsRunning() throws Exception {
		ApiRequest.workerCount++;
		logInFromMenu("bo@ex.co", "bear");
		waitFor(() -> PinchMIDlet.splashScreen.loggedIn);
		Thread.sleep(3500);
		assertEquals(3, PinchMIDlet.getCountdown(PinchMIDlet.instance));
		assertFalse(PinchMIDlet.splashScreen.allowSkip);
		assertEquals(0, messages.size());
		ApiRequest.workerCount--;
	}

	@Test
	public void b_skipOpensTheChatOnce() throws Exception {
		waitFor(() -> PinchMIDlet.splashScreen.allowSkip);
		assertEquals("||Skip", footer());
		key(SOFT_RIGHT);
		waitFor(() -> messages.size() > 0);
		Thread.sleep(3500);
		assertEquals(1, messages.size());
	}
}
