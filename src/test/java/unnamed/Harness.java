package unnamed;

import a.PinchMIDlet;
import chatserver.ChatServer;

import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.Scanner;
import java.util.Vector;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.ui.Message;

/**
 * Runs the MIDlet the way the README does, headless and in this JVM: the chat-server stand-in on a
 * loopback port, a JAD whose Server-URL points at it, and the address book file. Keys go through
 * MicroEmulator's display, as the emulator's buttons do.
 */
final class Harness {
	static ChatServer server;
	static File contacts;
	/** What MicroEmulator showed as messages, such as the URLs handed to the phone's browser. */
	static final Vector messages = new Vector();

	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

	/** Starts the server with the given users (email, password pairs) and the MIDlet. */
	static void start(boolean serverListening, String[] users) throws Exception {
		server = new ChatServer(0);
		server.start();
		for (int i = 0; i < users.length; i += 2) {
			server.addUser(users[i], users[i + 1], "");
		}
		int port = server.getPort();
		if (!serverListening) {
			ServerSocket free = new ServerSocket(0);
			port = free.getLocalPort();
			free.close();
		}
		File jad = File.createTempFile("pinch", ".jad");
		InputStream in = Harness.class.getResourceAsStream("/Pinch.jad");
		String text = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		write(jad, text + "Server-URL: http://127.0.0.1:" + port + "/\n");
		contacts = File.createTempFile("contacts", ".txt");
		write(contacts, "");
		System.setProperty("pim.contacts.file", contacts.getPath());
		Message.addListener((level, title, message, throwable) -> messages.addElement(message));
		Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "--propertiesjad",
				jad.getPath(), "a.PinchMIDlet" });
		waitFor(() -> current() != null);
	}

	static void write(File file, String text) throws Exception {
		FileWriter out = new FileWriter(file);
		out.write(text);
		out.close();
	}

	static Displayable current() {
		if (PinchMIDlet.instance == null || MIDletBridge.getMIDletContext(PinchMIDlet.instance) == null) {
			return null;
		}
		return Display.getDisplay(PinchMIDlet.instance).getCurrent();
	}

	/** Presses and releases a key, and waits until the MIDlet has handled both. */
	static void key(int code) throws Exception {
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(code);
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(code);
		sync();
	}

	/**
	 * Waits until the MIDlet has handled what is queued before, and what that queued in turn (a
	 * new screen is shown by a later event, and the old one hidden by one after it), or has exited.
	 */
	static void sync() throws Exception {
		for (int round = 0; round < 3 && current() != null; round++) {
			final boolean[] done = new boolean[1];
			Display.getDisplay(PinchMIDlet.instance).callSerially(() -> done[0] = true);
			waitFor(() -> done[0] || current() == null);
		}
	}

	private static final String[] KEYS = { " 0", ".,'?!\"1-()@/:_", "abc2", "def3", "ghi4", "jkl5", "mno6",
			"pqrs7", "tuv8", "wxyz9" };

	/**
	 * Types text on the number keys, multi-tap: a letter on the key of the last one waits for the
	 * pause that ends a letter. '@' is taken from the symbol picker ('*', right, fire).
	 */
	static void type(String text) throws Exception {
		int lastKey = -1;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '@') {
				key('*');
				for (int j = 0; j < 4; j++) {
					key(RIGHT);
				}
				key(FIRE);
				lastKey = -1;
				continue;
			}
			for (int k = 0; k < KEYS.length; k++) {
				int presses = KEYS[k].indexOf(c) + 1;
				if (presses > 0) {
					if (k == lastKey) {
						Thread.sleep(800);
					}
					for (int j = 0; j < presses; j++) {
						key('0' + k);
					}
					lastKey = k;
				}
			}
		}
		Thread.sleep(800);
	}

	/** Opens Login on the menu, types the pair and presses fire to log in. */
	static void logInFromMenu(String email, String password) throws Exception {
		key(FIRE);
		type(email);
		key(DOWN);
		type(password);
		key(FIRE);
	}

	static Object field(Object owner, String name) throws Exception {
		Class type = owner instanceof Class ? (Class) owner : owner.getClass();
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner instanceof Class ? null : owner);
	}

	/** The text of the Error panel the screen shows, or null when it shows none. */
	static String dialogText(Object screen, String panelField, String shownField) throws Exception {
		Object panel = field(screen instanceof LoginCanvas ? LoginCanvas.class : screen, panelField);
		boolean shown = ((Boolean) field(screen instanceof LoginCanvas ? LoginCanvas.class : SignUpCanvas.class, shownField)).booleanValue();
		return shown ? (String) field(panel, "text") : null;
	}

	/** The soft key labels last drawn: left, centre, right. */
	static String footer() throws Exception {
		sync();
		return field(Ui.class, "leftText") + "|" + field(Ui.class, "centerText") + "|" + field(Ui.class, "rightText");
	}

	static void waitFor(Callable condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!((Boolean) condition.call()).booleanValue()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			Thread.sleep(20);
		}
	}
}
