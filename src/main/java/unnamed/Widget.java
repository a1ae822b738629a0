/*
 * Base state shared by widgets: a medium system font and its height, position, width, and selected
 * and enabled flags, with x starting at 10 and both flags false.
 */
package unnamed;

import javax.microedition.lcdui.Font;

public abstract class Widget
{
  private Font font;
  private Font metricsFont;
  protected int fontHeight;
  protected int x;
  protected int y;
  protected int width;
  protected boolean selected;
  protected boolean enabled;
  protected String caption;
  
  public Widget()
  {
    font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    metricsFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    fontHeight = font.getHeight();
    x = 10;
    y = 0;
    width = 0;
    selected = false;
    enabled = false;
    caption = "";
    metricsFont.getHeight();
  }
}
