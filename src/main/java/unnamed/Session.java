package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.pim.PIM;
import javax.microedition.pim.PIMList;

/**
 * Keeps the server's copy of the address book up to date on later logins. The contacts last sent
 * are saved in the store contactsRecordPrefix + loginId once the server has taken them; a contact
 * is known by first and last name.
 */
public final class Session implements ResponseCallback {
	public static Session current;

	/**
	 * Sends the contacts not saved before as new and the saved ones whose phones or emails changed
	 * as modified; the address book is saved as the new list when the server has taken them.
	 */
	public final void load() {
		Vector saved = readSaved();
		Vector contacts = readAddressBook();
		Vector added = new Vector();
		Vector modified = new Vector();

		for (int i = 0; i < contacts.size(); i++) {
			Contact contact = (Contact) contacts.elementAt(i);
			Contact old = null;
			for (int j = 0; j < saved.size() && old == null; j++) {
				Contact candidate = (Contact) saved.elementAt(j);
				if (candidate.firstName.equals(contact.firstName) && candidate.lastName.equals(contact.lastName)) {
					old = candidate;
				}
			}
			if (old == null) {
				added.addElement(contact);
			} else if (!old.phones.equals(contact.phones) || !old.emails.equals(contact.emails)) {
				modified.addElement(contact);
			}
		}

		ApiRequest.sendBatch(added, modified, this, contacts);
	}

	/**
	 * The end of an upload: the contacts it was made from are saved only when every batch was
	 * taken, so a refused upload is sent again on the next login.
	 */
	public final void onResult(boolean success, Object result, Object contacts) {
		if (success) {
			save((Vector) contacts);
		}
	}

	/**
	 * Every contact in the phone's address book; an address book that cannot be read gives what
	 * was read so far.
	 */
	static Vector readAddressBook() {
		Vector contacts = new Vector();
		try {
			PIMList list = PIM.getInstance().openPIMList(PIM.CONTACT_LIST, PIM.READ_ONLY);
			Enumeration items = list.items();
			while (items.hasMoreElements()) {
				javax.microedition.pim.Contact item = (javax.microedition.pim.Contact) items.nextElement();
				Contact contact = new Contact();
				if (item.countValues(javax.microedition.pim.Contact.NAME) > 0) {
					String[] name = item.getStringArray(javax.microedition.pim.Contact.NAME, 0);
					if (name[javax.microedition.pim.Contact.NAME_GIVEN] != null) {
						contact.firstName = name[javax.microedition.pim.Contact.NAME_GIVEN];
					}
					if (name[javax.microedition.pim.Contact.NAME_FAMILY] != null) {
						contact.lastName = name[javax.microedition.pim.Contact.NAME_FAMILY];
					}
				}
				for (int i = 0; i < item.countValues(javax.microedition.pim.Contact.TEL); i++) {
					contact.phones.addElement(item.getString(javax.microedition.pim.Contact.TEL, i));
				}
				for (int i = 0; i < item.countValues(javax.microedition.pim.Contact.EMAIL); i++) {
					contact.emails.addElement(item.getString(javax.microedition.pim.Contact.EMAIL, i));
				}
				contacts.addElement(contact);
			}
			list.close();
		} catch (Exception exception) {
			;
		}
		return contacts;
	}

	/**
	 * Replaces this login's contacts store with the given contacts.
	 */
	static void save(Vector contacts) {
		String name = ApiRequest.contactsRecordPrefix + ApiRequest.loginId;
		RecordStoreQueue.deleteStores(name);
		try {
			RecordDataOutputStream output = RecordStoreQueue.createWriter(name);
			output.writeInt(contacts.size());
			for (int i = 0; i < contacts.size(); i++) {
				Contact contact = (Contact) contacts.elementAt(i);
				output.writeUTF(contact.firstName);
				output.writeUTF(contact.lastName);
				writeStrings(output, contact.phones);
				writeStrings(output, contact.emails);
			}
			output.close();
		} catch (Exception exception) {
			;
		}
	}

	private static void writeStrings(RecordDataOutputStream output, Vector strings) throws java.io.IOException {
		output.writeInt(strings.size());
		for (int i = 0; i < strings.size(); i++) {
			output.writeUTF((String) strings.elementAt(i));
		}
	}

	/**
	 * The contacts saved for this login; none when the store is missing or unreadable.
	 */
	static Vector readSaved() {
		Vector contacts = new Vector();
		ChunkedInputStream input = null;
		try {
			input = RecordStoreQueue.openReader(ApiRequest.contactsRecordPrefix + ApiRequest.loginId);
			RecordDataInputStream reader = new RecordDataInputStream(input);
			for (int count = reader.readInt(); count > 0; count--) {
				Contact contact = new Contact();
				contact.firstName = reader.readUTF();
				contact.lastName = reader.readUTF();
				readStrings(reader, contact.phones);
				readStrings(reader, contact.emails);
				contacts.addElement(contact);
			}
		} catch (Exception exception) {
			;
		} finally {
			try {
				input.close();
			} catch (Exception exception) {
				;
			}
		}
		return contacts;
	}

	private static void readStrings(RecordDataInputStream reader, Vector strings) throws java.io.IOException {
		for (int count = reader.readInt(); count > 0; count--) {
			strings.addElement(reader.readUTF());
		}
	}
}
