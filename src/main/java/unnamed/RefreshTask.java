package unnamed;

import a.PinchMIDlet;

import java.util.TimerTask;

/**
 * Runs every second. Once the user is logged in and no request is queued or running, the splash
 * offers Skip and the countdown runs; when it runs out the chat is opened.
 */
public final class RefreshTask extends TimerTask {
	private final PinchMIDlet midlet;

	public RefreshTask(PinchMIDlet midlet) {
		this.midlet = midlet;
	}

	public final void run() {
		if (PinchMIDlet.splashScreen != null && PinchMIDlet.splashScreen.loggedIn && ApiRequest.pending.isEmpty() && ApiRequest.workerCount == 0) {
			PinchMIDlet.splashScreen.allowSkip = true;
			PinchMIDlet.splashScreen.repaint();
			PinchMIDlet.decrementCountdown(this.midlet);
			if (PinchMIDlet.getCountdown(this.midlet) <= 0) {
				PinchMIDlet.stopTimer(this.midlet);
				this.midlet.requestLogin();
			}
		}
	}
}
