/*
 * Keeps a short editable text for a phone keypad, turning digit presses into letters by multi-tap,
 * and draws it with a blinking cursor bar and an optional symbol picker panel. keyPressed is the
 * entry point: digits go through advanceMultiTap and handleKey, which call insertChar or
 * replaceChar, while other key codes move the cursor, delete, switch case, add spaces or open and
 * confirm the picker. Each insertion and deletion ends in relayout, which refills lineLengths so
 * that offsetOfLine, updateScroll, drawText and updateCursorOffset agree on where each display
 * line starts. After a key, the owner chosen by ownerKind is asked to repaint, and the blink timer
 * is started while that owner's field 1 is selected.
 */
package unnamed;

import a.PinchMIDlet;

import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Multi-tap text field used by three kinds of owner. ownerKind names which field it calls:
 * loginOwner (1), signUpOwner (2) or countryListOwner (3). Every owner call checks both the kind and that
 * field.
 */
public final class T9TextBox extends Widget {

    LoginCanvas loginOwner = null;
    SignUpCanvas signUpOwner = null;
    AccountList countryListOwner = null;
    int ownerKind = 0;
    /**
     * timer and blinkTask are created together by startTimer and dropped together by stopTimers;
     * keyPressed reads a non-null timer with multiTapPending clear as the state in which a
     * repeated digit cycles the last character instead of adding one.
     */
    private Timer timer = null;
    private BlinkTask blinkTask = null;
    /**
     * Key 0 row on the "nokia" platform: space, digit 0 and a line break; handleKey sets wrapFlag
     * when index 2, the line break, is chosen.
     */
    private char[] spaceZeroChars = {' ', '0', '\n'};
    /**
     * Key 0 row on other platforms; with two entries the index wraps after 1, so key 0 never gives
     * a line break there and the space comes from the space key in keyPressed.
     */
    private char[] plusZeroChars = {'+', '0'};
    private CharSelector symbolPicker = null;

    /**
     * Row n lists the characters key n cycles through, ending with the digit itself;
     * advanceMultiTap steps multiTapIndex along a row and currentChar reads the entry.
     */
    private final char[][] multiTapChars;
    /**
     * Used instead of multiTapChars when inputMode is 2, so keys 1 to 9 give only their digit; row
     * 0 is still the platform's key-0 row.
     */
    private final char[][] numericChars;
    private char[] symbolChars;
    /**
     * Limit on charCount plus euroCount; lineCapacity takes its place as soon as wideCharCount is
     * above zero, and both are 30 here. maxCapacity also sizes lineLengths and bounds the walk in
     * cursorLineIndex.
     */
    private short maxCapacity;
    private short lineCapacity;
    /**
     * Index in text before which the next character goes, from 0 to charCount; the character being
     * cycled by multi-tap sits at cursorPos - 1.
     */
    int cursorPos;
    private int textY;
    /**
     * Index of the top display line drawn; updateScroll keeps cursorLine within visibleLines lines
     * of it.
     */
    private int firstLine;
    private int cursorLine;
    private int visibleLines;
    /**
     * Pixel offsets of the cursor bar from x + 4 and from textY, recomputed by updateCursorOffset
     * while drawText runs.
     */
    private int cursorOffsetX;
    private int cursorOffsetY;
    /**
     * Position in the current key's row; keyPressed resets it to 0 when a different digit is
     * pressed.
     */
    int multiTapIndex;
    /**
     * Count of display lines from the last relayout, which is also the index of the zero-length
     * entry closing lineLengths.
     */
    private int totalLines;
    private int scrollBase;
    private int scrollStep;
    boolean showCursor;
    /**
     * True when the next digit must add a new character rather than overwrite the one at cursorPos
     * - 1; handleKey clears it after use and the cursor keys set it.
     */
    boolean multiTapPending;
    /**
     * Set when the character before the cursor was made a line break by key 0 or by the space key
     * pressed twice; updateCursorOffset then measures only up to pos - 1.
     */
    boolean wrapFlag;
    /**
     * Set by deleteChar and cleared when relayout finishes; while it is true paint does not draw
     * the text.
     */
    private boolean needsRelayout;
    public boolean symbolMode;
    /**
     * Characters per display line as filled by relayout, a line that starts with a line break
     * counting that break; the entry after the last line is 0, which updateScroll and drawText
     * read as the end.
     */
    private byte[] lineLengths;
    /**
     * Count of char 8364 in text; each one adds an extra unit to the capacity sum, so such a
     * character uses two of the 30.
     */
    private short euroCount;
    /**
     * Count of characters above 255 other than 8364; any nonzero value switches the limit to
     * lineCapacity.
     */
    private short wideCharCount;
    public StringBuffer text;
    /**
     * Changed together with text by insertChar and deleteChar; capacity checks and cursor bounds
     * use it rather than the buffer length.
     */
    private int charCount;
    /**
     * Key code of the previous keyPressed call, stored at its end and compared with the next key
     * to tell a repeated press from a new one.
     */
    public int lastKey;
    /**
     * 0 gives lowercase letters, 1 and 3 uppercase, and 2 makes handleKey store the raw key code
     * character, the digit itself; the case key cycles 0, 1, 2 and back to 0.
     */
    public byte caseMode;
    /**
     * Offsets stored as decimal strings; adjustBreakOffsets shifts those at or after an edit by
     * one.
     */
    private Vector breakOffsets;
    private Font font;
    private int lineHeight;
    private String specialCommand;
    /**
     * 0 draws the text as typed, 1 draws one '*' per character, 2 limits keys to digits and blocks
     * the symbol picker; drawText draws no text for any other value.
     */
    private int inputMode;

    /**
     * Resets every field in declaration order, then binds the login owner with ownerKind 1 and x
     * fixed at 3; with totalLines still 0, recalcScrollStep sees a single scroll position.
     */
    public T9TextBox(LoginCanvas parent, String title, int width, int y, int inputMode) {
        this.symbolChars = new char[]{'.', '?', '!', '-', '@', '/', '_', '+', '&', '%', '*', '=', '$', '{', '}', '~', '^', '`', '#', '|'};
        this.maxCapacity = 30;
        this.lineCapacity = 30;
        this.cursorPos = 0;
        this.textY = 0;
        this.firstLine = 0;
        this.cursorLine = 0;
        this.visibleLines = 0;
        this.cursorOffsetX = 0;
        this.cursorOffsetY = 0;
        this.multiTapIndex = 0;
        this.totalLines = 0;
        this.scrollBase = 0;
        this.scrollStep = 0;
        this.showCursor = false;
        this.multiTapPending = false;
        this.wrapFlag = false;
        this.needsRelayout = false;
        this.symbolMode = false;
        this.lineLengths = new byte[this.maxCapacity];
        this.euroCount = 0;
        this.wideCharCount = 0;
        this.text = null;
        this.charCount = 0;
        this.lastKey = 0;
        this.caseMode = 0;
        this.breakOffsets = new Vector();
        // Row 0 is picked once from Ui.platform; rows 1 to 9 are the same on every platform.
        this.multiTapChars = new char[][]{
            Ui.platform.equals("nokia") ? this.spaceZeroChars : this.plusZeroChars,
            {'.', ',', '\'', '?', '!', '"', '1', '-', '(', ')', '@', '/', ':', '_'},
            {'a', 'b', 'c', '2'},
            {'d', 'e', 'f', '3'},
            {'g', 'h', 'i', '4'},
            {'j', 'k', 'l', '5'},
            {'m', 'n', 'o', '6'},
            {'p', 'q', 'r', 's', '7'},
            {'t', 'u', 'v', '8'},
            {'w', 'x', 'y', 'z', '9'}
        };
        this.numericChars = new char[][]{
            Ui.platform.equals("nokia") ? this.spaceZeroChars : this.plusZeroChars,
            {'1'},
            {'2'},
            {'3'},
            {'4'},
            {'5'},
            {'6'},
            {'7'},
            {'8'},
            {'9'}
        };
        // lineHeight sets the length of the cursor bar in paint, while updateCursorOffset steps
        // lines by the layout's plainHeight.
        this.font = PinchMIDlet.layout.plainFont;
        this.lineHeight = this.font.getHeight();
        this.specialCommand = "";
        this.inputMode = 0;
        this.loginOwner = parent;
        this.caption = title;
        this.width = width;
        // inputMode was reset to 0 above and the argument now replaces it.
        this.inputMode = inputMode;
        this.ownerKind = 1;
        this.x = 3;
        this.textY = y;
        this.visibleLines = 1;
        this.text = new StringBuffer();
        this.recalcScrollStep();
    }

