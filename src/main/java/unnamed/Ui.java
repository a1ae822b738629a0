/*
 * Holds the shared fonts and the static screen and bar metrics that other widgets read in their
 * constructors, along with helpers that paint the title bar and soft-key footer and scale images.
 * setScreenSize is what fills in screenWidth, screenHeight, titleHeight and footerHeight, so it
 * must run before any widget that sizes itself from them is created.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Ui
{
    protected final Font boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    protected final Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    protected final Font plainFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    protected final Font boldSmallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
    protected final Font largeFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
    /**
     * Heights are stored as bytes, so a font taller than 127 px would wrap around to a negative
     * value.
     */
    private byte boldHeight = (byte)this.boldFont.getHeight();
    protected final byte plainHeight = (byte)this.plainFont.getHeight();
    protected final byte largeHeight = (byte)this.largeFont.getHeight();

    public static int screenWidth = 0;
    public static int screenHeight = 0;
    public static int titleHeight = 0;
    public static int footerHeight = 0;

    private static String leftText = "";
    private static String centerText = "";
    private static String rightText = "";

    public static String platform = AccountService.getPlatform();

    public Ui()
	{
		this.smallFont.getHeight();
	}
	
    /**
     * Returns true when the size is unchanged and nothing is recomputed, and false after storing a
     * new size. The bar heights follow the fonts: a 16 px plain font gives a 20 px title bar, and
     * a 16 px bold font gives a 21 px footer.
     */
    public final boolean setScreenSize(int width, int height)
    {
        if (screenWidth == width && screenHeight == height)
        {
            return true;
        }
        else
        {
            screenWidth = width;
            screenHeight = height;
            titleHeight = this.plainHeight + 4;
            footerHeight = this.boldHeight + 5;

            return false;
        }
    }

    /**
     * Labels are placed left-aligned, centred by their measured width, and flush right, and each
     * is centred vertically; for example, 16 px text in a 21 px footer starts 2 px below the top
     * of the footer.
     */
    public final void drawFooter(Graphics g, String left, String center, String right)
    {
        leftText = left;
        centerText = center;
        rightText = right;
        g.setColor(0x333333);
        g.fillRect(0, screenHeight - footerHeight, screenWidth, footerHeight);
        g.setColor(0xffffff);
        g.setFont(this.plainFont);
        g.drawString(leftText, 0, screenHeight - footerHeight + (footerHeight - this.plainHeight) / 2, Graphics.TOP | Graphics.LEFT);
        g.drawString(centerText, (screenWidth - this.plainFont.stringWidth(centerText)) / 2, screenHeight - footerHeight + (footerHeight - this.plainHeight) / 2, Graphics.TOP | Graphics.LEFT);
        g.drawString(rightText, screenWidth - this.plainFont.stringWidth(rightText), screenHeight - footerHeight + (footerHeight - this.plainHeight) / 2, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * No font is set here, so the title is drawn in whatever font g currently holds.
     */
    public static void drawTitle(Graphics g, String title)
    {
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, titleHeight);
        g.setColor(0xffffff);
        g.drawString(title, screenWidth / 2, 0, Graphics.TOP | Graphics.HCENTER);
    }

    // Nearest-neighbour scaling
    public static Image scaleImage(Image src, int dw, int dh)
    {
        int sw = src.getWidth();
        int sh = src.getHeight();

        // When the size already matches, the same image object is returned.
        if (sw == dw && sh == dh)
            return src;

        int[] srcArgb = new int[sw * sh];
        src.getRGB(srcArgb, 0, sw, 0, 0, sw, sh);
        int[] destArgb = new int[dw * dh];

        for (int destY = 0; destY < dh; ++destY)
        {
            for (int destX = 0; destX < dw; ++destX)
            {
                // Each destination pixel takes the source pixel at destX * sw / dw, rounded down.
                // Shrinking 100 px to 50 px maps destX 10 to source 20, and because destX < dw the
                // index always stays below sw.
                int srcX = destX * sw / dw;
                int srcY = destY * sh / dh;
                destArgb[destX + destY * dw] = srcArgb[srcX + srcY * sw];
            }
        }

        System.gc();

        // The final true argument keeps the alpha channel of the copied ARGB pixels.
        return Image.createRGBImage(destArgb, dw, dh, true);
    }
}
