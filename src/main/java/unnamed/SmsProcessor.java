package unnamed;

import a.PinchMIDlet;

/**
 * Takes the waiting message off the MIDlet's SMS connection, so the port is free for the next one.
 */
public final class SmsProcessor implements Runnable {
	private final PinchMIDlet midlet;

	public SmsProcessor(PinchMIDlet midlet) {
		this.midlet = midlet;
	}

	public final void run() {
		try {
			PinchMIDlet.getSmsConnection(this.midlet).receive();
		} catch (Exception exception) {
			;
		}
	}
}
