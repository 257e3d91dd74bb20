/*
 * Stand-in for the JSR-120 (Wireless Messaging API) type that the game calls; no registry serves
 * the API, and MicroEmulator has none.
 */
package javax.wireless.messaging;

public interface TextMessage extends Message {
	String getPayloadText();

	void setPayloadText(String text);
}
