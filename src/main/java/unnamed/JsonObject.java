package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/**
 * A JSONObject is an unordered collection of name/value pairs. Its external
 * text form is a string wrapped in curly braces with colons between the names
 * and values, and commas between the pairs. Pairs are written back in the
 * order they were put.
 */
public final class JsonObject {

	/**
	 * The Hashtable where the JSONObject's values are kept.
	 */
	private Hashtable map;

	/**
	 * The names in the order they were put, for toString.
	 */
	private Vector keys;

	/**
	 * A name written first and with no value; see setIdField.
	 */
	private String idField = null;

	/** Construct an empty JSONObject. */
	public JsonObject() {
		map = new Hashtable();
		keys = new Vector();
	}

	/**
	 * Construct a JSONObject from a tokener. A pair whose value is null is left
	 * out, so has() is false for it.
	 * 
	 * @param x
	 *            A tokener whose text begins with <code>{</code> and ends with
	 *            <code>}</code>.
	 * @throws JsonException
	 *             If there is a syntax error in the source string.
	 */
	public JsonObject(final JsonTokener x) throws JsonException {
		this();
		if (x.nextClean() != '{') {
			throw x.syntaxError("A JSONObject text must begin with '{'");
		}
		for (;;) {
			char c = x.nextClean();
			switch (c) {
			case 0:
				throw x.syntaxError("A JSONObject text must end with '}'");
			case '}':
				return;
			case '"':
			case '\'':
				break;
			default:
				throw x.syntaxError("A JSONObject key must be a string");
			}
			final String key = x.nextString(c);
			if (x.nextClean() != ':') {
				throw x.syntaxError("Expected a ':' after a key");
			}
			put(key, x.nextValue());

			switch (x.nextClean()) {
			case ',':
			case ';':
				if (x.nextClean() == '}') {
					return;
				}
				x.back();
				break;
			case '}':
				return;
			default:
				throw x.syntaxError("Expected a ',' or '}'");
			}
		}
	}

	/**
	 * Construct a JSONObject from a source JSON text string.
	 * 
	 * @param source
	 *            A string beginning with <code>{</code> and ending with
	 *            <code>}</code>.
	 * @throws JsonException
	 *             If there is a syntax error in the source string.
	 */
	public JsonObject(final String source) throws JsonException {
		this(new JsonTokener(source));
	}

	public boolean has(final String key) {
		return map.containsKey(key);
	}

	private Object get(final String key) throws JsonException {
		final Object o = key == null ? null : map.get(key);
		if (o == null) {
			throw new JsonException("JSONObject[" + quote(key) + "] not found.");
		}
		return o;
	}

	public String getString(final String key) throws JsonException {
		return get(key).toString();
	}

	public int getInt(final String key) throws JsonException {
		final Object o = get(key);
		if (o instanceof Double) {
			return (int) ((Double) o).doubleValue();
		}
		try {
			return Integer.parseInt(o.toString());
		} catch (final NumberFormatException e) {
			throw new JsonException("JSONObject[" + quote(key) + "] is not a number.");
		}
	}

	public boolean getBoolean(final String key) throws JsonException {
		final Object o = get(key);
		if (o.equals(Boolean.TRUE) || o.toString().equals("true")) {
			return true;
		}
		if (o.equals(Boolean.FALSE) || o.toString().equals("false")) {
			return false;
		}
		throw new JsonException("JSONObject[" + quote(key) + "] is not a Boolean.");
	}

	public JsonObject getObject(final String key) throws JsonException {
		final Object o = get(key);
		if (o instanceof JsonObject) {
			return (JsonObject) o;
		}
		throw new JsonException("JSONObject[" + quote(key) + "] is not a JSONObject.");
	}

	public JsonArray getArray(final String key) throws JsonException {
		final Object o = get(key);
		if (o instanceof JsonArray) {
			return (JsonArray) o;
		}
		throw new JsonException("JSONObject[" + quote(key) + "] is not a JSONArray.");
	}

	/**
	 * Put a key/value pair in the JSONObject. A null value removes the key.
	 * 
	 * @return this.
	 * @throws JsonException
	 *             If the key is null.
	 */
	public JsonObject put(final String key, final Object value) throws JsonException {
		if (key == null) {
			throw new JsonException("Null key.");
		}
		if (value == null) {
			map.remove(key);
			keys.removeElement(key);
		} else {
			if (!map.containsKey(key)) {
				keys.addElement(key);
			}
			map.put(key, value);
		}
		return this;
	}

	/**
	 * Names a field that is written first and with no value (null), for the
	 * server to fill in.
	 */
	public void setIdField(final String name) {
		idField = name;
	}

	/**
	 * Make a JSON text of this JSONObject, with no whitespace.
	 */
	public String toString() {
		final StringBuffer sb = new StringBuffer("{");
		if (idField != null) {
			sb.append(quote(idField)).append(":null");
		}
		for (int i = 0; i < keys.size(); i++) {
			final String key = (String) keys.elementAt(i);
			if (sb.length() > 1) {
				sb.append(',');
			}
			sb.append(quote(key)).append(':').append(valueToString(map.get(key)));
		}
		return sb.append('}').toString();
	}

	/**
	 * Make JSON text of a value: null, a Boolean or a number as is, a
	 * JsonObject or JsonArray as its text, anything else as a quoted string.
	 */
	public static String valueToString(final Object value) {
		if (value == null) {
			return "null";
		}
		if (value instanceof Boolean || value instanceof Integer || value instanceof Long
				|| value instanceof Double || value instanceof JsonObject || value instanceof JsonArray) {
			return value.toString();
		}
		return quote(value.toString());
	}

	/**
	 * Produce a string in double quotes with backslash sequences in all the
	 * right places.
	 */
	private static String quote(final String string) {
		if (string == null) {
			return "\"\"";
		}
		final StringBuffer sb = new StringBuffer("\"");
		for (int i = 0; i < string.length(); i++) {
			final char c = string.charAt(i);
			switch (c) {
			case '\\':
			case '"':
				sb.append('\\').append(c);
				break;
			case '\b':
				sb.append("\\b");
				break;
			case '\t':
				sb.append("\\t");
				break;
			case '\n':
				sb.append("\\n");
				break;
			case '\f':
				sb.append("\\f");
				break;
			case '\r':
				sb.append("\\r");
				break;
			default:
				if (c < ' ') {
					final String hex = "000" + Integer.toHexString(c);
					sb.append("\\u").append(hex.substring(hex.length() - 4));
				} else {
					sb.append(c);
				}
			}
		}
		return sb.append('"').toString();
	}
}
