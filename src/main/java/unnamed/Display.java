/*
 * Holds the shared fonts and screen metrics and draws the common chrome: a title strip at the top
 * and a bar of three softkey labels at the bottom. The screen size, header height and bar height
 * are static, so every instance shares them. setSize must run before the drawing methods, because
 * it fills in the values they read. scaleImage resizes an image by nearest-neighbour sampling.
 */
package unnamed;

import a.PinchMIDlet;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Display
{
  protected final Font boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
  protected final Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
  protected final Font mediumFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
  protected final Font boldSmallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
  protected final Font largeFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
  private byte boldFontHeight = (byte)boldFont.getHeight();
  protected final byte mediumFontHeight = (byte)mediumFont.getHeight();
  protected final byte largeFontHeight;
  public static int screenWidth = 0;
  public static int screenHeight = 0;
  public static int headerHeight = 0;
  public static int barHeight = 0;
  private static String leftLabel = "";
  private static String middleLabel = "";
  private static String rightLabel = "";
  public static String platform = AccountService.getPlatform();
  public static boolean landscape = false;
  
  public Display()
  {
    smallFont.getHeight();
    largeFontHeight = (byte)largeFont.getHeight();
  }
  
  /**
   * Returns true when the size is unchanged; landscape follows the current width and height.
   */
  public final boolean setSize(int paramInt1, int paramInt2)
  {
    // If the first call passes 0 by 0, it matches the initial values and returns early, so the
    // header and bar heights stay 0.
    if ((screenWidth == paramInt1) && (screenHeight == paramInt2))
    {
      landscape = screenWidth > screenHeight;
      return true;
    }
    screenWidth = paramInt1;
    screenHeight = paramInt2;
    // The header and bar heights are set only here, from the medium and bold font heights.
    headerHeight = (mediumFontHeight + 4);
    barHeight = (boldFontHeight + 5);
    landscape = screenWidth > screenHeight;
    return false;
  }
  
  public final void drawSoftkeys(Graphics paramGraphics, String paramString1, String paramString2, String paramString3)
  {
    leftLabel = paramString1;
    middleLabel = paramString2;
    rightLabel = paramString3;
    paramGraphics.setColor(3355443);
    paramGraphics.fillRect(0, screenHeight - barHeight, screenWidth, barHeight);
    paramGraphics.setColor(16777215);
    paramGraphics.setFont(mediumFont);
    // Each label is centred vertically in the bar by adding half the spare height: a 20-pixel bar
    // with a 16-pixel font puts the text 2 pixels below the bar's top. The left label starts at x
    // 0, the middle one is centred by its measured width, and the right one ends at the right
    // edge.
    paramGraphics.drawString(leftLabel, 0, screenHeight - barHeight + (barHeight - mediumFontHeight) / 2, Graphics.TOP | Graphics.LEFT);
    paramGraphics.drawString(middleLabel, (screenWidth - mediumFont.stringWidth(middleLabel)) / 2, screenHeight - barHeight + (barHeight - mediumFontHeight) / 2, Graphics.TOP | Graphics.LEFT);
    paramGraphics.drawString(rightLabel, screenWidth - mediumFont.stringWidth(rightLabel), screenHeight - barHeight + (barHeight - mediumFontHeight) / 2, Graphics.TOP | Graphics.LEFT);
  }
  
  public static void drawTitle(Graphics paramGraphics, String paramString)
  {
    paramGraphics.setColor(0);
    paramGraphics.fillRect(0, 0, screenWidth, headerHeight);
    paramGraphics.setColor(16777215);
    paramGraphics.drawString(paramString, screenWidth / 2, 0, Graphics.TOP | Graphics.HCENTER);
  }
  
  // nearest-neighbour scaling
  public static Image scaleImage(Image paramImage, int paramInt1, int paramInt2)
  {
    int i = paramImage.getWidth();
    int j = paramImage.getHeight();
    // When the size already matches, the same Image object is returned and no pixels are copied.
    if ((i == paramInt1) && (j == paramInt2)) {
      return paramImage;
    }
    int[] arrayOfInt1 = new int[i * j];
    paramImage.getRGB(arrayOfInt1, 0, i, 0, 0, i, j);
    int[] arrayOfInt2 = new int[paramInt1 * paramInt2];
    for (int k = 0; k < paramInt2; k++) {
      for (int m = 0; m < paramInt1; m++) {
        // The source row is k*j/paramInt2 and the source column is m*i/paramInt1, both truncated.
        // Shrinking a 100-wide image to 50 takes columns 0, 2, 4 and so on, and enlarging it
        // repeats pixels.
        arrayOfInt2[(k * paramInt1 + m)] = arrayOfInt1[(k * j / paramInt2 * i + m * i / paramInt1)];
      }
    }
    System.gc();
    // With processAlpha set to true, the alpha bytes read by getRGB are kept.
    return Image.createRGBImage(arrayOfInt2, paramInt1, paramInt2, true);
  }
}
