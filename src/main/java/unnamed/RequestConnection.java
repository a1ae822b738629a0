package unnamed;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.io.HttpConnection;

/**
 * Watchdog for one request: unless close() is called within TIMEOUT, it sets timedOut and closes
 * the connection, so a blocked read or write fails.
 */
public final class RequestConnection extends TimerTask {
	private static final long TIMEOUT = 30000L;

	private final HttpConnection connection;
	private final Timer timer = new Timer();
	public boolean timedOut = false;

	public RequestConnection(HttpConnection connection) {
		this.connection = connection;
		this.timer.schedule(this, TIMEOUT);
	}

	public final void run() {
		this.timedOut = true;
		try {
			this.connection.close();
		} catch (Exception e) {
		}
		this.timer.cancel();
	}

	public final void close() {
		this.timer.cancel();
	}
}
