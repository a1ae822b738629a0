package unnamed;

import java.util.TimerTask;

/**
 * Cycles frameIndex through 0 to 11 to match the twelve splash frames.
 */
final class AnimationTask extends TimerTask {
	private final AccountService screen;

	AnimationTask(final AccountService screen) {
		this.screen = screen;
	}

	public final void run() {
		++this.screen.frameIndex;
		if (this.screen.frameIndex > 11) {
			this.screen.frameIndex = 0;
		}
		this.screen.repaint();
	}
}