    /**
     * Same setup as the login constructor, except that the caller chooses x and the owner is
     * signUpOwner with ownerKind 2.
     */
    public T9TextBox(SignUpCanvas parent, String title, int width, int x, int y, int inputMode) {
        this.symbolChars = new char[]{'.', '?', '!', '-', '@', '/', '_', '+', '&', '%', '*', '=', '$', '{', '}', '~', '^', '`', '#', '|'};
        this.maxCapacity = 30;
        this.lineCapacity = 30;
        this.cursorPos = 0;
        this.textY = 0;
        this.firstLine = 0;
        this.cursorLine = 0;
        this.visibleLines = 0;
        this.cursorOffsetX = 0;
        this.cursorOffsetY = 0;
        this.multiTapIndex = 0;
        this.totalLines = 0;
        this.scrollBase = 0;
        this.scrollStep = 0;
        this.showCursor = false;
        this.multiTapPending = false;
        this.wrapFlag = false;
        this.needsRelayout = false;
        this.symbolMode = false;
        this.lineLengths = new byte[this.maxCapacity];
        this.euroCount = 0;
        this.wideCharCount = 0;
        this.text = null;
        this.charCount = 0;
        this.lastKey = 0;
        this.caseMode = 0;
        this.breakOffsets = new Vector();
        this.multiTapChars = new char[][]{
            Ui.platform.equals("nokia") ? this.spaceZeroChars : this.plusZeroChars,
            {'.', ',', '\'', '?', '!', '"', '1', '-', '(', ')', '@', '/', ':', '_'},
            {'a', 'b', 'c', '2'},
            {'d', 'e', 'f', '3'},
            {'g', 'h', 'i', '4'},
            {'j', 'k', 'l', '5'},
            {'m', 'n', 'o', '6'},
            {'p', 'q', 'r', 's', '7'},
            {'t', 'u', 'v', '8'},
            {'w', 'x', 'y', 'z', '9'}
        };
        this.numericChars = new char[][]{
            Ui.platform.equals("nokia") ? this.spaceZeroChars : this.plusZeroChars,
            {'1'},
            {'2'},
            {'3'},
            {'4'},
            {'5'},
            {'6'},
            {'7'},
            {'8'},
            {'9'}
        };
        this.font = PinchMIDlet.layout.plainFont;
        this.lineHeight = this.font.getHeight();
        this.specialCommand = "";
        this.inputMode = 0;
        this.signUpOwner = parent;
        this.caption = title;
        this.width = width;
        this.inputMode = inputMode;
        this.ownerKind = 2;
        this.x = x;
        this.textY = y;
        this.visibleLines = 1;
        this.text = new StringBuffer();
        this.recalcScrollStep();
    }

    /**
     * Same setup with the list as owner and ownerKind 3; the input mode is forced to 0, so this
     * box shows plain text and allows the symbol picker, and x is 0.
     */
    public T9TextBox(AccountList parent, String title, int width, int y) {
        this.symbolChars = new char[]{'.', '?', '!', '-', '@', '/', '_', '+', '&', '%', '*', '=', '$', '{', '}', '~', '^', '`', '#', '|'};
        this.maxCapacity = 30;
        this.lineCapacity = 30;
        this.cursorPos = 0;
        this.textY = 0;
        this.firstLine = 0;
        this.cursorLine = 0;
        this.visibleLines = 0;
        this.cursorOffsetX = 0;
        this.cursorOffsetY = 0;
        this.multiTapIndex = 0;
        this.totalLines = 0;
        this.scrollBase = 0;
        this.scrollStep = 0;
        this.showCursor = false;
        this.multiTapPending = false;
        this.wrapFlag = false;
        this.needsRelayout = false;
        this.symbolMode = false;
        this.lineLengths = new byte[this.maxCapacity];
        this.euroCount = 0;
        this.wideCharCount = 0;
        this.text = null;
        this.charCount = 0;
        this.lastKey = 0;
        this.caseMode = 0;
        this.breakOffsets = new Vector();
        this.multiTapChars = new char[][]{
            Ui.platform.equals("nokia") ? this.spaceZeroChars : this.plusZeroChars,
            {'.', ',', '\'', '?', '!', '"', '1', '-', '(', ')', '@', '/', ':', '_'},
            {'a', 'b', 'c', '2'},
            {'d', 'e', 'f', '3'},
            {'g', 'h', 'i', '4'},
            {'j', 'k', 'l', '5'},
            {'m', 'n', 'o', '6'},
            {'p', 'q', 'r', 's', '7'},
            {'t', 'u', 'v', '8'},
            {'w', 'x', 'y', 'z', '9'}
        };
        this.numericChars = new char[][]{
            Ui.platform.equals("nokia") ? this.spaceZeroChars : this.plusZeroChars,
            {'1'},
            {'2'},
            {'3'},
            {'4'},
            {'5'},
            {'6'},
            {'7'},
            {'8'},
            {'9'}
        };
        this.font = PinchMIDlet.layout.plainFont;
        this.lineHeight = this.font.getHeight();
        this.specialCommand = "";
        this.inputMode = 0;
        this.countryListOwner = parent;
        this.caption = title;
        this.width = width;
        this.inputMode = 0;
        this.ownerKind = 3;
        this.x = 0;
        this.textY = y;
        this.visibleLines = 1;
        this.text = new StringBuffer();
        this.recalcScrollStep();
    }

