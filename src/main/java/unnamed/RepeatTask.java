/*
 * A timer task that feeds its LoginCanvas's held key back through keyPressed on each tick.
 */
package unnamed;

import java.util.TimerTask;

public final class RepeatTask extends TimerTask {

    private final LoginCanvas owner;

    public RepeatTask(LoginCanvas canvas) {
        owner = canvas;
    }

    public final void run() {
        this.owner.keyPressed(LoginCanvas.getRepeatKey(this.owner));
    }
}
