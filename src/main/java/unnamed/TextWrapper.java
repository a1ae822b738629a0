/*
 * Splits a string greedily into lines no wider than a pixel width and appends each to lines.
 * Without isEnd the unfitted tail is kept back, and charOffset advances only past the emitted
 * text.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;

public final class TextWrapper {
   public Vector lines = new Vector();
   int charOffset = 0;
   int lineEnd = -1;
   boolean hasRemainder = false;
   int lastLine = -1;
   int lineCount = 0;

   final void wrapText(String s, Font font, int width, boolean isEnd) {
      int lineStart = 0;
      int charCount = s.length();

      // Each step measures lineStart through i. If only 3 characters fit, i=3 overflows and
      // characters 0 to 2 are emitted.
      for(int i = 1; i < charCount; ++i) {
         int lineWidth = font.substringWidth(s, lineStart, i - lineStart + 1);
         if (lineWidth > width) {
            String line = s.substring(lineStart, i);
            this.addLine(line);
            lineStart = i;
         }
      }

      if (isEnd) {
         String rest = s.substring(lineStart, charCount);
         this.addLine(rest);
      }

      this.charOffset += lineStart;
      this.lineEnd = this.charOffset - 1;
   }

   final void addLine(String s) {
      this.lines.addElement(s);
      ++this.lineCount;
   }
}
