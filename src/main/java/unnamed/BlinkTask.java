package unnamed;

import a.PinchMIDlet;

import java.util.TimerTask;

final class BlinkTask
  extends TimerTask
{
  private final GameScreen screen;
  
  private BlinkTask(GameScreen paramGameScreen, byte paramByte)
  {
    screen = paramGameScreen;
  }
  
  /**
   * For the current player, if it is not active, resets key state once and flips toggle on each
   * run.
   */
  public final void run()
  {
    screen.tickPending = false;
    if (((screen.player1 != null) && (!screen.player1.isActive()) && (screen.activePlayer == 1)) || ((screen.player2 != null) && (!screen.player2.isActive()) && (screen.activePlayer == 2)) || ((screen.player3 != null) && (!screen.player3.isActive()) && (screen.activePlayer == 3)))
    {
      if (!screen.keyHeld)
      {
        screen.pressCount = 0;
        screen.keyHeld = true;
        // The key code that keeps the repeat counter depends on the platform: 35 on nokia and
        // motorola, 42 elsewhere.
        if ((!PinchMIDlet.display.platform.equals("nokia")) && (!PinchMIDlet.display.platform.equals("motorola")))
        {
          if (screen.keyCode != 42) {
            screen.repeatCounter = 0;
          }
        }
        else if (screen.keyCode != 35) {
          screen.repeatCounter = 0;
        }
        if (screen.repeating)
        {
          screen.repeating = false;
          screen.restart();
        }
      }
      if (screen.toggle) {
        screen.toggle = false;
      } else {
        screen.toggle = true;
      }
      if (screen.activePlayer == 1) {
        screen.player1.pause();
      } else if (screen.activePlayer == 2) {
        screen.player2.pause();
      } else if (screen.activePlayer == 3) {
        // Player 3 is stopped while players 1 and 2 are paused.
        screen.player3.stop();
      }
    }
  }
  
  BlinkTask(GameScreen paramGameScreen)
  {
    this(paramGameScreen, (byte)0);
  }
}
