/*
 * Stand-in for the phone network's SMS centre (MicroEmulator's sms:// connection answers null).
 * Registered with MicroEmulator by "--impl smscentre.SmsCentre": it serves sms:// connections
 * whose text messages are appended, number and text, to the outbox file named by the system
 * property sms.outbox. An address that is not a phone number is refused.
 */
package smscentre;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Date;
import java.util.Map;

import javax.microedition.io.Connection;
import javax.microedition.io.ConnectionNotFoundException;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.ImplFactory;
import org.microemu.microedition.ImplementationInitialization;
import org.microemu.microedition.io.ConnectorDelegate;

public final class SmsCentre implements ImplementationInitialization, ConnectorDelegate {

	public void registerImplementation(Map parameters) {
		ImplFactory.registerGCF("sms", this);
	}

	public void notifyMIDletStart() {
	}

	public void notifyMIDletDestroyed() {
	}

	/** "sms://" then an optional '+' and digits, with an optional ":port" */
	static boolean isPhoneNumber(String address) {
		if (!address.startsWith("sms://")) {
			return false;
		}
		String number = address.substring(6);
		int colon = number.indexOf(':');
		if (colon >= 0) {
			number = number.substring(0, colon);
		}
		if (number.startsWith("+")) {
			number = number.substring(1);
		}
		if (number.length() == 0) {
			return false;
		}
		for (int i = 0; i < number.length(); i++) {
			if (number.charAt(i) < '0' || number.charAt(i) > '9') {
				return false;
			}
		}
		return true;
	}

	public Connection open(String name) throws IOException {
		if (!isPhoneNumber(name)) {
			throw new ConnectionNotFoundException("not a phone number: " + name);
		}
		return new Outbox(name);
	}

	public Connection open(String name, int mode) throws IOException {
		return open(name);
	}

	public Connection open(String name, int mode, boolean timeouts) throws IOException {
		return open(name);
	}

	public DataInputStream openDataInputStream(String name) throws IOException {
		throw new IOException("sms:// has no streams");
	}

	public DataOutputStream openDataOutputStream(String name) throws IOException {
		throw new IOException("sms:// has no streams");
	}

	public InputStream openInputStream(String name) throws IOException {
		throw new IOException("sms:// has no streams");
	}

	public OutputStream openOutputStream(String name) throws IOException {
		throw new IOException("sms:// has no streams");
	}

	/** a client connection to one number */
	static final class Outbox implements MessageConnection {
		private final String address;
		private boolean closed = false;

		Outbox(String address) {
			this.address = address;
		}

		public Message newMessage(String type) {
			return newMessage(type, address);
		}

		public Message newMessage(String type, String address) {
			if (!TEXT_MESSAGE.equals(type)) {
				throw new IllegalArgumentException("only text messages are supported");
			}
			return new Text(address);
		}

		/**
		 * Always 1, whatever the text; the Wireless Messaging API counts the segments a message
		 * needs and answers 0 for one it cannot send.
		 */
		public int numberOfSegments(Message message) {
			return 1;
		}

		public Message receive() throws IOException {
			throw new IOException("a client connection receives nothing");
		}

		public void setMessageListener(MessageListener listener) throws IOException {
			throw new IOException("a client connection receives nothing");
		}

		public void send(Message message) throws IOException {
			if (closed) {
				throw new IOException("connection closed");
			}
			if (!(message instanceof Text) || !isPhoneNumber(message.getAddress())) {
				throw new IllegalArgumentException("not a text message to a phone number");
			}
			String text = ((TextMessage) message).getPayloadText();
			String number = message.getAddress().substring(6);
			String file = System.getProperty("sms.outbox",
					System.getProperty("user.home") + "/.microemulator/outbox.txt");
			Writer out = new OutputStreamWriter(new FileOutputStream(file, true), "UTF-8");
			try {
				out.write(number + "\t" + (text == null ? "" : text) + "\n");
			} finally {
				out.close();
			}
			((Text) message).sentAt = new Date();
		}

		public void close() {
			closed = true;
		}
	}

	static final class Text implements TextMessage {
		private String address;
		private String text;
		Date sentAt;

		Text(String address) {
			this.address = address;
		}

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

		public Date getTimestamp() {
			return sentAt;
		}
	}
}
