package unnamed;

import a.PinchMIDlet;

import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;

final class BlinkTask
  extends TimerTask
{
  private final T9TextBox screen;
  
  private BlinkTask(T9TextBox textBox, byte unused)
  {
    screen = textBox;
  }
  
  /**
   * For the current owner, if it is not repeating a key, ends the multi-tap cycle once and flips
   * the cursor on each run.
   */
  public final void run()
  {
    if (((screen.loginOwner != null) && (!screen.loginOwner.isRepeating()) && (screen.ownerKind == 1)) || ((screen.signUpOwner != null) && (!screen.signUpOwner.isRepeating()) && (screen.ownerKind == 2)) || ((screen.countryListOwner != null) && (!screen.countryListOwner.isRepeating()) && (screen.ownerKind == 3)))
    {
      if (!screen.multiTapPending)
      {
        screen.multiTapIndex = 0;
        screen.multiTapPending = true;
        // The key code that keeps the case mode depends on the platform: 35 on nokia and
        // motorola, 42 elsewhere.
        if ((!Ui.platform.equals("nokia")) && (!Ui.platform.equals("motorola")))
        {
          if (screen.lastKey != Canvas.KEY_STAR) {
            screen.caseMode = 0;
          }
        }
        else if (screen.lastKey != Canvas.KEY_POUND) {
          screen.caseMode = 0;
        }
        if (screen.wrapFlag)
        {
          screen.wrapFlag = false;
          screen.relayout();
        }
      }
      if (screen.showCursor) {
        screen.showCursor = false;
      } else {
        screen.showCursor = true;
      }
      if (screen.ownerKind == 1) {
        screen.loginOwner.requestRepaint();
      } else if (screen.ownerKind == 2) {
        screen.signUpOwner.requestRepaint();
      } else if (screen.ownerKind == 3) {
        screen.countryListOwner.requestRepaint();
      }
    }
  }
  
  BlinkTask(T9TextBox textBox)
  {
    this(textBox, (byte)0);
  }
}
