package unnamed;

import java.util.Vector;

/**
 * First upload of the address book for this login: reads every contact from the phone, saves
 * them in the contacts store and sends them all to the server as new.
 */
public final class MainScreen {

	public MainScreen(byte mode) {
		Vector contacts = Session.readAddressBook();
		Session.save(contacts);
		ApiRequest.sendBatch(contacts, null, null, null);
	}
}
