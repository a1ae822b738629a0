// Stand-in for the JSR-120 (Wireless Messaging API) TextMessage interface.
package javax.wireless.messaging;

public interface TextMessage extends Message {

	String getPayloadText();
}
