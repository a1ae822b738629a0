package unnamed;

import a.PinchMIDlet;

import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Canvas that shows either the Login / Sign Up menu or, when built as a splash, the logo with a
 * twelve-frame loading animation and status text.
 */
public final class AccountService extends Canvas {
	private Image logoImage;
	private Image tileImage;
	private Image backgroundImage;
	private String[] options = { "Login", "Sign Up" };

	private int itemBgColor;
	private int itemMargin;
	private int itemPadding;
	private int itemSpacing;
	private int[] itemTops;
	private int[] itemHeights;
	private int logoOffsetY;
	
	private String[][] items;
	private int selected;
	private int scrollY;
	
	private int itemSelectedBgColor;
	private int itemSelectedTextColor;
	private int itemTextColor;

	private boolean isSplash;
    private Image[] frames = null;
    private Timer timer;
    private AnimationTask animTimerTask;
    private String loadingText;
    private String[] loadingSubText;

	int frameIndex;
    boolean allowSkip;
    boolean loggedIn;

	/**
	 * The splash flag decides which mode is built: the menu gets wrapped option text, the splash
	 * gets frames /1.png to /12.png. A frame that fails to load stays null and is skipped when
	 * drawn.
	 */
	public AccountService(boolean isSplash) {
		this.itemSpacing = 2;
		this.itemMargin = 2;
		this.itemPadding = 2;
		this.logoOffsetY = 10;
		this.itemTextColor = 0xFFFFFF;
		this.itemSelectedTextColor = 0xFFFFFF;
		this.itemBgColor = 0x333333;
		this.itemSelectedBgColor = 0x636363;
		this.items = null;
		this.selected = 0;
		this.itemTops = null;
		this.itemHeights = null;
		this.scrollY = 0;
		this.animTimerTask = null;
		this.loadingText = "Logging in...";
		this.loadingSubText = null;
		this.frames = null;
		this.frameIndex = 0;
		this.allowSkip = false;
		this.setFullScreenMode(true);
		this.isSplash = isSplash;
		// Fullscreen mode is set first so getWidth and getHeight report the full screen size
		// passed to the shared UI here.
		PinchMIDlet.layout.setScreenSize(this.getWidth(), this.getHeight());
		try {
			if (this.logoImage == null) {
				this.logoImage = Image.createImage("/about.png");
			}
			// Screens narrower than 240 pixels get the logo at half size, so a 200 by 80 logo is
			// drawn at 100 by 40.
			if (this.getWidth() < 240) {
				this.logoImage = PinchMIDlet.layout.scaleImage(this.logoImage, this.logoImage.getWidth() / 2, this.logoImage.getHeight() / 2);
			}
			// The tiled background is built once and cached on the MIDlet, so later screens reuse
			// the same image.
			if (PinchMIDlet.backgroundCache == null) {
				this.tileImage = Image.createImage("/bgtile.png");
				this.backgroundImage = Image.createImage(PinchMIDlet.layout.screenWidth, PinchMIDlet.layout.screenHeight);
				final Graphics graphics = this.backgroundImage.getGraphics();
				// One extra row and column cover the remainder: a 240 high screen with 32 high
				// tiles needs 240/32+1 = 8 rows.
				for (int rows = this.backgroundImage.getHeight() / this.tileImage.getHeight() + 1, i = 0; i < rows; ++i) {
					for (int cols = this.backgroundImage.getWidth() / this.tileImage.getWidth() + 1, j = 0; j < cols; ++j) {
						graphics.drawImage(this.tileImage, j * this.tileImage.getWidth(), i * this.tileImage.getHeight(), Graphics.TOP | Graphics.LEFT);
					}
				}
				PinchMIDlet.backgroundCache = this.backgroundImage;
			}
			else {
				this.backgroundImage = PinchMIDlet.backgroundCache;
			}
		}
		catch (Exception ex) {}
		if (!this.isSplash) {
			this.items = new String[this.options.length][];
			this.itemTops = new int[this.items.length];
			this.itemHeights = new int[this.items.length];
			for (int k = 0; k < this.items.length; ++k) {
				this.items[k] = wrapText(this.options[k], PinchMIDlet.layout.plainFont, this.getWidth() - 2 * this.itemPadding - 2 * this.itemMargin);
			}
		}
		else {
			this.frames = new Image[12];
            for (int i = 0; i < 12; i++) {
                try {
					this.frames[i] = Image.createImage("/" + (i + 1) + ".png");
                }
                catch (IOException ioe) {
                	
                }
            }
        }
	}

