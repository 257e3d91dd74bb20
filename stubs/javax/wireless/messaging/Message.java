/*
 * Stand-in for the JSR-120 (Wireless Messaging API) type that the game calls; no registry serves
 * the API, and MicroEmulator has none.
 */
package javax.wireless.messaging;

public interface Message {
	String getAddress();

	void setAddress(String address);
}