    /**
     * Moves multiTapIndex to the next character in the key's row that still fits once it replaces
     * the character at cursorPos - 1, whose counts are taken out of the overflow test. Example:
     * key 2 at index 0 gives 'b' at 1, then 'c', then '2' at 3; another press finds index 3 at the
     * row's end and wraps to 0, 'a'. remaining is the index before the call, and landing on it
     * again resets to 0.
     */
    private void advanceMultiTap(int digit, int remaining) {
        int current = digit - Canvas.KEY_NUM0;
        short wideCounter = 0;
        short euroCounter = 0;
        // With empty text there is no previous character to subtract; otherwise the lookup reads
        // cursorPos - 1.
        if (this.text.length() > 0) {
            wideCounter = countWideChars(String.valueOf(this.text.charAt(this.cursorPos - 1)));
            euroCounter = countEuroSigns(String.valueOf(this.text.charAt(this.cursorPos - 1)));
        }
        // At the last entry the index wraps to 0 without a fit check; in numeric mode rows 1 to 9
        // have one entry, so the index stays at 0.
        if (this.multiTapIndex >= (this.inputMode != 2 ? this.multiTapChars[current].length - 1 : this.numericChars[current].length - 1)) {
            this.multiTapIndex = 0;
        } else {
            // skip letters that would no longer fit into the box
            boolean searching = true;
            while (searching) {
                String charStr = this.inputMode != 2 ? String.valueOf(this.multiTapChars[current][this.multiTapIndex + 1]) : String.valueOf(this.numericChars[current][this.multiTapIndex + 1]);
                // Case 1 or 3 is applied before measuring so the counts are taken of the character
                // that would be stored.
                if (this.caseMode == 1 || this.caseMode == 3) {
                    charStr = charStr.toUpperCase();
                }
                short newWide = countWideChars(charStr);
                short newEuro = countEuroSigns(charStr);
                // Example: 30 units in use with no wide or 8364 characters; swapping one letter
                // for another gives 30 + 0, not above 30, so it fits, while a candidate 8364 would
                // give 31 and be passed over.
                boolean overflow = this.charCount + this.euroCount + (newEuro - euroCounter) > (this.wideCharCount + (newWide - wideCounter) > 0 ? this.lineCapacity : this.maxCapacity);
                ++this.multiTapIndex;
                if (!overflow) {
                    searching = false;
                    continue;
                }
                // If every remaining candidate overflows, the index ends at 0 and the row starts
                // over.
                if (this.multiTapIndex >= (this.inputMode != 2 ? this.multiTapChars[current].length - 1 : this.numericChars[current].length - 1)) {
                    searching = false;
                    this.multiTapIndex = 0;
                }
            }
        }

        if (remaining == this.multiTapIndex) {
            this.multiTapIndex = 0;
        }
    }

    /**
     * Reads the entry for the digit at multiTapIndex from the table for the input mode and
     * uppercases it for any caseMode other than 0; handleKey only gets here when caseMode is not
     * 2.
     */
    private char currentChar(int digit) {
        char ch;
        if (this.caseMode == 0) {
            ch = this.inputMode != 2 ? this.multiTapChars[digit - Canvas.KEY_NUM0][this.multiTapIndex] : this.numericChars[digit - Canvas.KEY_NUM0][this.multiTapIndex];
        } else {
            char raw = this.inputMode != 2 ? this.multiTapChars[digit - Canvas.KEY_NUM0][this.multiTapIndex] : this.numericChars[digit - Canvas.KEY_NUM0][this.multiTapIndex];
            ch = Character.toUpperCase(raw);
        }
        return ch;
    }

    /**
     * Adds c at the cursor only when the new total stays within the limit; otherwise the key is
     * dropped with no change and no repaint. Example: 29 characters of which one is 8364 gives 29
     * + 1 + 1 = 31, above 30, so c is refused. adjustBreakOffsets runs before the insert so stored
     * offsets at or after the cursor move with the text, and relayout then rebuilds lineLengths
     * and asks the owner to repaint.
     */
    private void insertChar(char c) {
        short wide = countWideChars(String.valueOf(c));
        short euro = countEuroSigns(String.valueOf(c));
        if (this.charCount + 1 + this.euroCount + euro <= (this.wideCharCount + wide > 0 ? this.lineCapacity : this.maxCapacity)) {
            this.adjustBreakOffsets(this.cursorPos, true);
            this.text.insert(this.cursorPos, c);
            ++this.charCount;
            ++this.cursorPos;
            this.wideCharCount += wide;
            this.euroCount += euro;
            this.relayout();
        }
    }

    /**
     * Overwrites the character at cursorPos - 1 with c, moving its counts out of and then into
     * wideCharCount and euroCount. The length does not change, so lineLengths stays valid and no
     * relayout runs; the callers request the repaint. The limit is tested on the totals before the
     * swap.
     */
    private void replaceChar(char c) {
        if (this.charCount + this.euroCount <= (this.wideCharCount > 0 ? this.lineCapacity : this.maxCapacity)) {
            short wide = countWideChars(String.valueOf(this.text.charAt(this.cursorPos - 1)));
            short euro = countEuroSigns(String.valueOf(this.text.charAt(this.cursorPos - 1)));
            this.wideCharCount -= wide;
            this.euroCount -= euro;
            this.text.setCharAt(this.cursorPos - 1, c);
            wide = countWideChars(String.valueOf(c));
            euro = countEuroSigns(String.valueOf(c));
            this.wideCharCount += wide;
            this.euroCount += euro;
        }
    }

    /**
     * Stores the character for keyCode: a device reporting the LimitedKeyboard3x11 keyboard type
     * gets the raw character, caseMode 2 gets the raw key code character, and otherwise the key's
     * multi-tap row decides. A pending press or an empty field adds a new character; any other
     * press overwrites the character being cycled at cursorPos - 1.
     */
    private void handleKey(int keyCode) {
        String keyboard;
        if ((keyboard = System.getProperty("com.nokia.keyboard.type")) != null && keyboard.equals("LimitedKeyboard3x11")) {
            this.insertChar((char)keyCode);
        } else {
            // Digit entry: while the owner reports a held key the character before the cursor is
            // overwritten with the digit, otherwise the digit is added.
            if (this.caseMode == 2) {
                if (this.loginOwner != null && this.loginOwner.isRepeating() && this.ownerKind == 1 || this.signUpOwner != null && this.signUpOwner.isRepeating() && this.ownerKind == 2 || this.countryListOwner != null && this.countryListOwner.isRepeating() && this.ownerKind == 3) {
                    this.replaceChar((char)keyCode);
                } else {
                    this.insertChar((char)keyCode);
                }
            } else if (keyCode == Canvas.KEY_NUM0) {
                if (this.multiTapPending || this.charCount <= 0) {
                    if (this.inputMode != 2) {
                        this.insertChar(this.multiTapChars[0][this.multiTapIndex]);
                    } else {
                        this.insertChar(this.numericChars[0][this.multiTapIndex]);
                    }
                } else {
                    if (this.inputMode != 2) {
                        this.replaceChar(this.multiTapChars[0][this.multiTapIndex]);
                    } else {
                        this.replaceChar(this.numericChars[0][this.multiTapIndex]);
                    }

                    // Index 2 exists only in the three-entry key-0 row, where it is the line
                    // break, so wrapFlag follows whether the cycled character is now a line break.
                    if (this.multiTapIndex == 2) {
                        this.wrapFlag = true;
                    } else {
                        this.wrapFlag = false;
                    }

                    if (this.ownerKind == 1) {
                        this.loginOwner.requestRepaint();
                    } else if (this.ownerKind == 2) {
                        this.signUpOwner.requestRepaint();
                    } else if (this.ownerKind == 3) {
                        this.countryListOwner.requestRepaint();
                    }
                }
            } else if (keyCode == Canvas.KEY_NUM1) {
                if (this.multiTapPending || this.charCount <= 0) {
                    if (this.inputMode != 2) {
                        this.insertChar(this.multiTapChars[1][this.multiTapIndex]);
                    } else {
                        this.insertChar(this.numericChars[1][this.multiTapIndex]);
                    }
                } else {
                    if (this.inputMode != 2) {
                        this.replaceChar(this.multiTapChars[1][this.multiTapIndex]);
                    } else {
                        this.replaceChar(this.numericChars[1][this.multiTapIndex]);
                    }

                    if (this.ownerKind == 1) {
                        this.loginOwner.requestRepaint();
                    } else if (this.ownerKind == 2) {
                        this.signUpOwner.requestRepaint();
                    } else if (this.ownerKind == 3) {
                        this.countryListOwner.requestRepaint();
                    }
                }
            } else {
                int i = this.multiTapIndex;
                if (this.multiTapPending || this.charCount <= 0) {
                    // A case chosen just before survives only if the previous key was the case
                    // key, POUND on "nokia" and "motorola" and STAR elsewhere; any other previous
                    // key resets to lowercase, so the case holds for the letter started right
                    // after it and its cycling.
                    if (Ui.platform.equals("nokia") || Ui.platform.equals("motorola")) {
                        if (this.lastKey != Canvas.KEY_POUND) {
                            this.caseMode = 0;
                        }
                    } else if (this.lastKey != Canvas.KEY_STAR) {
                        this.caseMode = 0;
                    }

                    this.insertChar(this.currentChar(keyCode));
                } else {
                    this.replaceChar(this.currentChar(keyCode));
                    if (this.ownerKind == 1) {
                        this.loginOwner.requestRepaint();
                    } else if (this.ownerKind == 2) {
                        this.signUpOwner.requestRepaint();
                    } else if (this.ownerKind == 3) {
                        this.countryListOwner.requestRepaint();
                    }
                }
            }
        }

        // Clearing the flag makes the next press of the same digit overwrite the character just
        // added instead of adding another.
        if (this.multiTapPending) {
            this.multiTapPending = false;
        }

    }

