package unnamed;

import java.util.Vector;

/**
 * One address book entry as it is saved and sent; emails and phones hold Strings.
 */
public final class Contact {
	public String firstName = "";
	public String lastName = "";
	public Vector emails = new Vector();
	public Vector phones = new Vector();
}
