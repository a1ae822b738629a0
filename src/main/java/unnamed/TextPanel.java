/*
 * Draws a fixed-height panel above the footer holding a bold title, word-wrapped body text,
 * soft-key labels and, when the text runs past one screen, a scroll bar. The constructor fixes the
 * panel geometry from Ui's static screen metrics. Each paint resets the TextWrapper, wraps the
 * whole text again into its lines vector, and draws the first visibleLines of those lines. The
 * page count and thumb size are worked out only on the first paint and kept after that.
 */
package unnamed;

import a.PinchMIDlet;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextPanel
{
    private int areaHeight = 0;
    private int top = 0;
    private String title = "";
    private String text = "";
    private String leftLabel = "";
    private String centerLabel = "";
    private String rightLabel = "";
    private int margin = 0;
    private int bottomY = 0;
    private int visibleLines = 0;
    private int pageCount = 0;
    private int scrollTrack = 0;
    private int thumbSize = 0;
    private int thumbRemainder = 0;
    private int lineCount = 0;
    private Font titleFont = PinchMIDlet.layout.boldFont;
    private Font textFont = PinchMIDlet.layout.plainFont;
    private int titleHeight = titleFont.getHeight();
    private int textHeight = textFont.getHeight();
    private boolean layoutDone = false;
    private TextWrapper wrapper = new TextWrapper();

    public TextPanel(String title, String text, String leftLabel, String centerLabel, String rightLabel)
    {
        this.title = title;
        this.text = text;
        this.leftLabel = leftLabel;
        this.centerLabel = centerLabel;
        this.rightLabel = rightLabel;
        this.margin = 5;
        // Evaluated left to right as plainHeight * 10 * 12 / 20, so a 16 px font gives 1920 / 20 =
        // 96 px.
        this.areaHeight = PinchMIDlet.layout.plainHeight * 10 * 12/20;
        this.top = Ui.screenHeight - this.areaHeight - Ui.footerHeight;
        this.bottomY = this.top + this.titleHeight;
        // The space below the title equals areaHeight - titleHeight, and a final partial line
        // counts when it fills more than half a line. With 78 px and 16 px lines, 4 lines leave 14
        // px, which is more than 8, so the result is 5.
        this.visibleLines = (Ui.screenHeight - this.bottomY - Ui.footerHeight) / this.textHeight;
        if ((Ui.screenHeight - this.bottomY - Ui.footerHeight) % this.textHeight > this.textHeight / 2)
            this.visibleLines += 1;

        // The track runs from just under the title to 5 px short of the bottom of the panel.
        this.scrollTrack = this.areaHeight - this.titleHeight - 5;
    }

    public final void paint(Graphics g)
    {
        g.setColor(0x666666);
        g.fillRect(0, this.top, Ui.screenWidth, this.areaHeight);
        g.setColor(0);
        g.setFont(PinchMIDlet.layout.boldSmallFont);
        g.drawString(this.title, 5, this.top + 2, Graphics.TOP | Graphics.LEFT);
        g.drawLine(5, this.top + this.titleHeight, Ui.screenWidth - 15, this.top + this.titleHeight);
        String text = this.text;
        int x = 5 + this.margin;
        int y = this.bottomY;
        int maxWidth = Ui.screenWidth - 2 * this.margin - 5;

        // Reset the wrapper before the text is laid out again
        if (this.wrapper.lines != null)
        {
            this.wrapper.lines.removeAllElements();
        }
        this.wrapper.charOffset = 0;
        this.wrapper.lineEnd = -1;
        this.wrapper.lastLine = -1;
        this.wrapper.lineCount = 0;
        g.setColor(0);
        g.setFont(this.textFont);
        Vector textStrings;

        if (text != null && ! text.equals(""))
        {
            int length = text.length();

            // Each outer pass emits one line. The inner loop grows a candidate line word by word:
            // lineEnd marks its last character, and lastEnd marks the end that was accepted before
            // the latest word.
            for (boolean running = true; running; )
            {
                int lastEnd;

                while (true)
                {
                    // Reaching the end of the text ends both loops, with lastEnd left at the final
                    // character.
                    if ((lastEnd = this.wrapper.lineEnd) >= length - 1)
                    {
                        running = false;
                        break;
                    }

                    // The candidate extends to whichever comes first, the next space or the next
                    // newline, or to the end of the text when neither remains.
                    int space = text.indexOf(' ', lastEnd + 1);
                    int newline = text.indexOf('\n', lastEnd + 1);

                    if (space == -1 && newline == -1)
                    {
                        this.wrapper.lineEnd = length - 1;
                    }
                    else
                    {
                        if (space < newline)
                        {
                            if (space == -1)
                                this.wrapper.lineEnd = newline;
                            else
                                this.wrapper.lineEnd = space;
                        }
                        else if (newline != -1)
                            this.wrapper.lineEnd = newline;
                        else
                            this.wrapper.lineEnd = space;
                    }

                    int textExtent;

                    // Once the candidate is too wide it is cut back to the previous word boundary.
                    // If the word is the first on this line, it is instead handed to wrapText to
                    // be broken, and hasRemainder makes the outer pass skip its own emit. The
                    // first word of the whole text (lastEnd -1) is never cut back here.
                    if ((textExtent = this.textFont.substringWidth(text, this.wrapper.charOffset, this.wrapper.lineEnd - this.wrapper.charOffset + 1)) > maxWidth
                        && lastEnd != -1)
                    {
                        if (this.wrapper.charOffset == lastEnd + 1)
                        {
                            String nextLine = text.substring(this.wrapper.charOffset, this.wrapper.lineEnd + 1);
                            this.wrapper.wrapText(nextLine, this.textFont, maxWidth, false);
                            this.wrapper.hasRemainder = true;
                        }
                        else
                        {
                            this.wrapper.lineEnd = lastEnd;
                        }

                        break;
                    }

                    // A newline ends the line at that point; a space lets the candidate keep
                    // growing.
                    if (this.wrapper.lineEnd != newline || this.wrapper.lineEnd == -1)
                        continue;

                    if (textExtent <= maxWidth || this.wrapper.charOffset == lastEnd + 1)
                        lastEnd = this.wrapper.lineEnd;

                    break;
                }

                if (!this.wrapper.hasRemainder)
                {
                    // Newlines left at the end of a line are turned into spaces before the line is
                    // measured and drawn.
                    String nextLine = text.substring(this.wrapper.charOffset, lastEnd + 1).replace('\n', ' ');
                    int textExtent;

                    // Both clauses reduce to the line being wider than maxWidth. Such lines go to
                    // wrapText, with the last argument true only when the line runs to the end of
                    // the text.
                    if ((textExtent = this.textFont.stringWidth(nextLine)) > maxWidth && lastEnd + 1 == 0
                        || textExtent > maxWidth)
                    {
                        if (lastEnd + 1 == length)
                            this.wrapper.wrapText(nextLine, this.textFont, maxWidth, true);
                        else
                            this.wrapper.wrapText(nextLine, this.textFont, maxWidth, false);
                    }
                    else if (this.wrapper.charOffset != lastEnd + 1)
                    {
                        // A line that fits and is not empty is stored, and the next line begins
                        // right after it.
                        this.wrapper.addLine(nextLine);
                        this.wrapper.charOffset = lastEnd + 1;
                    }
                }
                else
                {
                    this.wrapper.hasRemainder = false;
                }
            }

            textStrings = this.wrapper.lines;
        }
        else
        {
            textStrings = this.wrapper.lines;
        }

        for (int i = 0; i < this.visibleLines; i++)
        {
            int stringY = y + i * this.textFont.getHeight();

            if (i < this.wrapper.lines.size()) 
                g.drawString((String)textStrings.elementAt(i), x, stringY, Graphics.TOP | Graphics.LEFT);
        }

        this.lineCount = this.wrapper.lines.size();

	// Ceiling division of lines by visibleLines. For example, 12 lines with 5 visible gives 3
	// pages; a 73 px track then gives thumbSize 24 and thumbRemainder 24 + 1 = 25, so the leftover
	// pixel goes to the drawn thumb.
	if (!this.layoutDone)
	{
	    this.layoutDone = true;
	    this.pageCount = this.lineCount / this.visibleLines +
	          (this.lineCount % this.visibleLines != 0 ? 1 : 0);

	    if (this.pageCount > 0)
	    {
		this.thumbSize = this.scrollTrack / this.pageCount;
		this.thumbRemainder = this.thumbSize
			+ (this.scrollTrack % this.pageCount);
	    }
	}

        PinchMIDlet.layout.drawFooter(g, this.leftLabel, this.centerLabel, this.rightLabel);

        // The bar appears only when there is more than one page, and its thumb is drawn at the top
        // of the track with height thumbRemainder.
        if (this.pageCount > 1)
        {
            g.setColor(0x333333);
            g.fillRoundRect(Ui.screenWidth - 5, this.top + this.titleHeight, 5, this.scrollTrack, 5, 5);
            g.setColor(0xffffff);
            g.fillRoundRect(Ui.screenWidth - 5, (this.top + this.titleHeight) + 0 * this.thumbSize, 5, this.thumbRemainder, 5, 5);
        }
    }
}