    /**
     * Removes the character before the cursor, takes its counts out of wideCharCount and
     * euroCount, shortens the cursor's line entry, moves stored break offsets back and resets
     * caseMode to lowercase. needsRelayout keeps paint from drawing until relayout completes; if
     * relayout ends in an exception the flag stays set and the text is not drawn. At cursorPos 0
     * nothing changes.
     */
    private void deleteChar() {
        if (this.cursorPos > 0) {
            this.needsRelayout = true;
            this.wideCharCount -= countWideChars(String.valueOf(this.text.charAt(this.cursorPos - 1)));
            this.euroCount -= countEuroSigns(String.valueOf(this.text.charAt(this.cursorPos - 1)));
            --this.lineLengths[this.cursorLine];
            this.adjustBreakOffsets(this.cursorPos, false);
            --this.charCount;
            this.text.deleteCharAt(this.cursorPos - 1);
            --this.cursorPos;
            this.caseMode = 0;
            this.relayout();
        }

    }

    /**
     * Cancels the blink task and its timer only when both exist, then makes the cursor visible if
     * the owner has any field selected, so the bar stays steady while keys are pressed. Clearing
     * both references lets startTimer build a new pair, since it does nothing while either is set.
     */
    private void stopTimers() {
        if (this.timer != null && this.blinkTask != null) {
            this.blinkTask.cancel();
            this.timer.cancel();
            this.blinkTask = null;
            this.timer = null;
            if (this.loginOwner != null && this.loginOwner.selectedField != -1 && this.ownerKind == 1 || this.signUpOwner != null && this.signUpOwner.selectedField != -1 && this.ownerKind == 2 || this.countryListOwner != null && this.countryListOwner.selectedField != -1 && this.ownerKind == 3) {
                this.showCursor = true;
            }
        }

    }

    /**
     * Mode 0 starts blinking at once and mode 1 after one 500 ms period; any other mode creates
     * the pair without scheduling it, which still leaves timer non-null for keyPressed's cycling
     * test.
     */
    public final void startTimer(int mode) {
        if (this.timer == null && this.blinkTask == null) {
            this.timer = new Timer();
            this.blinkTask = new BlinkTask(this);
            if (mode == 0) {
                this.timer.schedule(this.blinkTask, 0L, 500L);
            } else if (mode == 1) {
                this.timer.schedule(this.blinkTask, 500L, 500L);
            }
        }

    }

    /**
     * Outside symbol mode it draws the text and, when the cursor is on and the box selected, a
     * vertical bar lineHeight tall at x + cursorOffsetX + 4. In symbol mode the same text and
     * cursor are drawn while the owner has pending repaints, and then the text is drawn again with
     * the picker panel over it, anchored above the footer.
     */
    public final void paint(Graphics g) {
        if (!this.symbolMode) {
            if (this.needsRelayout == false) {
                this.drawText(g);
            }

            if (this.showCursor && this.selected) {
                g.setColor(16777215);
                g.drawLine(this.x + this.cursorOffsetX + 4, this.cursorOffsetY + this.textY, this.x + this.cursorOffsetX + 4, this.cursorOffsetY + this.lineHeight + this.textY);
            }
        } else if (this.loginOwner != null && this.loginOwner.pendingRepaints > 0 && this.ownerKind == 1 || this.signUpOwner != null && this.signUpOwner.pendingRepaints > 0 && this.ownerKind == 2 || this.countryListOwner != null && this.countryListOwner.pendingRepaints > 0 && this.ownerKind == 3) {
            if (this.needsRelayout == false) {
                this.drawText(g);
            }

            if (this.showCursor && this.selected) {
                g.setColor(16777215);
                g.drawLine(this.x + this.cursorOffsetX + 4, this.cursorOffsetY + this.textY, this.x + this.cursorOffsetX + 4, this.cursorOffsetY + this.lineHeight + this.textY);
            }
        }

        if (this.symbolMode) {
            this.drawText(g);
            CharSelector picker = this.symbolPicker;
            g.setColor(6710886);
            // The panel spans the screen width and is gridHeight plus fontHeight tall, its bottom
            // at the top of the footer; the label sits in the top fontHeight band.
            g.fillRect(0, Ui.screenHeight - Ui.footerHeight - picker.gridHeight - picker.fontHeight, Ui.screenWidth, picker.gridHeight + picker.fontHeight);
            g.setColor(16777215);
            g.setFont(picker.font);
            g.drawLine(7, Ui.screenHeight - Ui.footerHeight - picker.gridHeight + picker.cellSize / 8, Ui.screenWidth - 14, Ui.screenHeight - Ui.footerHeight - picker.gridHeight + picker.cellSize / 8);
            g.drawString(picker.label, 10, Ui.screenHeight - Ui.footerHeight - picker.gridHeight - picker.fontHeight, Graphics.TOP | Graphics.LEFT);
            g.setColor(3355443);
            // Highlight cell: the column is cursor modulo columns and the row is cursor divided by
            // columns minus firstRow. Example: with 5 columns, cursor 7 and firstRow 0 give column
            // 2 and row 1, so the highlight's x is 5 + 2 * cellSize.
            int highlightX = 5 + picker.cursor % picker.columns * picker.cellSize;
            int highlightY = picker.gridTop + (picker.cursor / picker.columns - picker.firstRow) * picker.cellSize + picker.cellSize / 4;
            g.fillRoundRect(highlightX, highlightY, picker.cellSize, picker.cellSize, 5, 5);
            // drawnRow counts rows on screen from 0 while row indexes the whole grid, so a
            // scrolled grid still draws from the panel's top.
            int drawnRow = 0;
            int charsLength = 0;
            if (picker.chars != null) {
                charsLength = picker.chars.length;
            }

            g.setFont(picker.font);
            g.setColor(16777215);
            for (int row = picker.firstRow; row < picker.firstRow + picker.visibleRows; ++row) {
                for (int col = 0; col < picker.columns; ++col) {
                    // Cells past charCount stay empty in a partly filled last row.
                    if (row * picker.columns + col < picker.charCount) {
                        if (picker.chars != null) {
                            if (row * picker.columns + col < charsLength) {
                                char symbol = picker.chars[row * picker.columns + col];
                                // Each symbol is centred in the inner part of its cell by halving
                                // the space left after its width and the font height.
                                int charX = picker.charX
                                    + picker.cellSize * col
                                    + (picker.cellInnerSize - picker.font.charWidth(picker.chars[row * picker.columns + col]))
                                    / 2;
                                int charY = picker.charY
                                    + picker.cellSize * drawnRow
                                    + (picker.cellInnerSize - picker.fontHeight)
                                    / 2;

                                g.drawChar(symbol, charX, charY, Graphics.TOP | Graphics.LEFT);
                            } else {
                                g.drawImage(null, picker.charX + picker.cellSize * col, picker.charY + picker.cellSize * drawnRow, Graphics.TOP | Graphics.LEFT);
                            }
                        } else {
                            int cellX = 5 + picker.cellSize * col;
                            int imageX = cellX + (picker.cellSize - ((Image) null).getWidth()) / 2;
                            int imageY = Ui.screenHeight - Ui.footerHeight - picker.gridHeight + picker.cellSize / 4 + picker.cellSize * drawnRow;
                            imageY += (picker.cellSize - ((Image) null).getHeight()) / 2;
                            g.drawImage(null, imageX, imageY, Graphics.TOP | Graphics.LEFT);
                        }
                    }
                }

                ++drawnRow;
            }
        }

    }