	/**
	 * Up and down first scroll 40 pixels while the selected item is partly off screen, and only
	 * then move the selection. Fire or the left soft key opens the chosen form; the right soft key
	 * or key code 8 exits the menu or skips the splash when that is allowed.
	 */
	protected final void keyPressed(final int keyCode) {
		final int gameAction = this.getGameAction(keyCode);
		if (this.items != null && this.items.length > 0) {
			if (gameAction == UP) {
				if (this.itemTops[this.selected] < this.scrollY) {
					this.scrollY -= 40;
					this.repaint();
				}
				else if (this.selected > 0) {
					--this.selected;
					this.repaint();
				}
			}
			else if (gameAction == DOWN) {
				if (this.itemTops[this.selected] + this.itemHeights[this.selected] >= this.scrollY + this.getHeight()) {
					this.scrollY += 40;
					this.repaint();
				}
				else if (this.selected < this.items.length - 1) {
					++this.selected;
					this.repaint();
				}
			}
			else if ((gameAction == FIRE || keyCode == -6) && !this.isSplash) {
				if (this.selected == 0) {
					PinchMIDlet.showScreen(PinchMIDlet.loginCanvas);
					PinchMIDlet.loginCanvas.layoutFields();
				}
				else if (this.selected == 1) {
					PinchMIDlet.showScreen(PinchMIDlet.signUpCanvas);
					PinchMIDlet.signUpCanvas.layoutFields();
				}
			}
		}
		if (keyCode == -7 || keyCode == 8) {
			if (!this.isSplash) {
				PinchMIDlet.instance.exit();
			}
			else if (this.allowSkip) {
				PinchMIDlet.stopTimer(PinchMIDlet.instance);
				PinchMIDlet.instance.requestLogin();
			}
		}
	}

