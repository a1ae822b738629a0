// Stand-in for the chat server that the app posts to (its /chatapp/json/ requests: login,
// registerUser, recoverPassword, updateContacts). A small in-memory replacement written from the
// app's requests, for running the app in MicroEmulator and for tests; not the real service.
package chatserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import unnamed.JsonArray;
import unnamed.JsonException;
import unnamed.JsonObject;

/**
 * In-memory chat server answering the app's JSON requests on 127.0.0.1.
 */
public class ChatServer {

	private static final String CHARSET = "ISO-8859-1";
	private static final String PREFIX = "/chatapp/json/";

	/** A registered user. */
	private static final class User {
		final String id;
		final String email;
		final String password;
		final String phone;
		final String firstName;

		User(String id, String email, String password, String phone, String firstName) {
			this.id = id;
			this.email = email;
			this.password = password;
			this.phone = phone;
			this.firstName = firstName;
		}
	}

	/** One contact of a user, known by first and last name. */
	private static final class Contact {
		final String firstName;
		final String lastName;
		Vector phones;
		Vector emails;

		Contact(String firstName, String lastName, Vector phones, Vector emails) {
			this.firstName = firstName;
			this.lastName = lastName;
			this.phones = phones;
			this.emails = emails;
		}

		String name() {
			return (firstName + " " + lastName).trim();
		}

		String key() {
			return firstName + "\u0000" + lastName;
		}
	}

	/** An answer to be sent: HTTP status, JSON body and the line to log. */
	private static final class Answer {
		final int status;
		final JsonObject body;
		final String log;

		Answer(int status, JsonObject body, String log) {
			this.status = status;
			this.body = body;
			this.log = log;
		}
	}

	/** A request that cannot be read; answered with errorCode 400. */
	private static final class BadRequest extends Exception {
		BadRequest(String message) {
			super(message);
		}
	}

	private final HttpServer server;
	private final ExecutorService executor;
	private final SecureRandom random = new SecureRandom();

	// All guarded by "this".
	/** Lower-cased email -> User. */
	private final Hashtable usersByEmail = new Hashtable();
	/** User id -> User. */
	private final Hashtable usersById = new Hashtable();
	/** Session id -> user id. */
	private final Hashtable sessions = new Hashtable();
	/** User id -> Vector of Contact, in the order first received. */
	private final Hashtable contacts = new Hashtable();
	private int nextId = 1001;
	private int updateRequests;

