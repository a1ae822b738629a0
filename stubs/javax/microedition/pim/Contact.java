// Stand-in for the JSR-75 (PIM API) Contact interface.
package javax.microedition.pim;

public interface Contact extends PIMItem {

	/** String array field; NAME_GIVEN and NAME_FAMILY index into it. */
	int NAME = 1;

	int NAME_FAMILY = 0;

	int NAME_GIVEN = 1;

	int TEL = 2;

	int EMAIL = 3;
}