	protected final void paint(final Graphics graphics) {
		graphics.setColor(0);
		graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
		graphics.drawImage(this.backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
		try {
			if (this.items != null) {
				graphics.drawImage(this.logoImage, this.getWidth() - this.logoImage.getWidth() >> 1, this.logoOffsetY, Graphics.TOP | Graphics.LEFT);
			}
			else {
				final int height = PinchMIDlet.layout.smallFont.getHeight();
				// Half of screen height plus logo height is the bottom edge of the vertically
				// centred logo.
				final int logoBottom = this.getHeight() + this.logoImage.getHeight() >> 1;
				int statusHeight = 0;
				if (this.loadingSubText != null) {
					// The status block is the wrapped lines, the current frame and a 5 pixel gap.
					statusHeight = height * this.loadingSubText.length + this.frames[this.frameIndex].getHeight() + 5;
				}
				int y;
				// Without room below the logo, the status block is centred and the logo is left out
				if (this.loadingSubText != null && statusHeight + logoBottom + PinchMIDlet.layout.footerHeight >= this.getHeight()) {
					y = this.getHeight() - statusHeight >> 1;
				}
				else {
					graphics.drawImage(this.logoImage, this.getWidth() - this.logoImage.getWidth() >> 1, this.getHeight() - this.logoImage.getHeight() >> 1, Graphics.TOP | Graphics.LEFT);
					y = (this.getHeight() + this.logoImage.getHeight() >> 1);
				}
				if (this.loadingSubText != null) {
					graphics.setFont(PinchMIDlet.layout.smallFont);
				}
				else {
					graphics.setFont(PinchMIDlet.layout.boldSmallFont);
				}
				graphics.setColor(16777215); // white
				try {
					graphics.drawImage(this.frames[this.frameIndex], (this.getWidth() - this.frames[this.frameIndex].getWidth()) / 2, y, Graphics.TOP | Graphics.LEFT);
					y += this.frames[this.frameIndex].getHeight();
				}
				catch (Exception ex) {}
				y += 5;
				if (this.loadingSubText != null) {
					for (int length = this.loadingSubText.length, j = 0; j < length; ++j) {
						graphics.drawString(this.loadingSubText[j], this.getWidth() / 2, y, Graphics.TOP | Graphics.HCENTER);
						y += height;
					}
				}
				else {
					graphics.drawString(this.loadingText, this.getWidth() / 2, y, Graphics.TOP | Graphics.HCENTER);
				}
			}
		}
		catch (Exception ex) {}
		// Item positions are laid out from 0 and shifted by the scroll offset. itemTops and
		// itemHeights are filled here, so key handling reads the values from the last paint.
		graphics.translate(0, -this.scrollY);
		int itemTop = 0;
		graphics.setFont(PinchMIDlet.layout.plainFont);
		if (this.items != null) {
			for (int index = 0; index < this.items.length; ++index) {
				final int lineCount = this.items[index].length;
				final int textHeight = lineCount * PinchMIDlet.layout.plainFont.getHeight() + this.itemSpacing * (lineCount - 1);
				this.itemTops[index] = itemTop;
				this.itemHeights[index] = textHeight;
				final int boxHeight = textHeight + 2 * this.itemPadding;
				graphics.translate(0, itemTop);
				graphics.setColor((index == this.selected) ? this.itemSelectedBgColor : this.itemBgColor);
				// Each box starts below the logo, so the logo height and offset are added to every
				// item position.
				graphics.fillRect(this.itemMargin, this.logoOffsetY + this.logoImage.getHeight() + this.itemMargin, this.getWidth() - 2 * this.itemMargin, boxHeight + 0);
				graphics.setColor((index == this.selected) ? this.itemSelectedTextColor : this.itemTextColor);
				for (int width = this.getWidth(), textTop = this.logoOffsetY + this.logoImage.getHeight() + this.itemMargin + this.itemPadding, line = 0; line < lineCount; ++line) {
					if (this.items != null) {
						graphics.drawString(this.items[index][line], width / 2, textTop + line * (this.itemSpacing + PinchMIDlet.layout.plainFont.getHeight()), Graphics.TOP | Graphics.HCENTER);
					}
				}
				graphics.translate(0, -itemTop);
				itemTop += boxHeight + 2 * this.itemMargin;
			}
		}
		// The translation is undone before the softkeys are drawn so they stay fixed at the screen
		// edge.
		graphics.translate(0, this.scrollY);
		if (!this.isSplash) {
			PinchMIDlet.layout.drawFooter(graphics, "Select", "", "Exit");
		}
		else if (this.allowSkip) {
			PinchMIDlet.layout.drawFooter(graphics, "", "", "Skip");
		}
	}

	/**
	 * Any earlier timer is cancelled before a new one starts, so only one animation task runs. The
	 * first call finds no timer and the exception is ignored.
	 */
	protected final void showNotify() {
		super.showNotify();
		try {
			this.animTimerTask.cancel();
			this.timer.cancel();
		}
		catch (Exception ex) {}
		try {
			this.timer = new Timer();
			this.animTimerTask = new AnimationTask(this);
			// Advances the frame and repaints every 150 ms.
			this.timer.schedule(this.animTimerTask, 150, 150L);
		}
		catch (Exception ex) {}
	}

	protected final void hideNotify() {
		super.hideNotify();
		try {
			this.animTimerTask.cancel();
			this.timer.cancel();
		}
		catch (Exception ex) {}
	}

	/**
	 * Greedy word wrap on spaces: a word that overflows the line starts a new line. One word wider
	 * than maxWidth still gets its own line and is never split. Repeated spaces give empty words,
	 * which are skipped.
	 */
	private static String[] wrapText(final String text, final Font font, final int maxWidth) {
		int start = 0;
		int nextSpace = text.indexOf(32);
		final Vector vector = new Vector();
		final StringBuffer sb = new StringBuffer();
		String current = "";
		while (start != -1) {
			final int wordStart = (start == 0) ? start : (start + 1);
			String word;
			if (nextSpace != -1) {
				word = text.substring(wordStart, nextSpace);
			}
			else {
				word = text.substring(wordStart);
			}
			start = nextSpace;
			nextSpace = text.indexOf(32, start + 1);
			if (word.length() != 0) {
				if (sb.length() > 0) {
					sb.append(' ');
				}
				sb.append(word);
				if (font.stringWidth(sb.toString()) > maxWidth) {
					if (current.length() > 0) {
						vector.addElement(current);
					}
					sb.setLength(0);
					sb.append(word);
				}
				current = sb.toString();
			}
		}
		if (current.length() > 0) {
			vector.addElement(current);
		}
		final String[] array = new String[vector.size()];
		vector.copyInto(array);
		return array;
	}

	public final void setStatus(final String text) {
		// Status text uses the whole screen width, unlike menu items, which lose margin and
		// padding on both sides.
		this.loadingSubText = wrapText(text, PinchMIDlet.layout.smallFont, this.getWidth());
		this.repaint();
	}

	public final void submitLogin(final String username, final String password) {
		this.allowSkip = false;
		ApiRequest.login(new Credentials(username, password), PinchMIDlet.loginCanvas, "L");
	}

	/**
	 * Runs the login on a new thread so the network call does not block the UI thread.
	 */
	public final void signIn(String username, String password) {
		// Empty username: use the credentials saved in the login record
		if (username.equals("")) {
			ChunkedInputStream input = null;
			try {
				input = RecordStoreQueue.openReader(ApiRequest.loginRecordName);
				final RecordDataInputStream reader = new RecordDataInputStream(input);
				username = reader.readUTF();
				password = reader.readUTF();
			}
			catch (Exception ex) {}
			finally {
				// releases the login store, also when the record could not be read
				try {
					input.close();
				}
				catch (Exception ex) {}
			}
		}
		new Thread(new LoginRunnable(this, username, password)).start();
	}

	/**
	 * The form collects no birth date, so register is given one fixed date.
	 */
	public static void createAccount(final String number, final String email, final String password) {
		ApiRequest.register(number, email, password, "01/01/1990", PinchMIDlet.signUpCanvas, "S");
	}

	public static boolean isValidEmail(final String email) {
		final int length = email.length();
		final int firstDot = email.indexOf('.');
		final int lastDot = email.lastIndexOf('.');
		final int firstAt = email.indexOf('@');
		final int lastAt = email.lastIndexOf('@');
		return firstAt > 0 && firstDot > 0 && firstAt == lastAt && lastDot < length - 1 && lastAt < lastDot && lastAt != lastDot - 1 && lastAt != firstDot - 1;
	}

	/**
	 * Each line of CountryData.txt is comma separated; column 0 is the name and the last field is
	 * the dial code. A last line without a newline adds a display entry but no countries entry.
	 */
	public final Vector loadNames() {
		final Vector vector = new Vector();
		String country = "";
		final StringBuffer sb = new StringBuffer();
		int column = 0;
		InputStream resourceAsStream = null;
		try {
			resourceAsStream = this.getClass().getResourceAsStream("/CountryData.txt");
			int read;
			while ((read = resourceAsStream.read()) != -1) {
				if (read == 44) {
					if (column == 0) {
						country = sb.toString().trim();
					}
					++column;
					sb.delete(0, sb.length());
				}
				else if (read == 10) {
					final String rawCode = sb.toString();
					PinchMIDlet.countryCodes.addElement(new String[] { country, rawCode, sb.toString().trim() });
					vector.addElement(country + " (+" + sb.toString().trim() + ")");
					sb.delete(0, sb.length());
					column = 0;
				}
				else {
					sb.append((char)read);
				}
			}
		}
		catch (Exception ex) {}
		finally {
			if (resourceAsStream != null) {
				try {
					resourceAsStream.close();
				}
				catch (Exception ex) {}
			}
		}
		if (sb.length() > 0) {
			vector.addElement(country + " (+" + sb.toString().trim() + ")");
		}
		return vector;
	}

	/**
	 * Tries the platform property first, then probes for vendor classes; if none is found it falls
	 * back to "nokia".
	 */
	public static String getPlatform() {
		try {
			final String property = System.getProperty("microedition.platform");
			if (property.indexOf("Nokia") != -1) {
				return "nokia";
			}
			if (property.indexOf("SonyEricsson") != -1) {
				return "sonyericsson";
			}
		}
		catch (Throwable ignored) {}
		try {
			Class.forName("com.samsung.util.Vibration");
			return "samsung";
		}
		catch (Exception noSamsung) {
			try {
				Class.forName("com.motorola.multimedia.Vibrator");
				return "motorola";
			}
			catch (Throwable noVibrator) {
				try {
					Class.forName("com.motorola.graphics.j3d.Effect3D");
					return "motorola";
				}
				catch (Throwable noEffect3D) {
					try {
						Class.forName("com.motorola.multimedia.Lighting");
						return "motorola";
					}
					catch (Throwable noLighting) {
						try {
							Class.forName("com.motorola.multimedia.FunLight");
							return "motorola";
						}
						catch (Throwable noFunLight) {
							try {
								Class.forName("com.motorola.pim.Contact");
								return "motorola";
							}
							catch (Throwable noContact) {
								try {
									Class.forName("com.motorola.extensions.ScalableImage");
									return "motorola";
								}
								catch (Throwable noScalableImage) {
									try {
										Class.forName("com.motorola.secondarydisplay.SecondaryDisplay");
										return "motorola";
									}
									catch (Throwable noSecondaryDisplay) {
										return "nokia";
									}
								}
							}
						}
					}
				}
			}
		}
	}
}
