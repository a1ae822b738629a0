/*
 * Shows a full-screen, scrollable list of country names under a title and a T9 search box, and
 * passes the chosen entry back to the sign-up screen. Items, their code entries, their wrapped
 * lines and their measured tops and heights are parallel arrays indexed together, so one selection
 * index picks both the row drawn and the entry read on select. paint lays out the rows and records
 * their positions, and keyPressed reads those positions to decide between scrolling and moving the
 * selection. Each key release while the search box has focus filters the list by name prefix, and
 * a held key is replayed by a KeyRepeatTask timer until release or hide.
 */
package unnamed;

import a.PinchMIDlet;

import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AccountList extends Canvas {
  /**
   * The unfiltered names and entries; items and codeEntries point either at these or at a filtered
   * copy, and choosing a country or emptying the search restores them.
   */
  private String[] allItems;     
  private String[] items; 
  private Vector allCodeEntries; 
  private Vector codeEntries;
  private Image tileImage;
  private Image backgroundImage;
  private int repeatKeyCode = 0;
  /**
   * Non-null only while a key is held; stopRepeat clears it together with repeatTask, and
   * keyRepeated starts a new timer only when both are null.
   */
  private Timer repeatTimer = null;
  private KeyRepeatTask repeatTask = null;
  /**
   * A one-shot flag cleared by the next paint, while pendingRepaints counts notifications; paint
   * redraws and restarts the search box only when both are set.
   */
  private boolean pendingRefresh = false;
  public int pendingRepaints = 0;
  public int selectedField = 1;
  public T9TextBox searchBox;
  private int canvasWidth = 0;
  /**
   * One entry per item; itemTops and itemHeights hold positions in list coordinates, before
   * scrollOffset is applied, and only paint fills them, so after a rewrap they read zero until the
   * next paint.
   */
  private String[][] wrappedLines = null; 
  private int selectedIndex = 0;
       private int[] itemTops = null;
       private int[] itemHeights = null;
       private int scrollOffset  = 0;
       private int scrollStep = Ui.titleHeight;
  private int textColor = 0xFFFFFF;
  private int selectedTextColor = 0xFFFFFF;
  private int backgroundColor = 0x333333;
  private int highlightColor = 0x636163;

  // Cancels the pending repeat task and timer.
  public void stopRepeat() {
    if (repeatTimer != null && repeatTask != null) {
      repeatTask.cancel();
      repeatTimer.cancel();
      repeatTask = null;
      repeatTimer = null;
    }
  }


  public boolean isRepeating() {
    return repeatTimer != null && repeatTask != null;
  }

  // Requests a repaint that also redraws the search box and resets its cursor.
  public void requestRepaint() {
    pendingRefresh = true;
    repaint();
  }

  // Updates the active display mode, bumps the refresh counter, and schedules a refresh.
  public void setSelectedField(int mode) {
    selectedField = mode;
    ++pendingRepaints;
    requestRepaint();
  }

  // Cleans up any active repeat timers and schedules a refresh when the canvas is hidden.
  public void hideNotify() {
    stopRepeat();
    ++pendingRepaints;
    requestRepaint();
  }

  // Schedules a refresh when the canvas becomes visible again.
  public void showNotify() {
    ++pendingRepaints;
    requestRepaint();
  }

  public AccountList(String[] items) {
    super();

    canvasWidth = getWidth();
       setFullScreenMode(true);
    PinchMIDlet.layout.setScreenSize(getWidth(), getHeight());
    // The tiled background is built once and shared through PinchMIDlet.backgroundCache; if
    // loading throws, the cache stays null and a later construction tries again.
    if (PinchMIDlet.backgroundCache == null) {
      try {
        // Load the tile image and render the repeating background once.
        this.tileImage = Image.createImage("/bgtile.png");
        backgroundImage = Image.createImage(
          Ui.screenWidth,
          Ui.screenHeight
        );
        Graphics g = backgroundImage.getGraphics();
        // One extra row and column cover the remainder, e.g. a 320-pixel height with 48-pixel
        // tiles draws 320/48+1 = 7 rows reaching 336 pixels.
        for (int j = 0; j < backgroundImage.getHeight() / tileImage.getHeight() + 1; j++) {
          for (int i = 0; i < backgroundImage.getWidth() / tileImage.getWidth() + 1; i++) {
            g.drawImage(this.tileImage, i * this.tileImage.getWidth(), j * this.tileImage.getHeight(), Graphics.TOP | Graphics.LEFT);
          }
        }
        PinchMIDlet.backgroundCache = backgroundImage;
      } catch (Exception e) {}
    } else {
      backgroundImage = PinchMIDlet.backgroundCache;
    }
    this.items = items;
    this.allItems = items;

    // These must match items index for index, since select reads
    // codeEntries.elementAt(selectedIndex) for the highlighted row.
    this.codeEntries = PinchMIDlet.countryCodes;
    this.allCodeEntries = PinchMIDlet.countryCodes;

    initialize();
  }

  // Creates the search box and wraps every item to the canvas width.
  private void initialize() {
    // The search box starts focused, so typing goes to it and the row highlight stays hidden until
    // the first down press.
    searchBox = new T9TextBox(this, "Search", canvasWidth, Ui.titleHeight);
    searchBox.setFocused(true);

    wrappedLines = new String[items.length][];
    itemTops = new int[wrappedLines.length];
    itemHeights = new int[wrappedLines.length];

    for (int i = 0; i < wrappedLines.length; i++) {
      int wrapWidth = getWidth();
      String[] lines = wrapText(items[i], PinchMIDlet.layout.plainFont, wrapWidth);
      wrappedLines[i] = lines;
    }
  }

  /**
   * Recreates the layout arrays at the new item count after filtering or reset, so indexes stay
   * within the current list.
   */
  private void rewrapItems() {
    wrappedLines = new String[items.length][];
    itemTops = new int[wrappedLines.length];
    itemHeights = new int[wrappedLines.length];

    for (int i = 0; i < wrappedLines.length; i++) {
      int wrapWidth = getWidth();
      String[] lines = wrapText(items[i], PinchMIDlet.layout.plainFont, wrapWidth);
      wrappedLines[i] = lines;
    }
  }

  // Draws the background, the wrapped rows, the title, the search box and the softkeys.
  protected void paint(Graphics g) {
      g.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);

    g.setFont(PinchMIDlet.layout.plainFont);
         // The list is drawn shifted up by scrollOffset, and the shift is undone before the title
         // and search box, which therefore stay fixed.
         g.translate(0, -scrollOffset);
        // Rows start two title heights down; e.g. with a 20-pixel title the first row's top is 40.
        int currentY = Ui.titleHeight<<1;

      g.setFont(PinchMIDlet.layout.plainFont);

      if (wrappedLines != null) {
       for(int i = 0; i < wrappedLines.length; i++) {
         int linescount = wrappedLines[i].length;
         // Calculate the height of this line block
         int itemHeight = linescount * PinchMIDlet.layout.plainFont.getHeight() + 0 * (linescount - 1);
         // Recorded tops include that starting offset but not the scroll, which is what keyPressed
         // compares against scrollOffset; e.g. a three-line item in a 16-pixel font is 48 pixels
         // high.
         itemTops[i] = currentY;
         itemHeights[i] = itemHeight;
         // Translate and raster the line
         g.translate(0, currentY);
         // The highlight is drawn only while the list, not the search box, has focus.
         if (!searchBox.selected) {
           // Draw item background if selected
           if (i == selectedIndex) {
             g.setColor((i == selectedIndex) ? highlightColor : backgroundColor);
             g.fillRect(0, 0, getWidth(), itemHeight);
           }
         }
         // Text color depends on the selection only while the list has focus
         if (!searchBox.selected) {
           g.setColor(i == selectedIndex ? selectedTextColor : textColor);
         } else {
           g.setColor(textColor);
         }

         // Draw item text
         if (wrappedLines != null) {
           for (int line = 0; line < linescount; line++) {
             g.drawString(wrappedLines[i][line], 2, 0 + line * (0 + PinchMIDlet.layout.plainFont.getHeight()), Graphics.TOP | Graphics.LEFT);
           }
         }
         g.translate(0, -currentY);
         currentY += itemHeight;
       }
      }

        g.translate(0, +scrollOffset);

      Ui.drawTitle(g, "Country selection");

searchBox.paint(g);

    // pendingRepaints can exceed one if several notifications arrive before a paint; each paint
    // consumes only one.
    if(pendingRefresh) {
      pendingRefresh = false;

      if(pendingRepaints > 0) {
        searchBox.paint(g);
        // startTimer(0) runs only on refreshes that follow a counted notification, never on an
        // ordinary repaint.
        searchBox.startTimer(0); 
        --pendingRepaints;
      }
    } 

    // Clear is offered while there is search text, matching keyPressed, which then sends that key
    // to the search box instead of leaving.
    if (searchBox.selected && searchBox.getTextLength() > 0) {
      PinchMIDlet.layout.drawFooter(g, "", "", "Clear");
    } else {
      PinchMIDlet.layout.drawFooter(g, "", "Select", "Cancel");
    }

      // In symbol mode this footer is drawn after the one chosen above, on top of it.
      if (searchBox.symbolMode) {
        PinchMIDlet.layout.drawFooter(g, "", "Use", "Cancel");
      }
  }

  // KeyPressed event handler
