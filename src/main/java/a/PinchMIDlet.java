/*
 * Runs the application: on its first start it builds the shared screens, the session and the
 * country list into static fields that other classes read. If a stored login record exists, it
 * signs in automatically on the splash screen; otherwise it shows the menu. It then opens an SMS
 * server connection and starts a task that runs once a second. Incoming messages are handed to an
 * SmsProcessor on a new thread. Static accessors give helper classes the SMS connection and the
 * countdown, and stopTimer ends the periodic task and sets the countdown to -1.
 */
package a;

import java.io.IOException;
import java.util.TimeZone;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;

import unnamed.LoginCanvas;
import unnamed.SignUpCanvas;
import unnamed.AccountService;
import unnamed.SmsProcessor;
import unnamed.RefreshTask;
import unnamed.ApiRequest;
import unnamed.RecordStoreQueue;
import unnamed.Ui;
import unnamed.AccountList;
import unnamed.Session;

public class PinchMIDlet extends MIDlet implements MessageListener {
	/**
	 * Set on every startApp call, so static code can reach the running MIDlet.
	 */
	public static PinchMIDlet instance;
	private boolean paused = false;

	public static Ui layout;
	public static AccountService menuScreen;
	public static AccountService splashScreen;
	public static LoginCanvas loginCanvas;
	public static SignUpCanvas signUpCanvas;
	public static AccountList countryList;
	public static Vector countryNames;
	public static Vector countryCodes;
	// the tiled background, built once by the first screen that needs it
	public static Image backgroundCache;
	/**
	 * Assigned in startApp; showScreen and exit use it, so they only work after the first
	 * startApp.
	 */
	private static Display display;
	private MessageConnection smsConnection;
	private Timer timer;
	private RefreshTask refreshTask;
	/**
	 * Starts at 3, is lowered through decrementCountdown and is forced to -1 by stopTimer.
	 */
	private int countdown = 3;
	// port on which incoming SMS messages are received
	private static String smsPort = "7680";

	public void startApp() {
		instance = this;
		display = Display.getDisplay(this);

		// All setup runs only while paused is false; once pauseApp sets it, later startApp calls
		// only refresh instance and display.
		if (!paused) {
			layout = new Ui();
			Session.current = new Session();
			loginCanvas = new LoginCanvas();
			signUpCanvas = new SignUpCanvas();
			menuScreen = new AccountService(false);
			splashScreen = new AccountService(true);
			countryCodes = new Vector();
			// The country names come from the menu screen and are copied into an array because
			// AccountList takes a String[]; countryCodes starts empty here.
			countryNames = menuScreen.loadNames();
			String[] names = new String[countryNames.size()];
			countryNames.copyInto(names);
			countryList = new AccountList(names);

			// A saved login record triggers an automatic sign-in with empty credentials on the
			// splash screen.
			if (RecordStoreQueue.storeExists(ApiRequest.loginRecordName)) {
				splashScreen.signIn("", "");
				display.setCurrent(splashScreen);
			} else {
				display.setCurrent(menuScreen);
			}

			paused = false;
			// The null checks keep a single connection and a single timer.
			if (smsConnection == null) {
				try {
					// Opens a server-mode connection on smsPort. If it fails, smsConnection stays
					// null, and no incoming message can then match in notifyIncomingMessage.
					smsConnection = (MessageConnection) Connector.open("sms://:" + smsPort);
					smsConnection.setMessageListener(this);
				} catch (IOException ioException) {
					;
				} catch (Exception exception) {
					;
				}
			}

			if (timer == null) {
				timer = new Timer();
				refreshTask = new RefreshTask(this);
				// The first run happens immediately, then one runs every 1000 ms.
				timer.schedule(refreshTask, 0L, 1000L);
			}
		}
	}

	public static void showScreen(Displayable screen) {
		display.setCurrent(screen);
	}

	public void pauseApp() {
		paused = true;
	}

	public void destroyApp(boolean unconditional) {}

	/**
	 * Clears the current screen, runs destroyApp and then tells the platform the MIDlet has ended.
	 */
	public final void exit() {
		display.setCurrent((Displayable) null);
		destroyApp(true);
		notifyDestroyed();
	}

	/**
	 * Reports true whether or not platformRequest succeeded, because any exception is swallowed.
	 */
	private boolean openUrl(String url) {
		try {
			if (this != null) {
				platformRequest(url);
			}
		} catch (Exception exception) {
			;
		}
		return true;
	}

	/**
	 * Builds the query from the static session id, login id and service flag, plus the default
	 * time zone's raw offset in milliseconds, all appended without encoding; it opens the URL and
	 * then exits.
	 */
	public final void requestLogin() {
		StringBuffer urlBuilder = new StringBuffer();
		urlBuilder.append(
				"https://m.chat.example/chat-web/service/loginFromApp?osName=J2ME&sessionId=")
				.append(ApiRequest.sessionId);
		urlBuilder.append(
				"&loginId=").append(ApiRequest.loginId);
		urlBuilder.append(
				"&timezoneOffset=").append(TimeZone.getDefault().getRawOffset());
		urlBuilder.append(
				"&getSvc=").append(ApiRequest.hasServices);
		this.openUrl(urlBuilder.toString());
		this.exit();
	}

	/**
	 * Each message on the listened connection gets its own thread, so the listener callback
	 * returns at once.
	 */
	public void notifyIncomingMessage(MessageConnection connection) {
		if (connection == smsConnection) {

			try {
				new Thread(new SmsProcessor(this)).start();
			} catch (Exception exception) {
				;
			}
		}
	}

	public static boolean isDisabled() {
		return false;
	}

	public static MessageConnection getSmsConnection(PinchMIDlet midlet) {
		return midlet.smsConnection;
	}

	/**
	 * Post-decrement returns the old value: with countdown 3 it returns 3 and leaves 2.
	 */
	public static int decrementCountdown(PinchMIDlet midlet) {
		return midlet.countdown--;
	}

	public static int getCountdown(PinchMIDlet midlet) {
		return midlet.countdown;
	}

	/**
	 * Cancels the timer and its task together and nulls both; the countdown is set to -1 even when
	 * no timer was running.
	 */
	public static void stopTimer(PinchMIDlet midlet) {
		if (midlet.timer != null) {
			midlet.timer.cancel();
			midlet.timer = null;
			midlet.refreshTask.cancel();
			midlet.refreshTask = null;
		}

		midlet.countdown = -1;
	}
}
