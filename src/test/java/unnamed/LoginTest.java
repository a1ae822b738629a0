/*
 * Drives the login form through simulated key presses on one MIDlet shared by the whole class, so
 * each test starts where the previous one stopped. Two accounts exist at start: an ASCII pair and
 * a pair outside ASCII. The tests cover menu moves, Clear and Back on the form, password masking,
 * field checks, a refusal from the server and a direct login call. They end with a successful
 * sign-in that stores the pair, and a restart that signs in again with it.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static unnamed.Harness.*;

import a.PinchMIDlet;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Menu, login form and sign in, in the order a user meets them; one MIDlet for the class. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LoginTest {

	@BeforeClass
	public static void startMidlet() throws Exception {
		// Read as email then password pairs; both succeed later, in d_ and in ca_.
		start(true, new String[] { "bo@ex.co", "bear", "zo\u00eb@ex.co", "p\u0142um" });
	}

	/**
	 * Yields null when no dialog shows, which lets tests wait for one to appear.
	 */
	private static String dialog() throws Exception {
		return dialogText(PinchMIDlet.loginCanvas, "dialog", "dialogShown");
	}

	private static String email() throws Exception {
		return ((T9TextBox) field(PinchMIDlet.loginCanvas, "emailField")).text.toString();
	}

	@Test
	public void a_menuMovesAndTheFormClearsAndGoesBack() throws Exception {
		// DOWN moves the menu selection to index 1; UP returns it to Login, which SOFT_LEFT opens.
		key(DOWN);
		assertEquals(1, ((Integer) field(PinchMIDlet.menuScreen, "selected")).intValue());
		key(UP);
		key(SOFT_LEFT);
		assertSame(PinchMIDlet.loginCanvas, current());
		type("ab");
		assertEquals("ab", email());
		// With text in the field, the right soft key reads Clear and deletes one character, so
		// "ab" becomes "a".
		assertEquals("Login||Clear", footer());
		key(SOFT_RIGHT);
		assertEquals("a", email());
		key(DOWN);
		type("bc");
		T9TextBox password = (T9TextBox) field(PinchMIDlet.loginCanvas, "passwordField");
		// maskedText is private and is reached by reflection; two typed characters show as two
		// stars.
		assertEquals("**", invokeMasked(password));
		key(UP);
		// This deletes the last email character; once the field is empty the right key turns to
		// Back, and pressing it returns to the menu with the email cleared.
		key(SOFT_RIGHT);
		assertEquals("Login||Back", footer());
		key(SOFT_RIGHT);
		assertSame(PinchMIDlet.menuScreen, current());
		assertEquals("", email());
	}

	private static String invokeMasked(T9TextBox box) throws Exception {
		java.lang.reflect.Method masked = T9TextBox.class.getDeclaredMethod("maskedText");
		masked.setAccessible(true);
		return (String) masked.invoke(box);
	}

	@Test
	public void b_loginChecksTheFieldsFirst() throws Exception {
		key(FIRE);
		key(SOFT_LEFT);
		assertEquals("Please enter a valid email address and password", dialog());
		key(SOFT_RIGHT);
		assertNull(dialog());
		type("bo");
		key(DOWN);
		type("bear");
		// FIRE in the password field submits too; "bo" has no @, so only the email message
		// appears.
		key(FIRE);
		assertEquals("Please enter a valid email address", dialog());
		key(SOFT_RIGHT);
		assertSame(PinchMIDlet.loginCanvas, current());
	}

	@Test
	public void c_aRefusedLoginShowsTheServersMessage() throws Exception {
		key(SOFT_RIGHT);
		key(SOFT_RIGHT);
		key(UP);
		type("@ex.co");
		assertEquals("bo@ex.co", email());
		key(DOWN);
		type("x");
		key(SOFT_LEFT);
		// The server answers asynchronously, so the test waits for the dialog rather than checking
		// at once.
		waitFor(() -> dialog() != null);
		assertEquals("Wrong email address or password", dialog());
		assertSame(PinchMIDlet.loginCanvas, current());
		assertTrue(!PinchMIDlet.splashScreen.loggedIn);
		key(SOFT_RIGHT);
	}

	@Test
	public void ca_credentialsOutsideAsciiAreSentAsWritten() throws Exception {
		final Vector results = new Vector();
		// Calls login directly, without the form; the callback records only the success flag.
		ApiRequest.login(new Credentials("zo\u00eb@ex.co", "p\u0142um"), (success, result, arg) -> results.addElement(Boolean.valueOf(success)), null);
		waitFor(() -> results.size() == 1);
		assertTrue(((Boolean) results.elementAt(0)).booleanValue());
		// ChatServer numbers accounts from 1001 upward, so 1002 is the second account.
		assertEquals("1002", ApiRequest.loginId);
	}

	@Test
	public void d_loginSignsInAndSavesThePair() throws Exception {
		key(UP);
		type("bo@ex.co");
		key(DOWN);
		type("bear");
		// The splash screen shows at once while the request runs; the logged-in flag is set later.
		key(SOFT_LEFT);
		assertSame(PinchMIDlet.splashScreen, current());
		waitFor(() -> PinchMIDlet.splashScreen.loggedIn);
		PinchMIDlet.stopTimer(PinchMIDlet.instance);
		assertTrue(PinchMIDlet.menuScreen.loggedIn);
		assertEquals("1001", ApiRequest.loginId);
		// The stored record holds email then password, each written as a UTF string, in that
		// order.
		RecordDataInputStream saved = new RecordDataInputStream(RecordStoreQueue.openReader(ApiRequest.loginRecordName));
		assertEquals("bo@ex.co", saved.readUTF());
		assertEquals("bear", saved.readUTF());
		assertTrue(RecordStoreQueue.storeExists(ApiRequest.firstRunRecordName));
	}

	@Test
	public void e_aStartWithASavedPairSignsInWithIt() throws Exception {
		// Each login gets a fresh random session id from the server, so a changed id proves that
		// startApp signed in again with the saved pair.
		String session = ApiRequest.sessionId;
		PinchMIDlet.instance.startApp();
		waitFor(() -> current() == PinchMIDlet.splashScreen);
		waitFor(() -> PinchMIDlet.splashScreen.loggedIn);
		assertNotEquals(session, ApiRequest.sessionId);
		assertEquals("1001", ApiRequest.loginId);
	}
}
