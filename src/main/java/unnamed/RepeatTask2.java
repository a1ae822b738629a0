/*
 * A timer task that replays the canvas's stored repeat key through its keyPressed handler on each
 * tick.
 */
package unnamed;

import java.util.TimerTask;

public final class RepeatTask2 extends TimerTask {
   private final SignUpCanvas canvas;

   public RepeatTask2(SignUpCanvas canvas) {
      this.canvas = canvas;
   }

   public final void run() {
      this.canvas.keyPressed(SignUpCanvas.getRepeatKey(this.canvas));
   }
}
