/*
 * Lays out a scrolling grid of selectable characters just above the footer and moves a cursor
 * through it with the arrow keys. The constructor derives the column count, cell size, row counts
 * and the pixel origin of the first character from the static screen metrics in Ui, so those must
 * be set before an instance is built. handleKey keeps cursor, an index into chars, and firstRow,
 * the top row of the visible window, in step: each key either wraps the cursor to the other end of
 * the grid, setting firstRow to the top or bottom, or steps it and shifts the window by at most
 * one row so the cursor's row stays visible.
 */
package unnamed;

import a.PinchMIDlet;

import javax.microedition.lcdui.Font;

public final class CharSelector extends Widget
{
    int columns = 0;
    private int rowCount = 0;
    int cellInnerSize = 0;
    int cellSize = 0;
    int charCount = 0;
    int gridHeight = 0;
    int firstRow = 0;
    int visibleRows = 0;
    int gridTop = 0;
    int charX = 0;
    int charY = 0;
    char[] chars = null;
    String label = "";

    public int cursor = 0;
    /**
     * When Ui.platform equals the string in this test the large font is used, otherwise the plain
     * font; cells are then sized around its height.
     */
    final Font font = Ui.platform.equals("samsung") ?
                      PinchMIDlet.layout.largeFont :
              PinchMIDlet.layout.plainFont;
    final int pickerFontHeight = this.font.getHeight();

    public CharSelector(char[] chars, String label)
    {
        this.chars = chars;
        this.label = label;
        this.columns = Ui.screenWidth / 2 >= Ui.screenHeight ? 15 : 9;
        if (this.chars != null)
        {
            this.charCount += this.chars.length;
        }

        // Fifteen columns when the screen is at least twice as wide as it is tall, otherwise
        // seven.
        this.columns = Ui.screenWidth / 2 >= Ui.screenHeight ? 15 : 7;
        // The 10 px taken off leaves a 5 px margin on each side, matching the 5 added in charX.
        this.cellSize = (Ui.screenWidth - 10) / this.columns;
        this.cellInnerSize = this.pickerFontHeight;
        // The row pitch is cellSize. For example, width 240 gives 230 / 7 = 32, and 300 px above
        // the footer gives 150 / 32 = 4 rows.
        this.visibleRows = (Ui.screenHeight - Ui.footerHeight) / 2 / this.cellSize;
        // Ceiling division: 20 characters over 7 columns gives 2 full rows plus 1 partial row, so
        // 3.
        this.rowCount = this.charCount / this.columns + (this.charCount % this.columns == 0 ? 0 : 1);

        // Clamping keeps rowCount - visibleRows, used below as the bottom scroll position, from
        // going negative.
        if (this.visibleRows > this.rowCount)
            this.visibleRows = this.rowCount;

        // Half a cell of padding is added, and the grid sits directly on top of the footer.
        this.gridHeight = this.visibleRows * this.cellSize + this.cellSize / 2;
        this.gridTop = Ui.screenHeight - Ui.footerHeight - this.gridHeight;
        // Vertical position of the first visible row's characters: the grid top, plus a quarter
        // cell of padding, plus half the space the font leaves free inside a cell.
        this.charY = Ui.screenHeight - Ui.footerHeight - this.gridHeight + this.cellSize / 4 + (this.cellSize - this.cellInnerSize) / 2;
        this.charX = 5 + (this.cellSize - this.cellInnerSize) / 2;
    }

    // Key codes: -1 up, -2 down, -3 left, -4 right
    public final void handleKey(int keyCode)
    {
        // Up from the top row wraps to the same column of the last row, and the window scrolls to
        // the bottom. In a partial last row that cell may not exist, so the cursor lands on the
        // last character instead. With 20 characters and 7 columns, cursor 5 moves to 19, and
        // cursor 6 (target 20) is clamped to 19.
        if (keyCode == -1)
        {
            if (this.cursor / this.columns <= 0)
            {
                if ((this.rowCount - 1) * this.columns + this.cursor % this.columns > this.charCount - 1)
                {
                    this.cursor = this.charCount - 1;
                    this.firstRow = this.rowCount - this.visibleRows;
                }
                else
                {
                    this.cursor = (this.rowCount - 1) * this.columns + this.cursor % this.columns;
                    this.firstRow = this.rowCount - this.visibleRows;
                }
            }
            else
            {
		this.cursor -= this.columns;
		if (this.firstRow > 0 &&
		    this.firstRow > this.cursor / this.columns)
		{
                    this.firstRow--;
                }
            }
        }
        else if (keyCode == -2)
        {
            // Down from the last row wraps to the same column in row 0. Down onto a missing cell
            // of a partial last row jumps to the last character instead.
            if (this.cursor / this.columns >= this.rowCount - 1)
            {
                this.cursor %= this.columns;
                this.firstRow = 0;
            }
            else if (this.cursor + this.columns > this.charCount - 1)
            {
                this.cursor = this.charCount - 1;
                this.firstRow = this.rowCount - this.visibleRows;
            }
            else
            {
                this.cursor += this.columns;
                // The window covers rows firstRow to firstRow + visibleRows - 1, so entering the
                // next row scrolls by exactly one.
                if (this.firstRow + this.visibleRows <= this.cursor / this.columns)
                {
                    this.firstRow++;
                }
            }
        }
        else if (keyCode == -3)
        {
            // Left at index 0 wraps to the last character and scrolls the window to the bottom.
            if (this.cursor <= 0)
            {
                this.cursor = this.charCount - 1;
                this.firstRow = this.rowCount - this.visibleRows;
            }
            else
            {
                this.cursor--;
                if (this.firstRow > 0 &&
                    this.firstRow > this.cursor / this.columns)
                {
                        this.firstRow--;
                }
            }
        }
        else if (keyCode == -4)
        {
            // Right past the last character wraps to index 0 and to the top of the grid.
            if (this.cursor < this.charCount - 1)
            {
                this.cursor++;
                if (this.firstRow + this.visibleRows <= this.cursor / this.columns)
                {
                    this.firstRow++;
                }
            }
            else
            {
                this.cursor = 0;
                this.firstRow = 0;
            }
        }
    }
}