    /**
     * In symbol mode every key except -5 goes straight to the picker. Codes 48 to 57, KEY_NUM0 to
     * KEY_NUM9, take one of two digit paths; -1 to -4 stop the blink and set multiTapPending, with
     * -3 and -4 also moving the cursor; -7, -11 and -8 with text delete; the rest confirm, leave,
     * type, open symbols, switch case or add a space. Every call ends by storing lastKey and
     * starting the blink while the owner's field 1 is selected.
     */
    public final void keyPressed(int keyCode) {
        if (this.symbolMode && (!this.symbolMode || keyCode != -5)) {
            this.symbolPicker.handleKey(keyCode);
            return;
        }

        String keyboard;
        // Cycling path: a timer exists and nothing is pending, so a repeated digit overwrites the
        // character at cursorPos - 1 with the next one in its row.
        if (keyCode > 47 && keyCode < 58 && !this.multiTapPending && this.timer != null && !this.symbolMode) {
            if (this.loginOwner != null && this.loginOwner.isRepeating() && this.ownerKind == 1
                    || this.signUpOwner != null && this.signUpOwner.isRepeating() && this.ownerKind == 2
                    || this.countryListOwner != null && this.countryListOwner.isRepeating() && this.ownerKind == 3) {
                // a held key puts the digit itself in place of the letter
                byte savedCaseMode = this.caseMode;
                this.caseMode = 2;
                this.handleKey(this.lastKey);
                this.caseMode = savedCaseMode;
                if (this.ownerKind == 1) {
                    this.loginOwner.stopRepeat();
                    this.loginOwner.requestRepaint();
                } else if (this.ownerKind == 2) {
                    this.signUpOwner.cancelRepeat();
                    this.signUpOwner.requestRepaint();
                } else if (this.ownerKind == 3) {
                    this.countryListOwner.stopRepeat();
                    this.countryListOwner.requestRepaint();
                }
            } else {
                // advanceMultiTap runs even for a different key; the reset below then sends the
                // new key to index 0 and makes handleKey add rather than overwrite. Example: after
                // 2 then 3, the index returns to 0 and 'd' is added after 'a'.
                this.advanceMultiTap(keyCode, this.multiTapIndex);
                if (keyCode != this.lastKey) {
                    this.multiTapIndex = 0;
                    this.multiTapPending = true;
                    this.wrapFlag = false;
                }

                this.stopTimers();
                this.handleKey(keyCode);
            }
        } else if (keyCode > 47 && keyCode < 58 && !this.symbolMode) {
            if (this.loginOwner != null && this.loginOwner.isRepeating() && this.ownerKind == 1
                    || this.signUpOwner != null && this.signUpOwner.isRepeating() && this.ownerKind == 2
                    || this.countryListOwner != null && this.countryListOwner.isRepeating() && this.ownerKind == 3) {
                // A held digit overwrites the character before the cursor with the digit itself
                // through handleKey in caseMode 2, after which the owner's repeat is ended and a
                // repaint requested.
                if (this.multiTapPending
                    && this.charCount + this.euroCount
                        != (this.wideCharCount > 0
                            ? this.lineCapacity
                            : this.maxCapacity)) {
                    byte savedCaseMode = this.caseMode;
                    this.caseMode = 2;
                    this.handleKey(this.lastKey);
                    this.caseMode = savedCaseMode;
                    if (this.ownerKind == 1) {
                        this.loginOwner.stopRepeat();
                        this.loginOwner.requestRepaint();
                    } else if (this.ownerKind == 2) {
                        this.signUpOwner.cancelRepeat();
                        this.signUpOwner.requestRepaint();
                    } else if (this.ownerKind == 3) {
                        this.countryListOwner.stopRepeat();
                        this.countryListOwner.requestRepaint();
                    }
                }
            } else {
                if (this.wrapFlag) {
                    this.wrapFlag = false;
                }

                if (this.multiTapPending
                    && this.charCount + this.euroCount
                        != (this.wideCharCount > 0
                            ? this.lineCapacity
                            : this.maxCapacity)) {
                    this.stopTimers();
                    this.handleKey(keyCode);
                }
            }
        } else if (keyCode > -5 && keyCode < 0) {
            if (!this.symbolMode) {
                this.stopTimers();
                this.multiTapPending = true;
                if (keyCode == -3) {
                    if (this.cursorPos > 0) {
                        --this.cursorPos;
                        this.updateScroll();
                        if (this.ownerKind == 1) {
                            this.loginOwner.requestRepaint();
                        } else if (this.ownerKind == 2) {
                            this.signUpOwner.requestRepaint();
                        } else if (this.ownerKind == 3) {
                            this.countryListOwner.requestRepaint();
                        }
                    } else {
                        this.cursorPos = this.charCount;
                        this.cursorLine = 0;
                        this.updateScroll();
                    }
                } else if (keyCode == -4) {
                    this.advanceCursor();
                }
            } else {
                this.stopTimers();
                this.multiTapPending = false;
                this.symbolPicker.handleKey(keyCode);
                if (this.ownerKind == 1) {
                    this.loginOwner.requestRepaint();
                } else if (this.ownerKind == 2) {
                    this.signUpOwner.requestRepaint();
                } else if (this.ownerKind == 3) {
                    this.countryListOwner.requestRepaint();
                }
            }
        } else if (keyCode != -7 && (keyCode != -8 || this.text.length() <= 0) && keyCode != -11) {
            if (keyCode != Canvas.KEY_POUND && keyCode != Canvas.KEY_STAR) {
                // -5 confirms a picked symbol in the else below; the other keys here leave the
                // field, stop the blink, type characters or open symbols.
                if (keyCode != -5 && (keyCode != 10 || !this.symbolMode)) {
                    // -6 leaves the field: the blink stops, the cursor hides and the owner moves
                    // to field 3.
                    if (keyCode == -6) {
                        if (!this.symbolMode) {
                            this.stopTimers();
                            this.showCursor = false;
                            if (this.ownerKind == 1) {
                                this.loginOwner.setSelectedField(3);
                            } else if (this.ownerKind == 2) {
                                this.signUpOwner.setSelectedField(3);
                            } else if (this.ownerKind == 3) {
                                this.countryListOwner.setSelectedField(3);
                            }
                        }
                    } else if (keyCode == -10) {
                        if (!this.symbolMode) {
                            this.stopTimers();
                        }
                    } else if (!this.symbolMode) {
                        // -50 and -36 open the picker; any other code above 0 is a character from
                        // a full keyboard, 8 deleting and the rest going straight to insertChar,
                        // uppercased only in caseMode 3, after which caseMode returns to 0.
                        if (keyCode != -50 && keyCode != -36) {
                            if (keyCode == 8) {
                                this.deleteChar();
                            } else if (keyCode > 0) {
                                if (this.caseMode == 3) {
                                    this.insertChar(Character.toUpperCase((char)keyCode));
                                } else {
                                    this.insertChar((char)keyCode);
                                }
                                this.caseMode = 0;
                            }
                        } else {
                            // The owner moves to field 1 first, so the box stays focused
                            // while the picker is open.
                            if ((this.specialCommand.equals("CHR") || keyCode == -50 || keyCode == -36) && !this.symbolMode) {
                                if (this.loginOwner != null && this.loginOwner.selectedField != 1 && this.ownerKind == 1) {
                                    this.loginOwner.setSelectedField(1);
                                } else if (this.signUpOwner != null && this.signUpOwner.selectedField != 1 && this.ownerKind == 2) {
                                    this.signUpOwner.setSelectedField(1);
                                } else if (this.countryListOwner != null && this.countryListOwner.selectedField != 1 && this.ownerKind == 3) {
                                    this.countryListOwner.setSelectedField(1);
                                }

                                this.openSymbols();
                            }

                            if (this.ownerKind == 1) {
                                this.loginOwner.requestRepaint();
                            } else if (this.ownerKind == 2) {
                                this.signUpOwner.requestRepaint();
                            } else if (this.ownerKind == 3) {
                                this.countryListOwner.requestRepaint();
                            }
                        }
                    }
                } else {
                    this.stopTimers();
                    if (this.symbolMode) {
                        // take the symbol under the picker's cursor
                        char picked;
                        if (this.symbolPicker.cursor < this.symbolPicker.chars.length) {
                            picked = this.symbolPicker.chars[this.symbolPicker.cursor];
                        } else {
                            picked = ((String) null).charAt(0);
                        }

                        this.insertChar(picked);
                        this.symbolMode = false;
                        if (this.ownerKind == 1) {
                            this.loginOwner.pendingRepaints++;
                        } else if (this.ownerKind == 2) {
                            this.signUpOwner.pendingRepaints++;
                        } else if (this.ownerKind == 3) {
                            this.countryListOwner.pendingRepaints++;
                        }
                    }
                }
            } else if (Ui.platform.equals("nokia")) {
                if (keyCode == Canvas.KEY_POUND) {
                    if ((keyboard = System.getProperty("com.nokia.keyboard.type"))
                        != null && keyboard.equals(
                            "LimitedKeyboard3x11")) {
                        this.insertChar((char)keyCode);
                    } else if (!this.symbolMode) {
                        this.stopTimers();
                        if (this.caseMode < 2) {
                            ++this.caseMode;
                        } else {
                            this.caseMode = 0;
                        }
                    }
                } else if ((keyboard = System.getProperty("com.nokia.keyboard.type"))
                        != null && keyboard.equals("LimitedKeyboard3x11")) {
                    this.insertChar((char)keyCode);
                } else {
                    this.stopTimers();
                    this.openSymbols();
                }
            } else if (Ui.platform.equals("motorola") && keyCode == Canvas.KEY_POUND
                    || !Ui.platform.equals("motorola") && keyCode == Canvas.KEY_STAR) {
                // case switch key
                if (!this.symbolMode) {
                    this.stopTimers();
                    if (this.caseMode < 2) {
                        ++this.caseMode;
                    } else {
                        this.caseMode = 0;
                    }
                }
            } else if (Ui.platform.equals("motorola") && keyCode == Canvas.KEY_STAR
                    || !Ui.platform.equals("motorola") && keyCode == Canvas.KEY_POUND) {
                // space key; pressed again quickly it turns the space into a line break and back
                if ((this.loginOwner != null
                    && !this.loginOwner.isRepeating()
                    && this.ownerKind == 1
                        || this.signUpOwner != null
                        && !this.signUpOwner.isRepeating()
                        && this.ownerKind == 2
                        || this.countryListOwner != null
                        && !this.countryListOwner.isRepeating()
                        && this.ownerKind == 3)
                    && !this.symbolMode) {
                    // The toggle applies only straight after this same key, with a timer set and
                    // nothing pending; otherwise a new space is added at the cursor.
                    if (!this.multiTapPending && this.timer != null && this.cursorPos > 0
                        && (Ui.platform.equals("motorola") && this.lastKey == Canvas.KEY_STAR
                            || !Ui.platform.equals("motorola") && this.lastKey == Canvas.KEY_POUND)) {
                        this.stopTimers();
                        // cursorPos - 1 is the space or line break the presses before made; a
                        // first press dropped because the field is full left a letter there, which
                        // stays. The text length does not change, so no relayout is needed.
                        if (this.text.charAt(this.cursorPos - 1) == ' ') {
                            this.text.setCharAt(this.cursorPos - 1, '\n');
                            this.wrapFlag = true;
                        } else if (this.text.charAt(this.cursorPos - 1) == '\n') {
                            this.text.setCharAt(this.cursorPos - 1, ' ');
                            this.wrapFlag = false;
                        }

                        if (this.multiTapPending) {
                            this.multiTapPending = false;
                        }
                    } else {
                        this.stopTimers();
                        this.insertChar(' ');
                        if (this.multiTapPending) {
                            this.multiTapPending = false;
                        }
                    }

                    if (this.ownerKind == 1) {
                        this.loginOwner.requestRepaint();
                    } else if (this.ownerKind == 2) {
                        this.signUpOwner.requestRepaint();
                    } else if (this.ownerKind == 3) {
                        this.countryListOwner.requestRepaint();
                    }
                }
            }
        } else {
            this.stopTimers();
            this.deleteChar();
        }

        // lastKey is stored after all handling so the next call compares against this key;
        // startTimer(1) only acts when no timer exists, so the blink restarts one period after a
        // key that stopped it.
        this.lastKey = keyCode;
        if (this.loginOwner != null && this.loginOwner.selectedField == 1
            && this.ownerKind == 1
                || this.signUpOwner != null && this.signUpOwner.selectedField == 1 && this.ownerKind == 2
                || this.countryListOwner != null && this.countryListOwner.selectedField == 1
                && this.ownerKind == 3) {
            this.startTimer(1);
            this.showCursor = true;
        }
    }

