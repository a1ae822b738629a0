// Stand-in for the JSR-75 (PIM API) PIMList interface.
package javax.microedition.pim;

import java.util.Enumeration;

public interface PIMList {

	/** Each element is a Contact. */
	Enumeration items() throws PIMException;

	void close() throws PIMException;
}