	/**
	 * Creates the server on 127.0.0.1; it answers once {@link #start()} is called.
	 *
	 * @param port the port, 0 for any free port
	 */
	public ChatServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		executor = Executors.newCachedThreadPool();
		server.setExecutor(executor);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				ChatServer.this.handle(exchange);
			}
		});
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
		executor.shutdown();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/**
	 * Adds a user (first name empty).
	 *
	 * @return the new user's id
	 * @throws IllegalArgumentException if the email is already registered
	 */
	public String addUser(String email, String password, String phone) {
		User user = addUser(email, password, phone, "");
		if (user == null) {
			throw new IllegalArgumentException("already registered: " + email);
		}
		return user.id;
	}

	/**
	 * A user's contacts in the order first received, each as
	 * <code>First Last|phone1,phone2|email1,email2</code>.
	 */
	public synchronized Vector contactsOf(String loginId) {
		Vector result = new Vector();
		Vector list = (Vector) contacts.get(loginId);
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				Contact c = (Contact) list.elementAt(i);
				result.addElement(c.name() + "|" + join(c.phones, ",") + "|" + join(c.emails, ","));
			}
		}
		return result;
	}

	/** How many updateContacts requests were accepted so far. */
	public synchronized int updateRequests() {
		return updateRequests;
	}

	/** Returns the new user, or null if the email is already registered. */
	private synchronized User addUser(String email, String password, String phone, String firstName) {
		String key = email.toLowerCase();
		if (usersByEmail.containsKey(key)) {
			return null;
		}
		User user = new User(String.valueOf(nextId++), email, password, phone, firstName);
		usersByEmail.put(key, user);
		usersById.put(user.id, user);
		return user;
	}

	private synchronized User userByEmail(String email) {
		return (User) usersByEmail.get(email.toLowerCase());
	}

	private synchronized String newSession(String loginId) {
		String id;
		do {
			byte[] bytes = new byte[8];
			random.nextBytes(bytes);
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < bytes.length; i++) {
				String hex = Integer.toHexString(bytes[i] & 0xff);
				if (hex.length() < 2) {
					sb.append('0');
				}
				sb.append(hex);
			}
			id = sb.toString();
		} while (sessions.containsKey(id));
		sessions.put(id, loginId);
		return id;
	}

	// ---------------------------------------------------------------- HTTP

	private void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			String name = path.startsWith(PREFIX) ? path.substring(PREFIX.length()) : null;
			Answer answer;
			if (!"login".equals(name) && !"registerUser".equals(name) && !"recoverPassword".equals(name)
					&& !"updateContacts".equals(name)) {
				answer = new Answer(404, error(404, "Unknown request"), exchange.getRequestMethod() + " " + path
						+ " -> unknown request");
			} else {
				String body = readBody(exchange.getRequestBody());
				try {
					Hashtable params = parseForm(body);
					if ("login".equals(name)) {
						answer = login(params);
					} else if ("registerUser".equals(name)) {
						answer = registerUser(params);
					} else if ("recoverPassword".equals(name)) {
						answer = recoverPassword(params);
					} else {
						answer = updateContacts(params);
					}
				} catch (BadRequest e) {
					answer = new Answer(200, error(400, e.getMessage()), name + " -> bad request: " + e.getMessage());
				} catch (JsonException e) {
					answer = new Answer(200, error(400, "Malformed JSON: " + e.getMessage()), name
							+ " -> bad request: malformed JSON: " + e.getMessage());
				}
			}
			System.out.println("chat-server: " + answer.log);
			send(exchange, answer.status, answer.body.toString());
		} catch (Throwable t) {
			System.out.println("chat-server: " + exchange.getRequestURI() + " -> internal error: " + t);
			try {
				send(exchange, 200, "{\"errorCode\":500,\"message\":\"Internal server error\"}");
			} catch (IOException e) {
				// the client went away
			}
		} finally {
			exchange.close();
		}
	}

	private static String readBody(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		return new String(out.toByteArray(), CHARSET);
	}

	private static void send(HttpExchange exchange, int status, String text) throws IOException {
		byte[] bytes = text.getBytes(CHARSET);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	/** Splits a form body on '&amp;' and the first '=', URL-decoding each value (UTF-8). */
	private static Hashtable parseForm(String body) throws BadRequest {
		Hashtable params = new Hashtable();
		int start = 0;
		while (start <= body.length()) {
			int end = body.indexOf('&', start);
			if (end == -1) {
				end = body.length();
			}
			String pair = body.substring(start, end);
			start = end + 1;
			if (pair.length() == 0) {
				continue;
			}
			int eq = pair.indexOf('=');
			String key = eq == -1 ? pair : pair.substring(0, eq);
			String value = eq == -1 ? "" : pair.substring(eq + 1);
			try {
				value = URLDecoder.decode(value, "UTF-8");
			} catch (IllegalArgumentException e) {
				throw new BadRequest("Cannot decode parameter " + key);
			} catch (java.io.UnsupportedEncodingException e) {
				throw new BadRequest(e.toString());
			}
			if (!params.containsKey(key)) {
				params.put(key, value);
			}
		}
		return params;
	}

	// ------------------------------------------------------------ requests

	private Answer login(Hashtable params) throws BadRequest, JsonException {
		JsonObject credentials = jsonParam(params, "credentials");
		String email = string(credentials, "loginId");
		String password = string(credentials, "password");
		if (email == null || password == null) {
			throw new BadRequest("loginId and password are required");
		}
		User user = userByEmail(email);
		if (user == null || !user.password.equals(password)) {
			return new Answer(200, error(401, "Wrong email address or password"), "login " + email + " -> refused");
		}
		String sessionId = newSession(user.id);
		JsonObject token = new JsonObject();
		token.put("sessionId", sessionId);
		token.put("loginId", user.id);
		JsonObject verified = new JsonObject();
		verified.put("verified", Boolean.TRUE);
		JsonObject emailVerified = new JsonObject();
		emailVerified.put("verified", Boolean.TRUE);
		JsonObject statuses = new JsonObject();
		statuses.put("primaryPhoneNumberVerificationStatus", verified);
		statuses.put("primaryEmailVerificationStatus", emailVerified);
		JsonObject answer = new JsonObject();
		answer.put("sessionToken", token);
		answer.put("services", new JsonArray());
		answer.put("verificationStatuses", statuses);
		return new Answer(200, answer, "login " + email + " -> session for " + user.id);
	}

	private Answer registerUser(Hashtable params) throws BadRequest, JsonException {
		JsonObject request = jsonParam(params, "request");
		String password = string(request, "password");
		JsonObject profile = object(request, "profile");
		String email = profile == null ? null : string(profile, "primaryEmail");
		if (password == null || password.length() == 0 || email == null || email.length() == 0) {
			throw new BadRequest("password and profile.primaryEmail are required");
		}
		String phone = string(profile, "primaryPhoneNumber");
		String firstName = string(profile, "firstName");
		if (phone == null) {
			phone = "";
		}
		if (firstName == null) {
			firstName = "";
		}
		User user = addUser(email, password, phone, firstName);
		if (user == null) {
			return new Answer(200, error(409, "This email address is already registered"), "registerUser " + email
					+ " -> already registered");
		}
		JsonObject outProfile = new JsonObject();
		outProfile.put("uid", user.id);
		outProfile.put("primaryEmail", user.email);
		outProfile.put("primaryPhoneNumber", user.phone);
		outProfile.put("firstName", user.firstName);
		JsonObject answer = new JsonObject();
		answer.put("password", user.password);
		answer.put("profile", outProfile);
		return new Answer(200, answer, "registerUser " + email + " -> user " + user.id);
	}

	private Answer recoverPassword(Hashtable params) throws BadRequest, JsonException {
		JsonObject profile = jsonParam(params, "profile");
		String email = string(profile, "primaryEmail");
		if (email == null || email.length() == 0) {
			throw new BadRequest("profile.primaryEmail is required");
		}
		User user = userByEmail(email);
		if (user == null) {
			return new Answer(200, error(404, "No account with this email address"), "recoverPassword " + email
					+ " -> no such account");
		}
		JsonObject answer = new JsonObject();
		answer.put("primaryEmail", email);
		answer.put("sent", Boolean.TRUE);
		return new Answer(200, answer, "recoverPassword " + email + " -> sent to user " + user.id);
	}

	private Answer updateContacts(Hashtable params) throws BadRequest, JsonException {
		JsonObject token = jsonParam(params, "sessionToken");
		String loginId = string(token, "loginId");
		String sessionId = string(token, "sessionId");
		JsonObject request = jsonParam(params, "request");
		JsonObject addressbook = object(request, "addressbook");
		if (addressbook == null) {
			throw new BadRequest("request.addressbook is required");
		}
		JsonArray list = array(addressbook, "contacts");
		Vector received = new Vector();
		if (list != null) {
			for (int i = 0; i < list.values.size(); i++) {
				Object item = list.values.elementAt(i);
				if (!(item instanceof JsonObject)) {
					throw new BadRequest("contacts[" + i + "] is not an object");
				}
				received.addElement(item);
			}
		}
		StringBuffer log = new StringBuffer("updateContacts ").append(loginId);
		int total;
		synchronized (this) {
			if (loginId == null || sessionId == null || !loginId.equals(sessions.get(sessionId))) {
				return new Answer(200, error(403, "Invalid session"), log.append(" -> invalid session").toString());
			}
			updateRequests++;
			Vector mine = (Vector) contacts.get(loginId);
			if (mine == null) {
				mine = new Vector();
				contacts.put(loginId, mine);
			}
			log.append(':');
			for (int i = 0; i < received.size(); i++) {
				JsonObject item = (JsonObject) received.elementAt(i);
				String type = string(item, "updateType");
				Contact contact = new Contact(orEmpty(string(item, "firstName")), orEmpty(string(item, "lastName")),
						strings(item, "phoneNumber"), strings(item, "email"));
				log.append(i == 0 ? " " : ", ").append(type).append(' ').append(contact.name()).append(" [")
						.append(join(contact.phones, ",")).append("] [").append(join(contact.emails, ",")).append(']');
				if ("NEW".equals(type) || "MODIFY".equals(type)) {
					Contact existing = find(mine, contact.key());
					if (existing == null) {
						mine.addElement(contact);
					} else {
						existing.phones = contact.phones;
						existing.emails = contact.emails;
					}
				} else {
					log.append(" (ignored)");
				}
			}
			if (received.size() == 0) {
				log.append(" no contacts");
			}
			total = mine.size();
		}
		log.append(" (now ").append(total).append(" contacts)");
		JsonObject answer = new JsonObject();
		answer.put("received", Integer.valueOf(received.size()));
		return new Answer(200, answer, log.toString());
	}

	private static Contact find(Vector list, String key) {
		for (int i = 0; i < list.size(); i++) {
			Contact c = (Contact) list.elementAt(i);
			if (c.key().equals(key)) {
				return c;
			}
		}
		return null;
	}

	// ------------------------------------------------------------- helpers

	private static JsonObject error(int code, String message) {
		JsonObject o = new JsonObject();
		try {
			o.put("errorCode", Integer.valueOf(code));
			o.put("message", message);
		} catch (JsonException e) {
			throw new IllegalStateException(e.toString());
		}
		return o;
	}

	private static JsonObject jsonParam(Hashtable params, String name) throws BadRequest, JsonException {
		String text = (String) params.get(name);
		if (text == null) {
			throw new BadRequest("Parameter " + name + " is required");
		}
		return new JsonObject(text);
	}

	/** The string at key, or null if absent, null or not a string. */
	private static String string(JsonObject o, String key) {
		if (o == null || !o.has(key)) {
			return null;
		}
		try {
			return o.getString(key);
		} catch (Exception e) {
			return null;
		}
	}

	private static JsonObject object(JsonObject o, String key) {
		if (o == null || !o.has(key)) {
			return null;
		}
		try {
			return o.getObject(key);
		} catch (Exception e) {
			return null;
		}
	}

	private static JsonArray array(JsonObject o, String key) {
		if (o == null || !o.has(key)) {
			return null;
		}
		try {
			return o.getArray(key);
		} catch (Exception e) {
			return null;
		}
	}

	/** The non-null values of the array at key, as strings; empty if absent. */
	private static Vector strings(JsonObject o, String key) {
		Vector result = new Vector();
		JsonArray a = array(o, key);
		if (a != null) {
			for (int i = 0; i < a.values.size(); i++) {
				Object v = a.values.elementAt(i);
				if (v != null) {
					result.addElement(v.toString());
				}
			}
		}
		return result;
	}

	private static String orEmpty(String s) {
		return s == null ? "" : s;
	}

	private static String join(Vector v, String separator) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < v.size(); i++) {
			if (i > 0) {
				sb.append(separator);
			}
			sb.append(v.elementAt(i));
		}
		return sb.toString();
	}

	// ---------------------------------------------------------------- main

	/**
	 * <code>[--port N] [--user email:password]... [-- microemulator args...]</code>
	 */
	public static void main(String[] args) throws IOException {
		int port = 8088;
		Vector users = new Vector();
		String[] emulatorArgs = null;
		for (int i = 0; i < args.length; i++) {
			String arg = args[i];
			if ("--".equals(arg)) {
				emulatorArgs = new String[args.length - i - 1];
				System.arraycopy(args, i + 1, emulatorArgs, 0, emulatorArgs.length);
				break;
			} else if ("--port".equals(arg) && i + 1 < args.length) {
				port = Integer.parseInt(args[++i]);
			} else if ("--user".equals(arg) && i + 1 < args.length && args[i + 1].indexOf(':') > 0) {
				users.addElement(args[++i]);
			} else {
				System.err.println("usage: ChatServer [--port N] [--user email:password]... [-- microemulator args...]");
				System.exit(2);
			}
		}
		ChatServer server = new ChatServer(port);
		Vector added = new Vector();
		for (Enumeration e = users.elements(); e.hasMoreElements();) {
			String user = (String) e.nextElement();
			int colon = user.indexOf(':');
			String email = user.substring(0, colon);
			try {
				added.addElement("chat-server: user " + email + " -> " + server.addUser(email, user.substring(colon + 1), ""));
			} catch (IllegalArgumentException ex) {
				added.addElement("chat-server: user " + email + " -> already added, skipped");
			}
		}
		server.start();
		System.out.println("chat-server: listening on http://127.0.0.1:" + server.getPort() + "/");
		for (int i = 0; i < added.size(); i++) {
			System.out.println(added.elementAt(i));
		}
		if (emulatorArgs != null) {
			org.microemu.app.Main.main(emulatorArgs);
		}
	}
}
