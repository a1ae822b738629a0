// Stand-in for the JSR-75 (PIM API) PIMItem interface.
package javax.microedition.pim;

public interface PIMItem {

	int countValues(int field);

	String getString(int field, int index);

	String[] getStringArray(int field, int index);
}
