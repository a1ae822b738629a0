// Part of the JSR-75 (PIM API) stand-in: the contact list behind PIM.openPIMList.
//
// Contacts are read, afresh on every items() call, from the UTF-8 text file whose path is the
// system property pim.contacts.file (no property or no file: an empty address book).
// One contact per line:
//     Given;Family;phone1,phone2;email1,email2
// Empty parts are allowed (e.g. "Ann;Lee;+15550100;"); blank lines and lines starting with #
// are ignored.
package javax.microedition.pim;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Reads contacts from a text file in place of device storage: every items() call re-reads the
 * file, so edits show up on the next call, and a missing property or missing file gives an empty
 * list instead of an error.
 */
class FileContactList implements PIMList {

	private boolean closed;

	public Enumeration items() throws PIMException {
		if (closed) {
			throw new PIMException("list is closed");
		}
		Vector contacts = new Vector();
		String path = System.getProperty("pim.contacts.file");
		if (path == null || !new File(path).isFile()) {
			return contacts.elements();
		}
		BufferedReader in = null;
		try {
			in = new BufferedReader(new InputStreamReader(new FileInputStream(path), "UTF-8"));
			String line;
			while ((line = in.readLine()) != null) {
				if (line.length() > 0 && line.charAt(0) == '\uFEFF') {
					line = line.substring(1);
				}
				line = line.trim();
				if (line.length() == 0 || line.startsWith("#")) {
					continue;
				}
				String[] parts = line.split(";", -1);
				contacts.addElement(new FileContact(part(parts, 0), part(parts, 1),
						list(part(parts, 2)), list(part(parts, 3))));
			}
		} catch (IOException e) {
			throw new PIMException("cannot read " + path + ": " + e.getMessage());
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
		return contacts.elements();
	}

	public void close() throws PIMException {
		closed = true;
	}

	private static String part(String[] parts, int i) {
		return i < parts.length ? parts[i].trim() : "";
	}

	private static String[] list(String s) {
		Vector v = new Vector();
		String[] items = s.split(",");
		for (int i = 0; i < items.length; i++) {
			String item = items[i].trim();
			if (item.length() > 0) {
				v.addElement(item);
			}
		}
		String[] result = new String[v.size()];
		v.copyInto(result);
		return result;
	}

	private static class FileContact implements Contact {

		private final String[] name = new String[2];

		private final String[] tel;

		private final String[] email;

		FileContact(String given, String family, String[] tel, String[] email) {
			name[NAME_GIVEN] = given;
			name[NAME_FAMILY] = family;
			this.tel = tel;
			this.email = email;
		}

		private String[] values(int field) {
			if (field == TEL) {
				return tel;
			}
			if (field == EMAIL) {
				return email;
			}
			throw new IllegalArgumentException("not a string field: " + field);
		}

		public int countValues(int field) {
			if (field == NAME) {
				return 1;
			}
			if (field == TEL || field == EMAIL) {
				return values(field).length;
			}
			return 0;
		}

		public String getString(int field, int index) {
			return values(field)[index];
		}

		public String[] getStringArray(int field, int index) {
			if (field != NAME) {
				throw new IllegalArgumentException("not a string array field: " + field);
			}
			if (index != 0) {
				throw new IndexOutOfBoundsException("index " + index);
			}
			return name.clone();
		}
	}
}
