/*
 * A DataInputStream over the given stream that adds nothing beyond its constructor.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

public final class RecordDataInputStream extends DataInputStream {

	public RecordDataInputStream(InputStream input){
		super(input);
	}
}
