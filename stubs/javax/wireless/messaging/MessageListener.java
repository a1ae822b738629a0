// Stand-in for the JSR-120 (Wireless Messaging API) MessageListener interface.
package javax.wireless.messaging;

public interface MessageListener {

	void notifyIncomingMessage(MessageConnection conn);
}