protected void keyPressed(int keyCode) {
      // KeyRepeatTask also calls this from its timer thread, once at the start of a hold and then
      // every 125 ms.
      if (keyCode == -1) {
          // Moving up first scrolls back while the selected row's top lies above scrollOffset;
          // e.g. with a 20-pixel step, scrollOffset 60 and a top at 50, one press scrolls to 40
          // and the next moves the selection. At index 0 focus returns to the search box.
          if (!searchBox.symbolMode) {
              // Move selection up or scroll
                        if (itemTops.length > 0 && itemTops[selectedIndex] < scrollOffset) {
                              //Scroll
                              scrollOffset = scrollOffset - scrollStep;
                              repaint();
                              return;
                        }else{
                             if (selectedIndex > 0) {
                                 selectedIndex--;
                                 repaint();
                                 return;
                             } else {
                                  searchBox.setFocused(true);
                                  return;
                             }
                        }
          } else {
              if (searchBox.selected) {
                  searchBox.keyPressed(keyCode);
              }
          }
      } else if (keyCode == -2) {
          if (!searchBox.symbolMode) {
              // Move selection down or scroll
              boolean searchBoxHandled = false;
              // The first down press from the search box only hands focus to the list and keeps
              // the current selection.
              if (searchBox.selected) {
                  searchBox.setFocused(false);
                  repaint();
                  searchBoxHandled = true;
              }
              if (!searchBoxHandled && itemTops.length > 0) {
                int itemBottom = itemTops[selectedIndex] + itemHeights[selectedIndex];
                // The visible list height is the screen less three title heights; e.g. a 320-pixel
                // screen, 20-pixel title and no scroll give 260, so a row ending at 270 makes the
                // press scroll by 20 instead of moving.
                int visibleBottom = scrollOffset + (getHeight() - Ui.titleHeight * 3); 
                if (itemBottom >= visibleBottom) {
                    scrollOffset += scrollStep;
                    repaint();
                    return;
                } else if (selectedIndex < wrappedLines.length - 1) {
                    selectedIndex++;
                    repaint();
                    return;
                }
              }
          } else {
              if (searchBox.selected) {
                  searchBox.keyPressed(keyCode);
              }
          }
      } else if (keyCode == -6) {
          // The left softkey has no action here
      } else if (keyCode == -7 || keyCode == 8) {
          if (!searchBox.symbolMode) {
              // While the search box has focus and holds text, this key edits the search;
              // otherwise it returns to the sign-up screen and leaves its country unchanged.
              if (searchBox.getTextLength() != 0 && searchBox.selected) {
                  searchBox.keyPressed(keyCode);
                  return;
              }
              PinchMIDlet.showScreen(PinchMIDlet.signUpCanvas); 

              PinchMIDlet.signUpCanvas.requestRepaint();
          } else {
              if (searchBox.selected) {
                  // In symbol mode the same key only leaves symbol mode.
                  searchBox.symbolMode = false;
              }
          }
      } else if (keyCode == KEY_STAR) { 
          if (searchBox.selected) {
              searchBox.openSymbols();
          }
      } else if (keyCode == -5 || keyCode == 10) {
          if (!searchBox.symbolMode) {
              // A search that matches nothing leaves no country to take.
              if (this.codeEntries.isEmpty()) {
                  return;
              }
              // The entry's second element, prefixed with "+", becomes the country button label,
              // and focus moves to the mobile field.
              String[] selectedCountry = (String[]) this.codeEntries.elementAt(selectedIndex);
              PinchMIDlet.signUpCanvas.countryButton.label = "+" + selectedCountry[1];
              PinchMIDlet.signUpCanvas.countryButton.setSelected(false);
              PinchMIDlet.signUpCanvas.mobileField.setFocused(true);

              PinchMIDlet.showScreen(PinchMIDlet.signUpCanvas); 

// reset the search box and the list
  PinchMIDlet.countryList.searchBox = new T9TextBox(this, "Search", canvasWidth, Ui.titleHeight);
  PinchMIDlet.countryList.searchBox.setFocused(true);

// Together with the fresh focused search box placed on PinchMIDlet.countryList, this restores the
// full list so the next visit starts unfiltered.
items = this.allItems;
codeEntries = this.allCodeEntries;
rewrapItems();
repaint();
          } else {
              if (searchBox.selected) {
                  searchBox.keyPressed(keyCode);
              }
          }
      } else {
          // Any other key goes to the search box only while it has focus; the list itself ignores
          // it.
          if (searchBox.selected) {
              searchBox.keyPressed(keyCode);
          }
      }

}

  // Wraps the supplied text so each line fits within the target width.
  private static String[] wrapText(String text, Font font, int width) {
    String currentWord = "";
    int lastIndex = 0;
    int spaceIndex = text.indexOf(' ');
    Vector lines = new Vector();
    StringBuffer currentLine = new StringBuffer();
    String tempLine = "";

    // lastIndex is the space ending the previous word and becomes -1 after the last word, which
    // ends the loop; empty words from repeated spaces are skipped.
    while (lastIndex != -1) {
      if (lastIndex == 0) {
        currentWord = text.substring(lastIndex, spaceIndex != -1 ? spaceIndex : text.length());
        lastIndex = spaceIndex;
        spaceIndex = text.indexOf(' ', lastIndex + 1);
      } else {
        currentWord = text.substring(lastIndex + 1, spaceIndex != -1 ? spaceIndex : text.length());
        lastIndex = spaceIndex;
        spaceIndex = text.indexOf(' ', lastIndex + 1);
      }

      if (currentWord.length() != 0) {
        if (currentLine.length() > 0) {
          currentLine.append(' ');
        }
        
        currentLine.append(currentWord);
        // E.g. for "United Kingdom" in a narrow width, "United" fits and is kept in tempLine,
        // "United Kingdom" overflows so "United" is emitted and "Kingdom" starts the next line,
        // emitted after the loop. A word wider than width is never split and gets a line to
        // itself, and empty text gives a zero-length array and a zero-height row.
        if (font.stringWidth(currentLine.toString()) > width) {
          if (tempLine.length() > 0) {
            lines.addElement(tempLine);
          }

          currentLine.setLength(0);
          currentLine.append(currentWord);
        }

        tempLine = currentLine.toString();
      }
    }

    if (tempLine.length() > 0) {
      lines.addElement(tempLine);
    }

    String[] result = new String[lines.size()];
    lines.copyInto(result);

    return result;
  }

  // Starts a timer that repeats the held key every 125 ms; the select keys are not repeated.
  public void keyRepeated(int keyCode) {
    // Excluding the select keys keeps a held select from choosing a country over and over.
    if (keyCode == -5 || keyCode == 10) { return; } 
    // Later keyRepeated calls while a timer runs are ignored, so one held key drives a single
    // timer, which replays repeatKeyCode with no initial delay.
    if (repeatTimer == null && repeatTask == null) {
      repeatKeyCode = keyCode;

      // Create the timer and start scheduling the repeat task.
      repeatTimer = new Timer();
      repeatTask = new KeyRepeatTask(this);
      repeatTimer.schedule(repeatTask, 0L, 125L);
    }
  }

  // Stops key repeat and, while the search box is active, filters the list by the search text.
  public void keyReleased(int keyCode) {
    // Repeat ends first, so no replayed press follows the release.
    stopRepeat();
    if (searchBox.selected) {
      // The list is rebuilt, so the selection starts over at the top.
      selectedIndex = 0;
      scrollOffset = 0;

      Vector filteredItems = new Vector();
      Vector filteredCodeEntries = new Vector();

      // Filtering is a case-insensitive prefix match on PinchMIDlet.countryNames, taking
      // PinchMIDlet.countryCodes at the same index; e.g. "un" keeps "United States" but not
      // "Tunisia". It runs on every release while the search box has focus, so any such key resets
      // the selection to the top.
      String filter = searchBox.text.toString().toLowerCase();
      if (filter.length() > 0) {
        int itemCount = PinchMIDlet.countryNames.size();
        for (int itemIndex = 0; itemIndex < itemCount; itemIndex++) {
          String countryName = PinchMIDlet.countryNames.elementAt(itemIndex).toString().toLowerCase();
          String[] entry = null;
          if (countryName.startsWith(filter)) {
            entry = (String[]) PinchMIDlet.countryCodes.elementAt(itemIndex);
            filteredItems.addElement(PinchMIDlet.countryNames.elementAt(itemIndex).toString());
            filteredCodeEntries.addElement(entry);
          }
        }
        items = new String[filteredItems.size()];
        filteredItems.copyInto(items);

        codeEntries = filteredCodeEntries;

        rewrapItems();
        repaint();
      } else {
        // An empty search restores the full lists instead of filtering, so clearing the text shows
        // every country again.
        items = this.allItems;
        codeEntries = this.allCodeEntries;
        rewrapItems();
        repaint();
      }
    }
  }

  /**
   * Lets KeyRepeatTask read the private repeatKeyCode so it can replay that key.
   */
  static int getRepeatKeyCode(AccountList canvas) {
      return canvas.repeatKeyCode;
  }
}
