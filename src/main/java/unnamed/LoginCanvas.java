/*
 * Shows a full-screen login form: a tiled background, email and password T9 boxes and a login
 * button, stacked vertically. keyPressed moves focus among the three, sends edit keys to the
 * focused box, handles the boxes' symbol mode, and validates the input before starting sign-in on
 * the splash screen. As a ResponseCallback, onResult handles the sign-in outcome. On success with
 * the tag "L", it marks both account screens logged in and then either opens MainScreen or loads
 * the session; on failure, it returns here with an error dialog. A held key is replayed by a
 * RepeatTask every 125 ms until the key is released or the canvas is hidden.
 */
package unnamed;

import a.PinchMIDlet;

import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LoginCanvas extends Canvas implements ResponseCallback {
    private T9TextBox emailField;
    private T9TextBox passwordField;
    /**
     * dialog and dialogShown are static, so every LoginCanvas instance shares them; dialogShown
     * controls painting and is cleared by the back keys.
     */
    private static TextPanel dialog;
    private RoundButton loginButton;
    private int width = 0;
    private static boolean dialogShown = false;
    private Image tileImage;
    private Image background;
    private int repeatKey = 0;
    private Timer repeatTimer = null;
    private RepeatTask repeatTask = null;
    private boolean needsRepaint = false;
    /**
     * Raised by selection changes and by show/hide. Each paint that follows requestRepaint uses up
     * one count by redrawing both boxes and restarting their timers.
     */
    public int pendingRepaints = 0;
    /**
     * Written by setSelectedField; nothing in this class reads it.
     */
    public int selectedField = 1;

    public LoginCanvas() {
        // The width is read before full-screen mode is turned on, and all field layout uses it;
        // the layout's screen size is taken afterwards.
        this.width = this.getWidth();
        this.setFullScreenMode(true);
        PinchMIDlet.layout.setScreenSize(this.getWidth(), this.getHeight());

        try {
            this.tileImage = Image.createImage("/bgtile.png");
            this.background = Image.createImage(PinchMIDlet.layout.screenWidth, PinchMIDlet.layout.screenHeight);
            Graphics tiledGraphics = this.background.getGraphics();

            // One extra row and column cover any remainder. For example, a 240-pixel width with
            // 50-pixel tiles gives 240/50+1 = 5 columns, or 250 pixels, and the excess is clipped.
            // A failed image load is swallowed.
            for (int y = 0; y < this.background.getHeight() / this.tileImage.getHeight() + 1; ++y) {
                for (int x = 0; x < this.background.getWidth() / this.tileImage.getWidth() + 1; ++x) {
                    tiledGraphics.drawImage(this.tileImage, x * this.tileImage.getWidth(), y * this.tileImage.getHeight(), Graphics.TOP | Graphics.LEFT);
                }
            }
        } catch (Exception imageException) {
            ;
        }

        this.layoutFields();
    }

    // Stacks the email field, the password field and the login button below the title.
    public final void layoutFields() {
        // With titleHeight 20, the email box sits at y 50, the password box at 70 and the button
        // at 100. Because the boxes are recreated, calling this clears the typed text and puts
        // focus back on email.
        this.emailField = new T9TextBox(this, "Email address", this.width, (PinchMIDlet.layout.titleHeight << 1) + 5 + 5, 0);
        this.emailField.setFocused(true);
        this.passwordField = new T9TextBox(this, "Password", this.width, (PinchMIDlet.layout.titleHeight << 1) + 5 + 5 + PinchMIDlet.layout.titleHeight, 1);
        this.loginButton = new RoundButton("Login", this.width, (PinchMIDlet.layout.titleHeight << 1) + 5 + 15 + PinchMIDlet.layout.titleHeight + PinchMIDlet.layout.titleHeight);
    }

    protected final void paint(Graphics graphics) {
        graphics.drawImage(this.background, 0, 0, Graphics.TOP | Graphics.LEFT);
        graphics.setFont(PinchMIDlet.layout.boldFont);
        PinchMIDlet.layout.drawTitle(graphics, "*Pinch*");
        graphics.setColor(16777215);
        graphics.drawString("Login", this.width / 2, PinchMIDlet.layout.titleHeight + 5, Graphics.TOP | Graphics.HCENTER);
        graphics.setFont(PinchMIDlet.layout.plainFont);
        this.loginButton.paint(graphics);
        this.emailField.paint(graphics);
        this.passwordField.paint(graphics);
        // Only the paint that follows requestRepaint does this, and each time it uses up one
        // pending count.
        if (this.needsRepaint) {
            this.needsRepaint = false;
            if (this.pendingRepaints > 0) {
                this.emailField.paint(graphics);
                this.emailField.startTimer(0);
                this.passwordField.paint(graphics);
                this.passwordField.startTimer(0);
                --this.pendingRepaints;
            }
        }

        // The right label reads Clear when the focused box has text, matching the -7/8 handling
        // that then clears instead of leaving.
        if (!this.loginButton.selected) {
            if (!this.loginButton.selected) {
                if (this.emailField.selected && this.emailField.getTextLength() > 0 || this.passwordField.selected && this.passwordField.getTextLength() > 0) {
                    PinchMIDlet.layout.drawFooter(graphics, "Login", "", "Clear");
                } else {
                    PinchMIDlet.layout.drawFooter(graphics, "Login", "", "Back");
                }
            }
        } else {
            PinchMIDlet.layout.drawFooter(graphics, "Login", "", "Back");
        }

        if (dialogShown) {
            dialog.paint(graphics);
        }

        // This is drawn after the dialog and the earlier footer, so the symbol-mode labels replace
        // the normal ones.
        if (this.emailField.symbolMode || this.passwordField.symbolMode) {
            PinchMIDlet.layout.drawFooter(graphics, "", "Use", "Cancel");
        }

    }

    protected final void keyPressed(int keyCode) {
        // Outside symbol mode, keys -1 and -2 move focus up or down through email, password and
        // button and do nothing at either end; in symbol mode they go to the focused box.
        if (keyCode == -1) {
            if (!this.emailField.symbolMode && !this.passwordField.symbolMode) {
                if (this.passwordField.selected) {
                    this.passwordField.setFocused(false);
                    this.emailField.setFocused(true);
                } else if (this.loginButton.selected) {
                    this.loginButton.setSelected(false);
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
                if (this.emailField.selected) {
                    this.emailField.setFocused(false);
                    this.passwordField.setFocused(true);
                } else if (this.passwordField.selected) {
                    this.passwordField.setFocused(false);
                    this.loginButton.setSelected(true);
                }
            } else if (this.emailField.symbolMode || this.passwordField.symbolMode) {
                if (this.emailField.selected) {
                    this.emailField.keyPressed(keyCode);
                } else if (this.passwordField.selected) {
                    this.passwordField.keyPressed(keyCode);
                }
            }
        } else if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9 || keyCode == 43) {
            if (this.emailField.selected) {
                this.emailField.keyPressed(keyCode);
            } else if (this.passwordField.selected) {
                this.passwordField.keyPressed(keyCode);
            }
        } else if (keyCode == KEY_STAR) {
            if (this.emailField.selected) {
                this.emailField.openSymbols();
            } else if (this.passwordField.selected) {
                this.passwordField.openSymbols();
            }
        } else if (keyCode != -3 && keyCode != -4) {
            if (keyCode == -6) {
                if (this.validateInput()) {
                    PinchMIDlet.splashScreen.signIn(this.emailField.text.toString().trim(), this.passwordField.text.toString().trim());
                    PinchMIDlet.showScreen(PinchMIDlet.splashScreen);
                } else {
                    // validateInput has already set the dialog text before returning false.
                    dialogShown = true;
                }
            } else if (keyCode != -7 && keyCode != 8) {
                if (keyCode != -5 && keyCode != 10) {
                    if (keyCode == -8) {
                        // Key -8 is passed on only when the focused box has text.
                        if (this.emailField.selected && this.emailField.getTextLength() > 0 || this.passwordField.selected && this.passwordField.getTextLength() > 0) {
                            if (this.emailField.selected) {
                                this.emailField.keyPressed(keyCode);
                            } else if (this.passwordField.selected) {
                                this.passwordField.keyPressed(keyCode);
                            }
                        }
                    }
                } else if (!this.emailField.symbolMode && !this.passwordField.symbolMode) {
                    if (this.validateInput()) {
                        PinchMIDlet.splashScreen.signIn(this.emailField.text.toString().trim(), this.passwordField.text.toString().trim());
                        PinchMIDlet.showScreen(PinchMIDlet.splashScreen);
                    } else {
                        dialogShown = true;
                    }
                } else if (this.emailField.selected) {
                    this.emailField.keyPressed(keyCode);
                } else if (this.passwordField.selected) {
                    this.passwordField.keyPressed(keyCode);
                }
            } else if (!this.emailField.symbolMode && !this.passwordField.symbolMode) {
                if (dialogShown) {
                    dialogShown = false;
                } else if ((!this.emailField.selected || this.emailField.getTextLength() <= 0) && (!this.passwordField.selected || this.passwordField.getTextLength() <= 0)) {
                    this.layoutFields();
                    this.emailField.setFocused(true);
                    this.passwordField.setFocused(false);
                    this.loginButton.setSelected(false);
                    PinchMIDlet.showScreen(PinchMIDlet.menuScreen);
                } else if (this.emailField.selected) {
                    this.emailField.keyPressed(keyCode);
                } else if (this.passwordField.selected) {
                    this.passwordField.keyPressed(keyCode);
                }
            } else if (this.emailField.symbolMode || this.passwordField.symbolMode) {
                if (this.emailField.selected) {
                    this.emailField.symbolMode = false;
                } else if (this.passwordField.selected) {
                    this.passwordField.symbolMode = false;
                }
            }
        } else if (this.emailField.selected) {
            this.emailField.keyPressed(keyCode);
        } else if (this.passwordField.selected) {
            this.passwordField.keyPressed(keyCode);
        }

    }

    /**
     * extra must not be null on success, since equals is called on it; success tags other than "L"
     * are ignored.
     */
    public final void onResult(boolean success, Object result, Object extra) {
        if (success) {
            if (extra.equals("L")) {
                if (PinchMIDlet.menuScreen != null) {
                    PinchMIDlet.menuScreen.loggedIn = true;
                }
                if (PinchMIDlet.splashScreen != null) {
                    PinchMIDlet.splashScreen.loggedIn = true;
                }
                // The first login ever writes the first-run record and opens MainScreen; if
                // writing fails, MainScreen is still opened.
                if (!RecordStoreQueue.storeExists(ApiRequest.firstRunRecordName)) {
                    try {
                        RecordDataOutputStream writer = RecordStoreQueue.createWriter(ApiRequest.firstRunRecordName);
                        writer.writeUTF("firstLogin");
                        writer.close();
                    } catch (Exception storageException) {
                        ;
                    }

                    new MainScreen((byte) 0);
                } else if (!RecordStoreQueue.storeExists(ApiRequest.contactsRecordPrefix + ApiRequest.loginId)) {
                    new MainScreen((byte) 0);
                } else {
                    Session.current.load();
                }
            }
        } else {
            // Rebuilding the fields clears what was typed. A SecurityException gets a
            // network-permission message, any other result shows its own text, and a null result
            // gets a generic message.
            PinchMIDlet.showScreen(PinchMIDlet.loginCanvas);
            PinchMIDlet.loginCanvas.layoutFields();
            if (result != null && result instanceof SecurityException) {
                dialog = new TextPanel("Error", "Failed connecting to server. Please allow network access when you restart Pinch.", "", "", "OK");
                dialogShown = true;
            } else if (result != null) {
                dialog = new TextPanel("Error", result.toString(), "", "", "OK");
                dialogShown = true;
            } else {
                dialog = new TextPanel("Error", "Internal error. Please try again later.", "", "", "OK");
                dialogShown = true;
            }
        }
    }

    /**
     * Both trimmed values must be non-empty and the email must pass isValidEmail. Only dialog is
     * set here, so callers must set dialogShown themselves.
     */
    private boolean validateInput() {
        if (!this.emailField.text.toString().trim().equals("") && !this.passwordField.text.toString().trim().equals("")) {
            if (!this.emailField.text.toString().trim().equals("")) {
                if (!AccountService.isValidEmail(this.emailField.text.toString().trim())) {
                    dialog = new TextPanel("Error", "Please enter a valid email address", "", "", "OK");
                    return false;
                }
            }
            return true;
        }

        dialog = new TextPanel("Error", "Please enter a valid email address and password", "", "", "OK");
        return false;
    }

    public final void stopRepeat() {
        // Cancels only when both the timer and the task exist, then nulls both so keyRepeated can
        // start a new pair.
        if (this.repeatTimer != null && this.repeatTask != null) {
            this.repeatTask.cancel();
            this.repeatTimer.cancel();
            this.repeatTask = null;
            this.repeatTimer = null;
        }

    }

    public final boolean isRepeating() {
        return this.repeatTimer != null && this.repeatTask != null;
    }

    public final void requestRepaint() {
        this.needsRepaint = true;
        this.repaint();
    }

    /**
     * Counts a pending repaint so the next paint redraws and restarts both boxes.
     */
    public final void setSelectedField(int field) {
        this.selectedField = field;
        ++this.pendingRepaints;
        this.requestRepaint();
    }

    /**
     * Stops any key replay so no keys are fed in while the canvas is hidden.
     */
    public final void hideNotify() {
        this.stopRepeat();
        ++this.pendingRepaints;
        this.requestRepaint();
    }

    public final void showNotify() {
        ++this.pendingRepaints;
        this.requestRepaint();
    }

    public final void keyRepeated(int key) {
        // Held select keys (-5, 10) are never replayed; only the first repeat event starts a
        // timer, and further repeat events are ignored until release.
        if (key != -5 && key != 10) {
            if (this.repeatTimer == null && this.repeatTask == null) {
                this.repeatKey = key;
                this.repeatTimer = new Timer();
                this.repeatTask = new RepeatTask(this);
                this.repeatTimer.schedule(this.repeatTask, 0L, 125L);
            }

        }
    }

    public final void keyReleased(int key) {
        this.stopRepeat();
    }

    /**
     * Lets RepeatTask read the held key code.
     */
    static int getRepeatKey(LoginCanvas canvas) {
        return canvas.repeatKey;
    }
}
