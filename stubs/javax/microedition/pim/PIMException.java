// Stand-in for the JSR-75 (PIM API) PIMException class.
package javax.microedition.pim;

public class PIMException extends Exception {

	public PIMException() {
		super();
	}

	public PIMException(String message) {
		super(message);
	}
}
