// Stand-in for MicroEmulator's SMS protocol handler (the class Connector.open("sms://:port") loads):
// a server-mode MessageConnection that takes text messages from TCP clients on 127.0.0.1:port,
// one message per line of text (UTF-8), e.g.  printf 'hello\n' | nc 127.0.0.1 7680
package org.microemu.cldc.sms;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Vector;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.io.ConnectionImplementation;

/**
 * Opens a loopback TCP server in place of a radio SMS port: each line a client sends becomes one
 * text message, queued for receive() and passed to the listener, and the sender address is the
 * client's IP and TCP port, not a phone number.
 */
public class Connection implements ConnectionImplementation, MessageConnection {

	private static final String PREFIX = "sms://:";

	private int port;

	private ServerSocket serverSocket;

	private final Vector queue = new Vector();

	private final Vector clients = new Vector();

	private MessageListener listener;

	private boolean closed;

	public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts) throws IOException {
		if (!name.startsWith(PREFIX)) {
			throw new IOException("only server mode sms://:<port> is supported: " + name);
		}
		String rest = name.substring(PREFIX.length());
		int semi = rest.indexOf(';');
		if (semi >= 0) {
			rest = rest.substring(0, semi);
		}
		try {
			port = Integer.parseInt(rest.trim());
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException("bad sms port: " + name);
		}
		serverSocket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		Thread thread = new Thread("SMS port " + port) {
			public void run() {
				acceptLoop();
			}
		};
		thread.setDaemon(true);
		thread.start();
		return this;
	}

	/** Accept loop: each client gets its own reader thread. */
	private void acceptLoop() {
		while (!closed) {
			final Socket socket;
			try {
				socket = serverSocket.accept();
			} catch (IOException e) {
				break;
			}
			clients.addElement(socket);
			Thread reader = new Thread("SMS port " + port + " client") {
				public void run() {
					readClient(socket);
				}
			};
			reader.setDaemon(true);
			reader.start();
		}
	}

	private void readClient(Socket socket) {
		String address = "sms://" + socket.getInetAddress().getHostAddress() + ":" + socket.getPort();
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
			String line;
			while (!closed && (line = in.readLine()) != null) {
				arrived(new SmsMessage(address, line));
			}
		} catch (IOException e) {
			// client went away
		} finally {
			clients.removeElement(socket);
			try {
				socket.close();
			} catch (IOException e) {
			}
		}
	}

	private void arrived(SmsMessage message) {
		MessageListener l;
		synchronized (queue) {
			if (closed) {
				return;
			}
			queue.addElement(message);
			queue.notifyAll();
			l = listener;
		}
		// Unlike the real messaging API, this stub prints a line to standard output for each
		// arrival here and for each receive() call.
		System.out.println("SMS port " + port + ": message from " + message.getAddress() + " waiting");
		if (l != null) {
			try {
				l.notifyIncomingMessage(this);
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}
	}

	public void setMessageListener(MessageListener l) throws IOException {
		synchronized (queue) {
			if (closed) {
				throw new IOException("connection closed");
			}
			listener = l;
		}
	}

	public Message receive() throws IOException, InterruptedIOException {
		SmsMessage message;
		synchronized (queue) {
			while (queue.isEmpty()) {
				if (closed) {
					throw new InterruptedIOException("connection closed");
				}
				try {
					queue.wait();
				} catch (InterruptedException e) {
					throw new InterruptedIOException("interrupted");
				}
			}
			message = (SmsMessage) queue.elementAt(0);
			queue.removeElementAt(0);
		}
		System.out.println("SMS port " + port + ": received \"" + message.getPayloadText() + "\" from " + message.getAddress());
		return message;
	}

	public void close() throws IOException {
		synchronized (queue) {
			if (closed) {
				return;
			}
			closed = true;
			listener = null;
			queue.notifyAll();
		}
		serverSocket.close();
		for (int i = clients.size() - 1; i >= 0; i--) {
			try {
				((Socket) clients.elementAt(i)).close();
			} catch (Exception e) {
			}
		}
	}

	private static class SmsMessage implements TextMessage {

		private final String address;

		private final String text;

		SmsMessage(String address, String text) {
			this.address = address;
			this.text = text;
		}

		public String getAddress() {
			return address;
		}

		public String getPayloadText() {
			return text;
		}
	}
}
