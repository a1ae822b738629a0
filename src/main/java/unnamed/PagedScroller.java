/*
 * Tracks a cursor over a list of characters arranged in rows of cellSize items, of which only
 * visibleRows rows are shown at a time. The constructor works out the grid metrics from the shared
 * screen size and font. moveCursor then handles four key codes. For -1 and -2 it moves
 * selectedIndex back or forward one row, and for -3 and -4 it moves one item. Each move wraps at
 * the ends and adjusts scrollRow so that the selected row stays inside the visible window.
 */
package unnamed;

import a.PinchMIDlet;

import javax.microedition.lcdui.Font;

public final class PagedScroller
  extends Widget
{
  int cellSize = 0;
  private int rowCount = 0;
  int rowHeight = 0;
  int columns = 0;
  int itemCount = 0;
  int cursorX = 0;
  int scrollRow = 0;
  int visibleRows = 0;
  int rightEdge = 0;
  int topMargin = 0;
  int labelX = 0;
  public int selectedIndex = 0;
  char[] chars = null;
  String label = "";
  /**
   * Rows are one large-font line tall on the samsung platform and one medium-font line tall
   * elsewhere.
   */
  final Font font2 = PinchMIDlet.display.platform.equals("samsung") ? PinchMIDlet.display.largeFont : PinchMIDlet.display.mediumFont;
  final int lineHeight = font2.getHeight();
  
  public PagedScroller(char[] paramArrayOfChar, String paramString)
  {
    chars = paramArrayOfChar;
    label = paramString;
    cellSize = (PinchMIDlet.display.screenWidth / 2 >= PinchMIDlet.display.screenHeight ? 15 : 9);
    itemCount += (chars != null ? chars.length : 0);
    PagedScroller localPagedScroller = this;
    // This overwrites the value set above: 15 when the width is at least twice the height, 7
    // otherwise.
    localPagedScroller.cellSize = (PinchMIDlet.display.screenWidth / 2 >= PinchMIDlet.display.screenHeight ? 15 : 7);
    // For example, a 240-wide portrait screen gives 230 / 7 = 32.
    localPagedScroller.columns = ((PinchMIDlet.display.screenWidth - 10) / localPagedScroller.cellSize);
    localPagedScroller.rowHeight = localPagedScroller.lineHeight;
    // For example, a 320-high screen with a 20-pixel bar gives 300 / 2 / 32 = 4 rows, which is
    // then capped at rowCount.
    localPagedScroller.visibleRows = ((PinchMIDlet.display.screenHeight - PinchMIDlet.display.barHeight) / 2 / localPagedScroller.columns);
    // This is a ceiling division: 40 items in rows of 7 gives 6 rows.
    localPagedScroller.rowCount = (localPagedScroller.itemCount / localPagedScroller.cellSize + (localPagedScroller.itemCount % localPagedScroller.cellSize == 0 ? 0 : 1));
    if (localPagedScroller.visibleRows > localPagedScroller.rowCount) {
      localPagedScroller.visibleRows = localPagedScroller.rowCount;
    }
    // With 4 visible rows and a value of 32 this gives 144, and rightEdge becomes 300 - 144 = 156.
    localPagedScroller.cursorX = (localPagedScroller.visibleRows * localPagedScroller.columns + localPagedScroller.columns / 2);
    localPagedScroller.rightEdge = (PinchMIDlet.display.screenHeight - PinchMIDlet.display.barHeight - localPagedScroller.cursorX);
    localPagedScroller.labelX = (PinchMIDlet.display.screenHeight - PinchMIDlet.display.barHeight - localPagedScroller.cursorX + localPagedScroller.columns / 4 + (localPagedScroller.columns - localPagedScroller.rowHeight) / 2);
    localPagedScroller.topMargin = (5 + (localPagedScroller.columns - localPagedScroller.rowHeight) / 2);
  }
  
  public final void moveCursor(int paramInt)
  {
    if (paramInt == -1)
    {
      // Moving back a row from the first row wraps to the same column of the last row. If the last
      // row is too short for that column, the cursor goes to the last item instead. In both cases
      // the window scrolls to show the last rows.
      if (selectedIndex / cellSize <= 0)
      {
        if ((rowCount - 1) * cellSize + selectedIndex % cellSize > itemCount - 1)
        {
          selectedIndex = (itemCount - 1);
          scrollRow = (rowCount - visibleRows);
          return;
        }
        selectedIndex = ((rowCount - 1) * cellSize + selectedIndex % cellSize);
        scrollRow = (rowCount - visibleRows);
        return;
      }
      selectedIndex -= cellSize;
      // scrollRow goes down only when the new row is above the window.
      if ((scrollRow <= 0) || (scrollRow <= selectedIndex / cellSize)) {
        return;
      }
      scrollRow -= 1;
      return;
    }
    if (paramInt == -2)
    {
      // Moving forward a row from the last row wraps to the same column of the first row.
      if (selectedIndex / cellSize >= rowCount - 1)
      {
        selectedIndex %= cellSize;
        scrollRow = 0;
        return;
      }
      // When the next row is too short, the cursor stops on the last item: with 40 items in rows
      // of 7, index 34 goes to 39.
      if (selectedIndex + cellSize > itemCount - 1)
      {
        selectedIndex = (itemCount - 1);
        scrollRow = (rowCount - visibleRows);
        return;
      }
      selectedIndex += cellSize;
      // The window scrolls down one row only when the new row reaches scrollRow + visibleRows.
      if (scrollRow + visibleRows > selectedIndex / cellSize) {
        return;
      }
      scrollRow += 1;
      return;
    }
    if (paramInt == -3)
    {
      if (selectedIndex <= 0)
      {
        // Moving back from the first item wraps to the last item.
        selectedIndex = (itemCount - 1);
        scrollRow = (rowCount - visibleRows);
        return;
      }
      selectedIndex -= 1;
      if (scrollRow <= 0) {
        return;
      }
      if (scrollRow > selectedIndex / cellSize) {
        scrollRow -= 1;
      }
    }
    else if (paramInt == -4)
    {
      if (selectedIndex < itemCount - 1)
      {
        selectedIndex += 1;
        if (scrollRow + visibleRows > selectedIndex / cellSize) {
          return;
        }
        scrollRow += 1;
        return;
      }
      // Moving forward from the last item wraps to the first item.
      selectedIndex = 0;
      scrollRow = 0;
    }
  }
}
