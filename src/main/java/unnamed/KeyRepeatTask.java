package unnamed;

import java.util.TimerTask;

/**
 * Runs on the Timer thread and calls keyPressed again for the held key until the canvas cancels
 * it.
 */
public final class KeyRepeatTask extends TimerTask {
    private final AccountList canvas;

    /**
     * Stores a reference to the owning AccountList so the task can trigger key repeats.
     */
    public KeyRepeatTask(AccountList canvas) {
        this.canvas = canvas;
    }

    /**
     * Sends the last recorded key code through AccountList.keyPressed() to emulate auto-repeat.
     */
    public void run() {
        canvas.keyPressed(AccountList.getRepeatKeyCode(canvas));
    }
}
