// Stand-in for the JSR-120 (Wireless Messaging API) Message interface.
package javax.wireless.messaging;

public interface Message {

	String getAddress();
}
