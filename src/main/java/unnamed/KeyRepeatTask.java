package unnamed;

import java.util.TimerTask;

/**
 * Runs on the Timer thread and calls keyPressed again for the held key until the canvas cancels
 * it.
 */
public final class KeyRepeatTask extends TimerTask {
    private final CountryListCanvas canvas;

    /**
     * Stores a reference to the owning CountryListCanvas so the task can trigger key repeats.
     */
    public KeyRepeatTask(CountryListCanvas canvas) {
        this.canvas = canvas;
    }

    /**
     * Sends the last recorded key code through CountryListCanvas.keyPressed() to emulate auto-repeat.
     */
    public void run() {
        canvas.keyPressed(CountryListCanvas.getRepeatKeyCode(canvas));
    }
}