    /**
     * Moves the cursor one place forward, wrapping from the end of the text back to 0, then
     * rescrolls and repaints.
     */
    private void advanceCursor() {
        if (this.cursorPos < this.charCount) {
            ++this.cursorPos;
        } else {
            this.cursorPos = 0;
        }

        this.updateScroll();
        if (this.ownerKind == 1) {
            this.loginOwner.requestRepaint();
        } else if (this.ownerKind == 2) {
            this.signUpOwner.requestRepaint();
        } else if (this.ownerKind == 3) {
            this.countryListOwner.requestRepaint();
        }

    }

    /**
     * Rebuilds lineLengths from the line before the cursor's line to the end of the text, wrapping
     * at Ui.screenWidth. The text is cut into pieces ending after a space or at a line break; a
     * piece that does not fit on a line that already has text starts the next line, and a piece
     * wider than the screen is split character by character. Any exception ends the method
     * silently, leaving lineLengths, the scroll state and needsRelayout as they were at that
     * point.
     */
    final void relayout() {
        try {
            int lineChars = 0;
            int end = this.charCount;
            int lineWidth = 0;
            boolean brokeAtNewline = false;
            String s = this.text.toString();
            // Lines before this one keep their stored lengths, and offsetOfLine turns the chosen
            // line into the text offset where the rebuild starts.
            int line = this.cursorLine > 0 ? this.cursorLine - 1 : this.cursorLine;
            if (this.charCount > 0) {
                for (; this.text.charAt(this.offsetOfLine(line)) == '\n' && line > 0; --line) {
                }
            }

            int start = this.offsetOfLine(line);
            while (start < end) {
                int wordEnd;
                // a space inside "(in love)" does not end the word
                for (wordEnd = s.indexOf(32, start); wordEnd + 6 <= this.charCount && wordEnd >= 3
                        && s.substring(wordEnd - 3, wordEnd + 6).equals("(in love)"); wordEnd = s.indexOf(32,
                        wordEnd + 6)) {
                }

                // A line break before the next space, or with no space left, ends the piece at the
                // break and sets brokeAtNewline; with neither the piece runs to the end; otherwise
                // the piece takes in the space.
                int newlineAt = s.indexOf(10, start);
                if (wordEnd == -1 && newlineAt == -1) {
                    wordEnd = end;
                } else if (wordEnd != -1 && newlineAt != -1 && newlineAt < wordEnd || wordEnd == -1 && newlineAt != -1) {
                    wordEnd = newlineAt;
                    brokeAtNewline = true;
                } else {
                    ++wordEnd;
                }

                StringBuffer word = new StringBuffer();
                for (int k = start; k < wordEnd; ++k) {
                    if (this.text.charAt(k) != '\n') {
                        word.append(this.text.charAt(k));
                    }
                }

                int wordWidth = this.font.stringWidth(word.toString()) + lineWidth;
                // wordWidth is the piece added to the current line; if that overflows a line that
                // already has text, the line is closed and the piece starts the next one.
                if (wordWidth > Ui.screenWidth && lineWidth != 0) {
                    line = this.setLineLength(line, (byte)lineChars);
                    lineWidth = 0;
                    lineChars = 0;
                }

                for (int k = start; k < wordEnd; ++k) {
                    char ch = this.text.charAt(k);
                    int charWidth = this.font.charWidth(ch);
                    // A piece still too wide is cut mid-word: the line closes before this
                    // character, which becomes the first of the next line, hence lineChars = 1.
                    if (lineWidth + charWidth > Ui.screenWidth) {
                        line = this.setLineLength(line, (byte)lineChars);
                        lineWidth = 0;
                        lineChars = 1;
                    } else {
                        ++lineChars;
                    }

                    lineWidth += charWidth;
                }

                start = wordEnd;
                // At a break the line closes and the next one starts at 1 for the break character
                // itself, which drawText and updateCursorOffset expect at a line's start. Example:
                // "ab\ncd" gives lengths 2 and 3, totalLines 2 and a 0 at index 2.
                if (brokeAtNewline) {
                    line = this.setLineLength(line, (byte)lineChars);
                    lineWidth = 0;
                    lineChars = 1;
                    ++start;
                    brokeAtNewline = false;
                }
            }

            if (lineChars > 0) {
                line = this.setLineLength(line, (byte)lineChars);
            }

            // The 0 written after the last line marks the end for updateScroll and drawText.
            this.totalLines = line;
            this.setLineLength(line, (byte)0);
            this.updateScroll();
            this.recalcScrollStep();
            if (this.needsRelayout) {
                this.needsRelayout = false;
            }

            if (this.ownerKind == 1) {
                this.loginOwner.requestRepaint();
            } else if (this.ownerKind == 2) {
                this.signUpOwner.requestRepaint();
            } else if (this.ownerKind == 3) {
                this.countryListOwner.requestRepaint();
            }
        } catch (Exception e) {
        }

    }

