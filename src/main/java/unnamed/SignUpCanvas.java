/*
 * A sign-up form with a country-code button, mobile, email and password text boxes and a register
 * button, drawn over a tiled background. Key presses either move focus along that chain or go to
 * the focused text box. Submitting validates the input, calls the menu screen's createAccount and
 * switches to the splash screen. A held key is replayed by a Timer running RepeatTask2 until the
 * key is released or the canvas is hidden. Server replies arrive through onResult, which signs in
 * or rebuilds the form and raises an error panel. Show, hide and focus events bump a counter that
 * makes paint redraw the text boxes and restart their timers.
 */
package unnamed;

import a.PinchMIDlet;

import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SignUpCanvas extends Canvas implements ResponseCallback {
   public T9TextBox mobileField;
   private T9TextBox emailField;
   private T9TextBox passwordField;
   public RoundButton countryButton;
   private RoundButton registerButton;
   private TextPanel errorDialog;
   private int width = 0;
   /**
    * Static, so the flag is shared by the class rather than held per canvas. It is raised after a
    * failed submit or request, cleared by key -7 or 8, and paint draws errorDialog only while it
    * is set.
    */
   private static boolean alertShown = false;
   private Image tile;
   private Image background;
   /**
    * Key code replayed by RepeatTask2; it is written only when a new repeat starts.
    */
   private int repeatKey = 0;
   /**
    * Timer and repeatTask are both non-null exactly while a repeat runs; cancelRepeat clears them
    * together.
    */
   private Timer timer = null;
   private RepeatTask2 repeatTask = null;
   private boolean repaintPending = false;
   public int pendingRepaints = 0;
   public int selectedField = 1;

   public SignUpCanvas() {
      // Width is read before full-screen mode is set, while the layout receives the size after the
      // switch.
      this.width = this.getWidth();
      this.setFullScreenMode(true);
      PinchMIDlet.layout.setScreenSize(this.getWidth(), this.getHeight());

      // If the tile cannot be loaded, the exception is dropped and the form is still laid out.
      try {
         this.tile = Image.createImage("/bgtile.png");
         this.background = Image.createImage(PinchMIDlet.layout.screenWidth, PinchMIDlet.layout.screenHeight);
         Graphics g = this.background.getGraphics();

         // One extra row and column cover the remainder. For example, a 320-pixel-high screen with
         // 48-pixel tiles gives 320/48+1 = 7 rows, or 336 pixels.
         for(int y = 0; y < this.background.getHeight() / this.tile.getHeight() + 1; ++y) {
            for(int x = 0; x < this.background.getWidth() / this.tile.getWidth() + 1; ++x) {
               g.drawImage(this.tile, x * this.tile.getWidth(), y * this.tile.getHeight(), Graphics.TOP | Graphics.LEFT);
            }
         }
      } catch (Exception e) {
      }

      this.layoutFields();
   }

   /**
    * Builds new button and text box objects, so any text typed so far is dropped. keyPressed calls
    * it when backing out to the menu, and onResult calls it after a failed request.
    */
   public final void layoutFields() {
      // The country button takes a fifth of the width and the mobile box takes the rest of that
      // row. At width 240 the button is 48 wide, and the box starts at x 50 and is 187 wide.
      int buttonWidth = (int)(this.width * 0.2);
      this.countryButton = new RoundButton("+1", buttonWidth, PinchMIDlet.layout.titleHeight * 2 + 5 + 5, (byte)0);
      this.mobileField = new T9TextBox(PinchMIDlet.signUpCanvas, "Mobile number", this.width - buttonWidth - 5, buttonWidth + 2, PinchMIDlet.layout.titleHeight * 2 + 5 + 5, 2);
      this.mobileField.setFocused(true);
      // Rows sit one titleHeight apart, starting at titleHeight*2+10. With titleHeight 20, mobile
      // is at 50, email at 70 and password at 90, and the register button is at 120, ten pixels
      // below where a fourth row would start.
      this.emailField = new T9TextBox(PinchMIDlet.signUpCanvas, "Email address", this.width, 3, PinchMIDlet.layout.titleHeight * 2 + 5 + 5 + PinchMIDlet.layout.titleHeight, 0);
      this.passwordField = new T9TextBox(PinchMIDlet.signUpCanvas, "Password", this.width, 3, PinchMIDlet.layout.titleHeight * 2 + 5 + 5 + PinchMIDlet.layout.titleHeight + PinchMIDlet.layout.titleHeight, 0);
      this.registerButton = new RoundButton("Register", this.width, PinchMIDlet.layout.titleHeight * 2 + 5 + 15 + PinchMIDlet.layout.titleHeight + PinchMIDlet.layout.titleHeight + PinchMIDlet.layout.titleHeight);
   }

   /**
    * Drawing order sets the stacking: background, title, buttons and boxes, footer, then the error
    * panel, and last the symbol-mode footer, which overdraws the normal one.
    */
   protected final void paint(Graphics g) {
      g.drawImage(this.background, 0, 0, Graphics.TOP | Graphics.LEFT);
      g.setFont(PinchMIDlet.layout.boldFont);
      PinchMIDlet.layout.drawTitle(g, "*Pinch*");
      g.setColor(16777215);
      g.drawString("Create account", this.width / 2, PinchMIDlet.layout.titleHeight + 5, Graphics.TOP | Graphics.HCENTER);
      g.setFont(PinchMIDlet.layout.plainFont);
      this.countryButton.paint(g);
      g.setFont(PinchMIDlet.layout.plainFont);
      this.registerButton.paint(g);
      this.mobileField.paint(g);
      this.emailField.paint(g);
      this.passwordField.paint(g);
      // after a show/hide or field change the fields are painted once more and their timers restarted
      if (this.repaintPending) {
         this.repaintPending = false;
         // Each show, hide or field change adds one to pendingRepaints; each flagged paint uses up
         // only one.
         if (this.pendingRepaints > 0) {
            this.mobileField.paint(g);
            this.mobileField.startTimer(0);
            this.emailField.paint(g);
            this.emailField.startTimer(0);
            this.passwordField.paint(g);
            this.passwordField.startTimer(0);
            --this.pendingRepaints;
         }
      }

      // The right label reads Clear only when the focused box has text, matching keyPressed, where
      // -7 or 8 then deletes instead of leaving. Select shows only on the country button.
      if (!this.registerButton.selected) {
         if (this.emailField.selected && this.emailField.getTextLength() > 0 || this.mobileField.selected && this.mobileField.getTextLength() > 0 || this.passwordField.selected && this.passwordField.getTextLength() > 0) {
            PinchMIDlet.layout.drawFooter(g, "Sign Up", "", "Clear");
         } else if (this.countryButton.selected) {
            PinchMIDlet.layout.drawFooter(g, "Sign Up", "Select", "Back");
         } else {
            PinchMIDlet.layout.drawFooter(g, "Sign Up", "", "Back");
         }
      } else {
         PinchMIDlet.layout.drawFooter(g, "Sign Up", "", "Back");
      }

      if (alertShown) {
         this.errorDialog.paint(g);
      }

      if (this.emailField.symbolMode || this.passwordField.symbolMode) {
         PinchMIDlet.layout.drawFooter(g, "", "Use", "Cancel");
      }

   }

   /**
    * Codes -1 and -2 walk focus backward and forward along country, mobile, email, password and
    * register. KEY_NUM0 to KEY_NUM9 and code 43 type into the focused box, and all other codes go
    * to the branch below. While email or password is in symbol mode, -1 and -2 go to that box
    * instead of moving focus. RepeatTask2 also calls this method from the Timer thread.
    */
   protected final void keyPressed(int keyCode) {
      if (keyCode == -1) {
         if (!this.emailField.symbolMode && !this.passwordField.symbolMode) {
            if (this.mobileField.selected) {
               this.mobileField.setFocused(false);
               this.countryButton.setSelected(true);
            } else if (this.emailField.selected) {
               this.emailField.setFocused(false);
               this.mobileField.setFocused(true);
            } else if (this.passwordField.selected) {
               this.passwordField.setFocused(false);
               this.emailField.setFocused(true);
            } else if (this.registerButton.selected) {
               this.registerButton.setSelected(false);
               this.passwordField.setFocused(true);
            }
         } else if (this.emailField.symbolMode || this.passwordField.symbolMode) {
            if (this.emailField.selected) {
               this.emailField.keyPressed(keyCode);
            } else if (this.passwordField.selected) {
               this.passwordField.keyPressed(keyCode);
            }
         }
      } else if (keyCode == -2) {
         if (!this.emailField.symbolMode && !this.passwordField.symbolMode) {
            if (this.countryButton.selected) {
               this.countryButton.setSelected(false);
               this.mobileField.setFocused(true);
            } else if (this.mobileField.selected) {
               this.mobileField.setFocused(false);
               this.emailField.setFocused(true);
            } else if (this.emailField.selected) {
               this.emailField.setFocused(false);
               this.passwordField.setFocused(true);
            } else if (this.passwordField.selected) {
               this.passwordField.setFocused(false);
               this.registerButton.setSelected(true);
            }
         } else if (this.emailField.symbolMode || this.passwordField.symbolMode) {
            if (this.emailField.selected) {
               this.emailField.keyPressed(keyCode);
            } else if (this.passwordField.selected) {
               this.passwordField.keyPressed(keyCode);
            }
         }
      } else if ((keyCode < KEY_NUM0 || keyCode > KEY_NUM9) && keyCode != 43) {
         // Star opens the symbol picker, but only for the email or password box.
         if (keyCode == KEY_STAR) {
            if (this.emailField.selected) {
               this.emailField.openSymbols();
            } else if (this.passwordField.selected) {
               this.passwordField.openSymbols();
            }
         } else if (keyCode == -3) {
            // Pressing -3 at cursor position 0 of the mobile box moves focus to the country button
            // instead of moving the cursor.
            if (this.mobileField.selected) {
               if (this.mobileField.cursorPos == 0) {
                  this.mobileField.setFocused(false);
                  this.countryButton.setSelected(true);
               } else {
                  this.mobileField.keyPressed(keyCode);
               }
            } else if (this.emailField.selected) {
               this.emailField.keyPressed(keyCode);
            } else if (this.passwordField.selected) {
               this.passwordField.keyPressed(keyCode);
            }
         } else if (keyCode == -4) {
            if (this.countryButton.selected) {
               this.countryButton.setSelected(false);
               this.mobileField.setFocused(true);
            } else if (this.mobileField.selected) {
               this.mobileField.keyPressed(keyCode);
            } else if (this.emailField.selected) {
               this.emailField.keyPressed(keyCode);
            } else if (this.passwordField.selected) {
               this.passwordField.keyPressed(keyCode);
            }
         } else if (keyCode == -6) {
            // The number sent is the trimmed country label, a hyphen and the trimmed mobile text,
            // so "+1" and "12345" give "+1-12345". On failure validateInput has already set
            // errorDialog, so only the flag is raised here.
            if (this.validateInput()) {
               PinchMIDlet.menuScreen.createAccount(this.countryButton.label.trim() + "-" + this.mobileField.text.toString().trim(), this.emailField.text.toString().trim(), this.passwordField.text.toString().trim());
               PinchMIDlet.showScreen(PinchMIDlet.splashScreen);
            } else {
               alertShown = true;
            }
         } else if (keyCode == -7 || keyCode == 8) {
            if (this.emailField.symbolMode || this.passwordField.symbolMode) {
               if (this.emailField.selected) {
                  this.emailField.symbolMode = false;
               } else if (this.passwordField.selected) {
                  this.passwordField.symbolMode = false;
               }

               return;
            }

            if (alertShown) {
               alertShown = false;
               return;
            }

            if (this.mobileField.selected && this.mobileField.getTextLength() > 0 || this.emailField.selected && this.emailField.getTextLength() > 0 || this.passwordField.selected && this.passwordField.getTextLength() > 0) {
               if (this.mobileField.selected) {
                  this.mobileField.keyPressed(keyCode);
               } else if (this.emailField.selected) {
                  this.emailField.keyPressed(keyCode);
               } else if (this.passwordField.selected) {
                  this.passwordField.keyPressed(keyCode);
               }
            } else {
               // Rebuilding the fields clears them, so the form is empty when next shown.
               this.layoutFields();
               this.mobileField.setFocused(true);
               this.emailField.setFocused(false);
               this.registerButton.setSelected(false);
               PinchMIDlet.showScreen(PinchMIDlet.menuScreen);
            }
         } else if (keyCode == -5 || keyCode == 10) {
            if (this.emailField.symbolMode || this.passwordField.symbolMode) {
               if (this.emailField.selected) {
                  this.emailField.keyPressed(keyCode);
               } else if (this.passwordField.selected) {
                  this.passwordField.keyPressed(keyCode);
               }

               return;
            }

            // When the country button has focus, this key opens the country list and does not
            // submit.
            if (this.countryButton.selected) {
               PinchMIDlet.countryList.searchBox.setFocused(true);
               PinchMIDlet.showScreen(PinchMIDlet.countryList);
               return;
            }

            if (this.validateInput()) {
               PinchMIDlet.menuScreen.createAccount(this.countryButton.label.trim() + "-" + this.mobileField.text.toString().trim(), this.emailField.text.toString().trim(), this.passwordField.text.toString().trim());
               PinchMIDlet.showScreen(PinchMIDlet.splashScreen);
            } else {
               alertShown = true;
            }
         } else if (keyCode == -8 && (this.mobileField.selected && this.mobileField.getTextLength() > 0 || this.emailField.selected && this.emailField.getTextLength() > 0 || this.passwordField.selected && this.passwordField.getTextLength() > 0)) {
            if (this.mobileField.selected) {
               this.mobileField.keyPressed(keyCode);
            } else if (this.emailField.selected) {
               this.emailField.keyPressed(keyCode);
            } else if (this.passwordField.selected) {
               this.passwordField.keyPressed(keyCode);
            }
         }
      } else if (this.mobileField.selected) {
         this.mobileField.keyPressed(keyCode);
      } else if (this.emailField.selected) {
         this.emailField.keyPressed(keyCode);
      } else if (this.passwordField.selected) {
         this.passwordField.keyPressed(keyCode);
      }

   }

   /**
    * On success only tag "S" is acted on, and other tags fall through with no effect. On failure
    * the form is shown again and rebuilt, which clears the typed values. A SecurityException then
    * gets the network-access message, any other non-null result shows its toString, and a null
    * result gets the internal-error text.
    */
   public final void onResult(boolean success, Object result, Object tag) {
      if (success) {
         if (tag.equals("S")) {
            String password = ContactSyncRequest.readPassword(result);
            // Signs in with the email still in the form and the password read from the reply.
            PinchMIDlet.menuScreen.signIn(this.emailField.text.toString().trim(), password);
            PinchMIDlet.showScreen(PinchMIDlet.splashScreen);
            return;
         }
      } else {
         PinchMIDlet.showScreen(PinchMIDlet.signUpCanvas);
         PinchMIDlet.signUpCanvas.layoutFields();
         if (result != null && result instanceof SecurityException) {
            this.errorDialog = new TextPanel("Error", "Failed connecting to server. Please allow network access when you restart Pinch.", "", "", "OK");
            alertShown = true;
            return;
         }

         if (result != null) {
            this.errorDialog = new TextPanel("Error", result.toString(), "", "", "OK");
            alertShown = true;
            return;
         }

         this.errorDialog = new TextPanel("Error", "Internal error. Please try again later.", "", "", "OK");
         alertShown = true;
      }

   }

   /**
    * Returns true only when all three trimmed values are non-empty, the email passes
    * menuScreen.isValidEmail, and the trimmed password has at least 4 characters, so "abc" fails
    * and "abcd" passes. Each false path first stores its message in errorDialog, which paint draws
    * once the caller sets alertShown.
    */
   private boolean validateInput() {
      if (this.mobileField.text.toString().trim().length() != 0 && this.emailField.text.toString().trim().length() != 0 && this.passwordField.text.toString().trim().length() != 0) {
         if (this.emailField.text.toString().trim().length() > 0) {
            if (!PinchMIDlet.menuScreen.isValidEmail(this.emailField.text.toString().trim())) {
               this.errorDialog = new TextPanel("Error", "Please enter a valid email address", "", "", "OK");
               return false;
            }
         }

         if (this.passwordField.text.toString().trim().length() < 4) {
            this.errorDialog = new TextPanel("Error", "Please enter the password at least 4 characters long", "", "", "OK");
            return false;
         } else {
            return true;
         }
      } else {
         this.errorDialog = new TextPanel("Error", "Please enter a valid mobile number, email address and password", "", "", "OK");
         return false;
      }
   }

   /**
    * Cancelling and nulling both lets keyRepeated start a fresh repeat; if either is null nothing
    * happens.
    */
   public final void cancelRepeat() {
      if (this.timer != null && this.repeatTask != null) {
         this.repeatTask.cancel();
         this.timer.cancel();
         this.repeatTask = null;
         this.timer = null;
      }

   }

   public final boolean isRepeating() {
      return this.timer != null && this.repeatTask != null;
   }

   /**
    * The flag makes the next paint redraw the text boxes and restart their timers; repaint only
    * queues that paint.
    */
   public final void requestRepaint() {
      this.repaintPending = true;
      this.repaint();
   }

   public final void setSelectedField(int field) {
      this.selectedField = field;
      ++this.pendingRepaints;
      this.requestRepaint();
   }

   /**
    * Stops any key repeat so no presses are replayed while the canvas is hidden.
    */
   public final void hideNotify() {
      this.cancelRepeat();
      ++this.pendingRepaints;
      this.requestRepaint();
   }

   public final void showNotify() {
      ++this.pendingRepaints;
      this.requestRepaint();
   }

   /**
    * Starts at most one repeat. The first tick runs at once, then one runs every 125 ms, about 8
    * per second, each replaying repeatKey through keyPressed. Codes -5 and 10 never repeat, so
    * holding them cannot submit or open the country list more than once.
    */
   public final void keyRepeated(int keyCode) {
      if (keyCode != -5 && keyCode != 10) {
         if (this.timer == null && this.repeatTask == null) {
            this.repeatKey = keyCode;
            this.timer = new Timer();
            this.repeatTask = new RepeatTask2(this);
            this.timer.schedule(this.repeatTask, 0L, 125L);
         }

      }
   }

   /**
    * Any release stops the repeat, whichever key started it.
    */
   public final void keyReleased(int keyCode) {
      this.cancelRepeat();
   }

   /**
    * Gives RepeatTask2 read access to the private repeatKey.
    */
   static int getRepeatKey(SignUpCanvas canvas) {
      return canvas.repeatKey;
   }
}
