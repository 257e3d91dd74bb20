/*
 * Billing stand-in: the "sms" connection that MicroEmulator opens for Connector.open("sms://...").
 * The paid SMS services (shop purchase, score submit) are not rebuilt here, so the operator this
 * stand-in asks always answers unpaid and every send fails with an IOException.
 */
package org.microemu.cldc.sms;

import java.io.IOException;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements ClosedConnection, MessageConnection {
	/** Decides whether a message is paid for; the stand-in's own answer is always no. */
	public interface Operator {
		boolean charge(String address, String text);
	}

	public static Operator operator = new Operator() {
		public boolean charge(String address, String text) {
			return false;
		}
	};

	private String address;

	public javax.microedition.io.Connection open(String name) throws IOException {
		Connection connection = new Connection();
		connection.address = name.substring(name.indexOf("://") + 3);
		return connection;
	}

	public Message newMessage(String type) {
		final String to = address;
		return new TextMessage() {
			private String text;
			private String address = to;

			public String getPayloadText() {
				return text;
			}

			public void setPayloadText(String text) {
				this.text = text;
			}

			public String getAddress() {
				return address;
			}

			public void setAddress(String address) {
				this.address = address;
			}
		};
	}

	public void send(Message message) throws IOException {
		if (!operator.charge(message.getAddress(), ((TextMessage) message).getPayloadText()))
			throw new IOException("sms to " + message.getAddress() + " not paid");
	}

	public void close() {
	}
}