    private int offsetOfLine(int lineIdx) {
        int sum = 0;

        for(int i = 0; i < lineIdx; ++i) {
            sum += this.lineLengths[i];
        }

        return sum;
    }

    /**
     * Returns the next line index so callers advance line by assigning the result.
     */
    private int setLineLength(int index, byte length) {
        this.lineLengths[index] = length;
        return index + 1;
    }

    /**
     * Refreshes cursorLine from cursorPos, then moves firstLine the least needed to keep the
     * cursor's line within visibleLines of the top; a cursor at 0 shows the top. Example:
     * visibleLines 1, firstLine 1 and cursorLine 3 give 3 - 1 + 1 = 3. The last loop pulls the
     * window back one line for each zero-length line inside it, so it does not sit below the end
     * of the text.
     */
    private void updateScroll() {
        int visible = this.visibleLines;
        this.cursorLine = this.cursorLineIndex();
        if (this.cursorPos == 0) {
            this.firstLine = 0;
        } else if (this.firstLine > this.cursorLine) {
            this.firstLine = this.cursorLine;
        } else if (this.cursorLine - this.firstLine >= visible) {
            if (this.cursorLine - this.firstLine == visible) {
                ++this.firstLine;
            } else {
                this.firstLine = this.cursorLine - visible + 1;
            }
        }

        int top = this.firstLine;
        for (int line = top; line < top + visible; ++line) {
            if (this.lineLengths[line] == 0 && this.firstLine > 0) {
                --this.firstLine;
            }
        }

    }

    private int cursorLineIndex() {
        int line = 0;
        int offset = 0;

        for (int i = 0; i < this.maxCapacity && this.cursorPos > offset; ++i) {
            offset += this.lineLengths[i];
            line = i;
        }

        return line;
    }

    private static short countWideChars(String chars) {
        short wideCount = 0;

        for(int i = 0; i < chars.length(); ++i) {
            char ch;
            if ((ch = chars.charAt(i)) > 255 && ch != 8364) {
                ++wideCount;
            }
        }

        return wideCount;
    }

    /**
     * Counts 8364 characters by searching again from just after each hit; an empty string gives 0.
     */
    private static short countEuroSigns(String chars) {
        short euroSymbolCount = 0;

        for(int from = 0; chars.indexOf(8364, from) >= 0; ++euroSymbolCount) {
            from = chars.indexOf(8364, from) + 1;
        }

        return euroSymbolCount;
    }

