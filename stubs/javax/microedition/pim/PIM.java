// Stand-in for the JSR-75 (PIM API) PIM class: only a read-only contact list, backed by
// the text file named by the system property pim.contacts.file (see FileContactList).
package javax.microedition.pim;

public abstract class PIM {

	public static final int CONTACT_LIST = 1;

	public static final int READ_ONLY = 1;

	private static PIM instance;

	protected PIM() {
	}

	public static synchronized PIM getInstance() {
		if (instance == null) {
			instance = new FilePIM();
		}
		return instance;
	}

	public abstract PIMList openPIMList(int pimListType, int mode) throws PIMException;

	private static class FilePIM extends PIM {

		public PIMList openPIMList(int pimListType, int mode) throws PIMException {
			if (pimListType != CONTACT_LIST) {
				throw new PIMException("only CONTACT_LIST is supported");
			}
			return new FileContactList();
		}
	}
}
