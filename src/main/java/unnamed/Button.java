/*
 * Draws a rectangular button with a border and a centred label. The constructors take the label,
 * width and top edge, and setFocused sets the selected state that paint reads to pick its colours.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Fill and border colours are chosen from the selected and enabled states, four combinations.
 */
public final class Button
  extends Widget
{
  String label = "";
  private int idleFill = 3223601;
  private int activeFill = 32000;
  private int idleBorder = 3223601;
  private int activeBorder = 32000;
  private int focusFill = 6512995;
  private int focusActiveFill = 2724393;
  private int focusBorder = 6512995;
  private int focusActiveBorder = 2724393;
  private int innerWidth = 0;
  /**
   * The Widget constructor has already run when this initializer runs, so fontHeight is set here;
   * the button is one font line tall plus 6 pixels.
   */
  int buttonHeight = fontHeight + 6;
  
  public Button(String paramString, int paramInt1, int paramInt2)
  {
    label = paramString;
    width = paramInt1;
    layout();
    y = paramInt2;
  }
  
  public Button(String paramString, int paramInt1, int paramInt2, boolean paramBoolean)
  {
    label = paramString;
    width = paramInt1;
    // The three-argument constructor leaves enabled at the false set by Widget.
    enabled = paramBoolean;
    layout();
    y = paramInt2;
  }
  
  /**
   * Fixes the left inset at 3 and takes that inset off both sides, so a width of 100 gives a
   * 94-pixel body.
   */
  private void layout()
  {
    x = 3;
    innerWidth = (width - 2 * x);
  }
  
  public final void setFocused(boolean paramBoolean)
  {
    selected = paramBoolean;
  }
  
  public final void paint(Graphics paramGraphics)
  {
    if (selected)
    {
      if (enabled) {
        paramGraphics.setColor(focusActiveFill);
      } else {
        paramGraphics.setColor(focusFill);
      }
    }
    else if (enabled) {
      paramGraphics.setColor(activeFill);
    } else {
      paramGraphics.setColor(idleFill);
    }
    paramGraphics.fillRect(x, y, innerWidth, buttonHeight);
    if (selected)
    {
      if (enabled) {
        paramGraphics.setColor(focusActiveBorder);
      } else {
        paramGraphics.setColor(focusBorder);
      }
    }
    else if (enabled) {
      paramGraphics.setColor(activeBorder);
    } else {
      paramGraphics.setColor(idleBorder);
    }
    // With the same size, drawRect covers one pixel more than fillRect in each direction, so the
    // border's right and bottom edges lie just outside the fill.
    paramGraphics.drawRect(x, y, innerWidth, buttonHeight);
    paramGraphics.setColor(16777215);
    // The label is centred horizontally on the button's middle.
    paramGraphics.drawString(label, width / 2, y, Graphics.TOP | Graphics.HCENTER);
  }
}
