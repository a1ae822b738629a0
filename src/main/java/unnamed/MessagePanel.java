/*
 * Draws a message panel across the lower part of a canvas, just above the softkey bar, in one of
 * two modes. In animated mode the panel is sized to fit the wrapped text, a sliding block moves
 * along a track below it, and an AnimationThread changes animOffset and repaints the canvas. In
 * static mode the panel shows a title with a rule under it, one page of wrapped text chosen by
 * pageIndex, and a scroll indicator when there is more than one page. The layout reads the shared
 * Display metrics, which are all zero until setSize has run.
 */
package unnamed;

import a.PinchMIDlet;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class MessagePanel
{
  Canvas canvas;
  private int panelHeight;
  private int panelTop;
  private String title;
  private String text;
  private String softkeyLeft;
  private String softkeyMiddle;
  private String softkeyRight;
  private int padding;
  private int contentBottom;
  private int linesPerPage;
  int pageCount;
  int pageIndex;
  private int boxX;
  private int boxY;
  int animOffset;
  private int scrollTrackHeight;
  private int segmentStep;
  private int lastSegment;
  int boxWidth;
  private int boxHeight;
  int lineCount;
  private Font titleFont;
  private Font bodyFont;
  private int titleFontHeight;
  private int bodyFontHeight;
  private boolean paginated;
  boolean animated;
  private TextLayouter layouter;
  
  public MessagePanel(Canvas paramCanvas, String paramString1, String paramString2, String paramString3, String paramString4, String paramString5, boolean paramBoolean)
  {
    canvas = null;
    panelHeight = 0;
    panelTop = 0;
    title = "";
    text = "";
    softkeyLeft = "";
    softkeyMiddle = "";
    softkeyRight = "";
    padding = 0;
    contentBottom = 0;
    linesPerPage = 0;
    pageCount = 0;
    pageIndex = 0;
    boxX = 0;
    boxY = 0;
    animOffset = 0;
    scrollTrackHeight = 0;
    segmentStep = 0;
    lastSegment = 0;
    boxWidth = 0;
    boxHeight = 0;
    lineCount = 0;
    titleFont = PinchMIDlet.display.boldFont;
    bodyFont = PinchMIDlet.display.mediumFont;
    titleFontHeight = titleFont.getHeight();
    bodyFontHeight = bodyFont.getHeight();
    paginated = false;
    animated = false;
    
    layouter = new TextLayouter();
    
    new Vector();
    canvas = paramCanvas;
    title = paramString1;
    text = paramString2;
    softkeyLeft = paramString3;
    softkeyMiddle = paramString4;
    softkeyRight = paramString5;
    animated = paramBoolean;
    padding = 5;
    MessagePanel localMessagePanel = this;
    if (animated)
    {
      // The track is two thirds of the screen wide, centred, one body line tall, and placed 30
      // pixels above the softkey bar; on a 240-wide screen it is 160 wide at x 40.
      boxWidth = (2 * PinchMIDlet.display.screenWidth / 3);
      boxHeight = bodyFontHeight;
      boxY = (PinchMIDlet.display.screenHeight - boxHeight - 30 - PinchMIDlet.display.barHeight);
      boxX = ((PinchMIDlet.display.screenWidth - boxWidth) / 2);
      layouter.clear();
      // This wrap only counts lines for the panel height, which is one body line per wrapped line
      // plus a fifteenth of the screen height plus 10. The vector is emptied straight away because
      // drawText wraps the text again on every paint.
      Vector localVector = layouter.wrap(text, bodyFont, PinchMIDlet.display.screenWidth - 2 * padding, ' ');
      panelHeight = (localVector.size() * bodyFontHeight + PinchMIDlet.display.screenHeight / 15 + 10);
      localVector.removeAllElements();
    }
    else
    {
      // 10*12/20 equals 6, so a static panel is six medium lines tall; a 16-pixel font gives 96
      // pixels.
      panelHeight = (PinchMIDlet.display.mediumFontHeight * 10 * 12 / 20);
    }
    panelTop = (PinchMIDlet.display.screenHeight - panelHeight - PinchMIDlet.display.barHeight);
    if (animated) {
      // Animated text starts at the panel top, and static text starts below the title line.
      contentBottom = panelTop;
    } else {
      contentBottom = (panelTop + titleFontHeight);
    }
    // For example, 100 free pixels with 16-pixel lines gives 6 lines; the 4 pixels left over do
    // not add a line, but 10 left over would.
    linesPerPage = ((PinchMIDlet.display.screenHeight - contentBottom - PinchMIDlet.display.barHeight) / bodyFontHeight);
    // round up when more than half a line is left over
    if ((PinchMIDlet.display.screenHeight - contentBottom - PinchMIDlet.display.barHeight) % bodyFontHeight > bodyFontHeight / 2) {
      localMessagePanel.linesPerPage += 1;
    }
    // The scroll track runs from the bottom of the title line to 5 pixels above the panel's bottom
    // edge.
    localMessagePanel.scrollTrackHeight = (localMessagePanel.panelHeight - localMessagePanel.titleFontHeight - 5);
    if (paramBoolean)
    {
      // The thread is started last, once animated and boxWidth are set, because its loop reads
      // both.
      AnimationThread localAnimationThread = new AnimationThread(this);
      localAnimationThread.start();
    }
  }
  
  public final void paint(Graphics paramGraphics)
  {
    Graphics localGraphics;
    MessagePanel localMessagePanel;
    if (animated)
    {
      drawBackground(paramGraphics);
      drawText(paramGraphics);
      localGraphics = paramGraphics;
      localMessagePanel = this;
      localGraphics.setColor(16777215);
      // The track and the block sit one body line plus 5 pixels below boxY. The block is a quarter
      // of the track's width and is drawn at animOffset, which the thread moves from minus a
      // quarter width up to the full width, so the block can extend past either end of the track.
      localGraphics.fillRoundRect(localMessagePanel.boxX, localMessagePanel.boxY + localMessagePanel.bodyFontHeight + 5, localMessagePanel.boxWidth, localMessagePanel.boxHeight, 5, 5);
      localGraphics.setColor(6710886);
      localGraphics.fillRoundRect(localMessagePanel.boxX + localMessagePanel.animOffset, localMessagePanel.boxY + localMessagePanel.bodyFontHeight + 6, localMessagePanel.boxWidth / 4, localMessagePanel.boxHeight - 1, 5, 5);
      localGraphics.setColor(16777215);
      localGraphics.drawRoundRect(localMessagePanel.boxX, localMessagePanel.boxY + localMessagePanel.bodyFontHeight + 5, localMessagePanel.boxWidth, localMessagePanel.boxHeight, 5, 5);
      PinchMIDlet.display.drawSoftkeys(paramGraphics, softkeyLeft, softkeyMiddle, softkeyRight);
      return;
    }
    drawBackground(paramGraphics);
    localGraphics = paramGraphics;
    localGraphics.setColor(0);
    localGraphics.setFont(PinchMIDlet.display.boldSmallFont);
    // Anchor 20 is Graphics.TOP | Graphics.LEFT.
    localGraphics.drawString(title, 5, panelTop + 2, 20);
    localGraphics.drawLine(5, panelTop + titleFontHeight, PinchMIDlet.display.screenWidth - 15, panelTop + titleFontHeight);
    
    drawText(paramGraphics);
    PinchMIDlet.display.drawSoftkeys(paramGraphics, softkeyLeft, softkeyMiddle, softkeyRight);
    localGraphics = paramGraphics;
    // The thumb is drawn at pageIndex * segmentStep below the title line, and its height is always
    // lastSegment.
    if (pageCount > 1)
    {
      localGraphics.setColor(3355443);
      localGraphics.fillRoundRect(PinchMIDlet.display.screenWidth - 5, panelTop + titleFontHeight, 5, scrollTrackHeight, 5, 5);
      localGraphics.setColor(16777215);
      localGraphics.fillRoundRect(PinchMIDlet.display.screenWidth - 5, panelTop + titleFontHeight + pageIndex * segmentStep, 5, lastSegment, 5, 5);
    }
  }
  
  private void drawBackground(Graphics paramGraphics)
  {
    paramGraphics.setColor(6710886);
    paramGraphics.fillRect(0, panelTop, PinchMIDlet.display.screenWidth, panelHeight);
  }
  
  private void drawText(Graphics paramGraphics)
  {
    TextLayouter localTextLayouter = layouter;
    Font localFont = bodyFont;
    String str = text;
    int i = PinchMIDlet.display.screenWidth - 2 * padding;
    int j = pageIndex;
    int k = linesPerPage;
    // The text is indented by the padding plus 5 pixels.
    int m = padding + 5;
    int n = contentBottom;
    Graphics localGraphics = paramGraphics;
    TextLayouter localTextLayouter2 = localTextLayouter;
    localTextLayouter.clear();
    localGraphics.setColor(0);
    localGraphics.setFont(localFont);
    // The text is wrapped again on every paint, 5 pixels narrower than the panel's text width.
    Vector localVector = localTextLayouter2.wrap(str, localFont, i - 5, '\n');
    for (int i1 = 0; i1 < k; i1++) {
      if ((i1 + j * k) < localTextLayouter2.lines.size()) {
        localGraphics.drawString((String)localVector.elementAt(i1 + j * k), m, n + i1 * localFont.getHeight(), 20);
      }
    }
    lineCount = layouter.lines.size();
    // page count and scroll bar segments are computed once, on the first paint
    if ((!paginated) && (!animated))
    {
      MessagePanel localMessagePanel = this;
      paginated = true;
      // This is a ceiling division: 25 lines at 6 per page gives 4 + 1 = 5 pages.
      localMessagePanel.pageCount = (localMessagePanel.lineCount / localMessagePanel.linesPerPage + (localMessagePanel.lineCount % localMessagePanel.linesPerPage != 0 ? 1 : 0));
      // With no lines, pageCount is 0 and the segment division is skipped. Otherwise, for example,
      // a 90-pixel track over 4 pages gives a step of 22 and a thumb height of 22 + 2 = 24.
      if (localMessagePanel.pageCount > 0)
      {
        localMessagePanel.segmentStep = (localMessagePanel.scrollTrackHeight / localMessagePanel.pageCount);
        localMessagePanel.lastSegment = (localMessagePanel.segmentStep + localMessagePanel.scrollTrackHeight % localMessagePanel.pageCount);
      }
    }
  }
}
