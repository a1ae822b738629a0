/*
 * Walks the sign-up form and its country list with key presses on one MIDlet shared by the class;
 * tests run in name order, each starting where the previous left off. They check validation
 * messages, filtering the list by name prefix, a full search box, cancelling without changing the
 * code, a refusal for an existing email, and a successful sign-up whose phone the server stores
 * with the chosen country code.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static unnamed.Harness.*;

import a.PinchMIDlet;

import java.util.Hashtable;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The sign-up form and the country list, in the order a user meets them; one MIDlet for the class. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SignUpTest {

	@BeforeClass
	public static void startMidlet() throws Exception {
		start(true, new String[] { "bo@ex.co", "bear" });
	}

	private static String dialog() throws Exception {
		// The sign-up canvas keeps its dialog in different fields from the login canvas.
		return dialogText(PinchMIDlet.signUpCanvas, "errorDialog", "alertShown");
	}

	private static String[] items() throws Exception {
		return (String[]) field(PinchMIDlet.countryList, "items");
	}

	@Test
	public void a_registerChecksTheFieldsFirst() throws Exception {
		// Index 1 on the menu is Sign Up; the country code starts at +1.
		key(DOWN);
		key(FIRE);
		assertSame(PinchMIDlet.signUpCanvas, current());
		assertEquals("+1", PinchMIDlet.signUpCanvas.countryButton.label);
		key(SOFT_LEFT);
		assertEquals("Please enter a valid mobile number, email address and password", dialog());
		key(SOFT_RIGHT);
		assertNull(dialog());
		// The fields run mobile, email, password; the email check fails before the password check.
		type("123");
		key(DOWN);
		type("bo");
		key(DOWN);
		type("ab");
		key(SOFT_LEFT);
		assertEquals("Please enter a valid email address", dialog());
		key(SOFT_RIGHT);
		key(UP);
		type("@ex.co");
		key(DOWN);
		// FIRE submits from the password field; "ab" is shorter than 4, so the length message
		// appears.
		key(FIRE);
		assertEquals("Please enter the password at least 4 characters long", dialog());
		key(SOFT_RIGHT);
	}

	@Test
	public void b_theCountryListFiltersByNamePrefixAndCancelKeepsTheCode() throws Exception {
		// Three steps up from the password field reach the country button.
		key(UP);
		key(UP);
		key(UP);
		assertTrue(PinchMIDlet.signUpCanvas.countryButton.selected);
		key(FIRE);
		assertSame(PinchMIDlet.countryList, current());
		assertTrue(PinchMIDlet.countryList.searchBox.selected);
		// Unfiltered, the list holds all 246 entries, starting with Afghanistan.
		assertEquals(246, items().length);
		assertEquals("Afghanistan (+93)", items()[0]);
		// No country name starts with "pp", so the list empties.
		type("pp");
		assertEquals(0, items().length);
		// with nothing listed: up in the box, down to the list and down again, fire, and up to the box
		key(UP);
		key(DOWN);
		key(DOWN);
		key(FIRE);
		assertSame(PinchMIDlet.countryList, current());
		key(UP);
		assertTrue(PinchMIDlet.countryList.searchBox.selected);
		// the field is full: a second quick press of the space key (# on this phone) keeps the text
		for (int i = 0; i < 28; i++) {
			// With the two p's already there, 28 letters make the 30-character text the assertion
			// below expects unchanged.
			key('a');
		}
		String platform = Ui.platform;
		// The platform is switched so that '#' acts as the space key, and restored in finally even
		// if a key press throws, so later tests see the real value.
		Ui.platform = "sonyericsson";
		try {
			key('#');
			key('#');
		} finally {
			Ui.platform = platform;
		}
		assertEquals("ppaaaaaaaaaaaaaaaaaaaaaaaaaaaa", PinchMIDlet.countryList.searchBox.text.toString());
		// 28 deletions remove the letters, and two more remove "pp"; the empty box lists all 246
		// again.
		for (int i = 0; i < 28; i++) {
			key(SOFT_RIGHT);
		}
		key(SOFT_RIGHT);
		key(SOFT_RIGHT);
		assertEquals(246, items().length);
		type("s");
		assertTrue(items().length > 20);
		for (int i = 0; i < items().length; i++) {
			assertTrue(items()[i], items()[i].startsWith("S"));
		}
		// The first press deletes "s"; the second, with the box empty, cancels back to the form
		// and leaves +1.
		key(SOFT_RIGHT);
		key(SOFT_RIGHT);
		assertSame(PinchMIDlet.signUpCanvas, current());
		assertEquals("+1", PinchMIDlet.signUpCanvas.countryButton.label);
	}

	@Test
	public void c_aRefusedRegistrationShowsTheServersMessage() throws Exception {
		// "de" completes a four-character password, so only the server's duplicate-email answer
		// stops the registration.
		key(DOWN);
		key(DOWN);
		key(DOWN);
		type("de");
		key(SOFT_LEFT);
		waitFor(() -> dialog() != null);
		assertEquals("This email address is already registered", dialog());
		assertSame(PinchMIDlet.signUpCanvas, current());
		key(SOFT_RIGHT);
	}

	@Test
	public void d_signUpWithACountryFromTheListSignsIn() throws Exception {
		key(UP);
		key(FIRE);
		// Filtering by "s" and stepping down twice picks the second listed entry; choosing it sets
		// the code, focuses the mobile field and resets the list to 246.
		type("s");
		key(DOWN);
		key(DOWN);
		key(FIRE);
		assertSame(PinchMIDlet.signUpCanvas, current());
		assertEquals("+290", PinchMIDlet.signUpCanvas.countryButton.label);
		assertTrue(PinchMIDlet.signUpCanvas.mobileField.selected);
		assertEquals(246, items().length);
		type("456");
		key(DOWN);
		type("cy@ex.co");
		key(DOWN);
		type("lion");
		key(SOFT_LEFT);
		assertSame(PinchMIDlet.splashScreen, current());
		waitFor(() -> PinchMIDlet.splashScreen.loggedIn);
		PinchMIDlet.stopTimer(PinchMIDlet.instance);
		assertEquals("1002", ApiRequest.loginId);
		// The server's map is read by reflection; its keys are lower-cased emails, and the phone
		// is stored as code, hyphen, number.
		Object user = ((Hashtable) field(server, "usersByEmail")).get("cy@ex.co");
		assertEquals("+290-456", field(user, "phone"));
		assertEquals("lion", field(user, "password"));
	}
}
