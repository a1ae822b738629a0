// Stand-in for the JSR-120 (Wireless Messaging API) MessageConnection interface.
package javax.wireless.messaging;

import java.io.IOException;
import java.io.InterruptedIOException;

import javax.microedition.io.Connection;

public interface MessageConnection extends Connection {

	void setMessageListener(MessageListener l) throws IOException;

	Message receive() throws IOException, InterruptedIOException;
}