    /**
     * Divides scrollBase by the number of scroll positions, 1 when all lines fit, and raises the
     * result to at least scrollBase / 15. In integer division -5 / 15 is 0, so for example 1
     * position gives -5, which is raised to 0, and 6 positions give 0 directly.
     */
    private void recalcScrollStep() {
        this.scrollBase = -5;
        int steps = this.totalLines < this.visibleLines ? 1 : this.totalLines - this.visibleLines + 1;
        this.scrollStep = this.scrollBase / steps;
        if (this.scrollStep < this.scrollBase / 15) {
            this.scrollStep = this.scrollBase / 15;
        }

    }

    /**
     * Shifts each stored offset at or after offset by one, up when adjust is true for an insert
     * and down for a delete; entries are parsed from and written back as decimal strings.
     */
    private void adjustBreakOffsets(int offset, boolean adjust) {
        int size = this.breakOffsets.size();
        int i;
        int breakOffset;
        if (adjust) {
            for(i = 0; i < size; ++i) {
                breakOffset = Integer.parseInt(String.valueOf(this.breakOffsets.elementAt(i)));
                if (offset <= breakOffset) {
                    this.breakOffsets.setElementAt(new StringBuffer()
                        .append(breakOffset + 1)
                        .append("")
                        .toString(), i);
                }
            }
        } else {
            for(i = 0; i < size; ++i) {
                breakOffset = Integer.parseInt(String.valueOf(this.breakOffsets.elementAt(i)));
                if (offset <= breakOffset) {
                    this.breakOffsets.setElementAt(new StringBuffer()
                        .append(breakOffset - 1)
                        .append("")
                        .toString(), i);
                }
            }
        }

    }

    /**
     * Fills the field background, then draws each visible line at textY starting from the offset
     * of firstLine. Inside a line every line break splits the drawing: each piece is placed after
     * the width of the pieces before it and the break itself is not drawn. inputMode 1 draws the
     * same ranges from the starred copy, and empty text draws the caption instead.
     */
    private void drawText(Graphics g) {
        g.setColor(3355443);
        g.fillRect(this.x, this.textY, this.width, Ui.titleHeight);
        g.setFont(this.font);
        int visible = this.visibleLines;
        int offset = this.offsetOfLine(this.firstLine);
        String s = this.text.toString();
        String masked = this.maskedText();
        if (s.length() > 0) {
            for(int line = this.firstLine; line < this.firstLine + visible; ++line) {
                if (this.lineLengths[line] > 0) {
                    g.setColor(16777215);
                    int from = 0;
                    int drawX = 0;
                    int newlineAt;

                    for(; (newlineAt = s.substring(offset, offset + this.lineLengths[line]).indexOf(10, from)) >= 0; from = newlineAt + 1) {
                        if (this.inputMode != 0 && this.inputMode != 2) {
                            if (this.inputMode == 1) {
                                g.drawString(masked.substring(
                                        offset + from,
                                        offset + newlineAt),
                                    this.x
                                        + 4
                                        + drawX,
                                    this.textY,
                                    Graphics.TOP | Graphics.LEFT);
                                drawX += this.font.stringWidth(
                                    masked.substring(
                                        offset + from,
                                        offset + newlineAt));
                            }
                        } else {
                            g.drawString(s.substring(
                                    offset + from,
                                    offset + newlineAt),
                                this.x
                                    + 4
                                    + drawX,
                                this.textY,
                                Graphics.TOP | Graphics.LEFT);
                            drawX += this.font.stringWidth(
                                s.substring(
                                    offset + from,
                                    offset + newlineAt));
                        }
                    }

                    if (this.inputMode != 0 && this.inputMode != 2) {
                        if (this.inputMode == 1) {
                            g.drawString(masked.substring(
                                    offset + from,
                                    offset + this.lineLengths[line]),
                                this.x
                                    + 4
                                    + drawX,
                                this.textY,
                                Graphics.TOP | Graphics.LEFT);
                        }
                    } else {
                        g.drawString(s.substring(
                                offset + from,
                                offset + this.lineLengths[line]),
                            this.x
                                + 4
                                + drawX,
                            this.textY,
                            Graphics.TOP | Graphics.LEFT);
                    }
                }

                offset += this.lineLengths[line];
                // The cursor offset is refreshed for each visible line, so it is current when
                // paint draws the bar after drawText.
                this.updateCursorOffset();
            }

        } else {
            g.setColor(8684676);
            g.drawString(this.caption, this.x + 4, this.textY, Graphics.TOP | Graphics.LEFT);
            this.updateCursorOffset();
        }
    }

    /**
     * One '*' per character, so its substrings line up with the offsets of text.
     */
    private String maskedText() {
        String masked = "";

        for(int i = 0; i < this.text.length(); ++i) {
            masked = new StringBuffer().append(masked).append("*").toString();
        }

        return masked;
    }

    public final int getTextLength() {
        return this.text.toString().length();
    }

    /**
     * Measures the width from the start of the cursor's line to the cursor, leaving out a leading
     * line break, and sets the vertical offset from how far that line is below firstLine. It does
     * nothing unless cursorLine still matches cursorLineIndex. With wrapFlag set, the character
     * just before the cursor, the break just made, is left out as well.
     */
    private void updateCursorOffset() {
        int pos = this.cursorPos;
        String s = this.text.toString();
        String masked = this.maskedText();
        int start = this.offsetOfLine(this.cursorLine);
        if (this.cursorLineIndex() == this.cursorLine) {
            this.cursorOffsetX = 0;
            this.cursorOffsetY = 0;
            if (!this.wrapFlag && s.length() > 0 && s.charAt(start) == '\n') {
                if (pos > 0) {
                    if (this.inputMode != 0 && this.inputMode != 2) {
                        if (this.inputMode == 1) {
                            this.cursorOffsetX = this.font.stringWidth(masked.substring(start + 1, pos));
                        }
                    } else {
                        this.cursorOffsetX = this.font.stringWidth(s.substring(start + 1, pos));
                    }
                }
            } else if (this.wrapFlag && s.length() > 0) {
                if (this.cursorPos == 1) {
                    this.cursorOffsetX = this.font.stringWidth(s.substring(start, pos - 1));
                } else if (s.charAt(start) == '\n') {
                    this.cursorOffsetX = this.font.stringWidth(s.substring(start + 1, pos - 1));
                } else {
                    this.cursorOffsetX = this.font.stringWidth(s.substring(start, pos - 1));
                }
            } else if (this.inputMode != 0 && this.inputMode != 2) {
                if (this.inputMode == 1) {
                    this.cursorOffsetX = this.font.stringWidth(masked.substring(start, pos));
                }
            } else {
                this.cursorOffsetX = this.font.stringWidth(s.substring(start, pos));
            }

            // Steps by the layout's plainHeight per line, while paint uses the font's height for
            // the bar's length.
            this.cursorOffsetY = (this.cursorLine - this.firstLine) * PinchMIDlet.layout.plainHeight;
        }
    }

    public final void setFocused(boolean focused) {
        this.selected = focused;
    }

    /**
     * Enters symbol mode unless it is already on or inputMode is 2. The picker is built once from
     * symbolChars and afterwards reused with its cursor back at 0; paint and keyPressed use it
     * while symbolMode is set.
     */
    public final void openSymbols() {
        if (!this.symbolMode && this.inputMode != 2) {
            if (this.symbolPicker == null) {
                this.symbolPicker = new CharSelector(this.symbolChars, "Symbols");
            } else {
                this.symbolPicker.cursor = 0;
            }

            this.symbolMode = true;
        }
    }
}
