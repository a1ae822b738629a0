/*
 * While the panel's animated flag stays set, repaints its canvas every 100 ms and moves the offset
 * 4 pixels right, wrapping to minus a quarter box width.
 */
package unnamed;

final class AnimationThread
  extends Thread
{
  private final MessagePanel panel;
  
  AnimationThread(MessagePanel paramMessagePanel)
  {
    panel = paramMessagePanel;
  }
  
  public final void run()
  {
    while (panel.animated)
    {
      try
      {
        sleep(100L);
      }
      catch (Exception localException) {}
      panel.canvas.repaint();
      MessagePanel localMessagePanel = panel;
      localMessagePanel.animOffset += 4;
      if (panel.animOffset > panel.boxWidth) {
        panel.animOffset = (-panel.boxWidth / 4);
      }
    }
  }
}
