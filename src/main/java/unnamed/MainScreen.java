package unnamed;

import java.util.Vector;

/**
 * First upload of the address book for this login: reads every contact from the phone and sends
 * them all to the server as new; they are saved in the contacts store once the server has taken
 * them.
 */
public final class MainScreen {

	public MainScreen(byte mode) {
		Vector contacts = Session.readAddressBook();
		ApiRequest.sendBatch(contacts, null, Session.current, contacts);
	}
}
