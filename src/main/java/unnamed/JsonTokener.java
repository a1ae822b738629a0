package unnamed;

/**
 * A JsonTokener takes a source string and extracts characters and tokens from
 * it. It is used by the JsonObject and JsonArray constructors to parse JSON
 * source strings.
 */
public final class JsonTokener {

	/**
	 * The index of the next character. It also moves past the end of the
	 * source, so back() after reading the end steps back onto it.
	 */
	private int index;

	/** The source string being tokenized. */
	private final String source;

	/**
	 * Construct a JsonTokener from a string.
	 * 
	 * @param s
	 *            A source string.
	 */
	public JsonTokener(final String s) {
		this.index = 0;
		this.source = s;
	}

	/**
	 * Back up one character, so the last character read is read again.
	 */
	public void back() {
		if (index > 0) {
			index -= 1;
		}
	}

	/**
	 * Get the next character in the source string.
	 * 
	 * @return The next character, or 0 if past the end of the source string.
	 */
	public char next() {
		final char c = index < source.length() ? source.charAt(index) : 0;
		index += 1;
		return c;
	}

	/**
	 * Get the next char in the string, skipping whitespace.
	 * 
	 * @return A character, or 0 if there are no more characters.
	 */
	public char nextClean() {
		for (;;) {
			final char c = next();
			if (c == 0 || c > ' ') {
				return c;
			}
		}
	}

	/**
	 * Return the characters up to the next close quote character. Backslash
	 * processing is done.
	 * 
	 * @param quote
	 *            The quoting character, either <code>"</code> or <code>'</code>.
	 * @return A String.
	 * @throws JsonException
	 *             Unterminated string.
	 */
	public String nextString(final char quote) throws JsonException {
		final StringBuffer sb = new StringBuffer();
		for (;;) {
			char c = next();
			switch (c) {
			case 0:
			case '\n':
			case '\r':
				throw syntaxError("Unterminated string");
			case '\\':
				c = next();
				switch (c) {
				case 'b':
					sb.append('\b');
					break;
				case 't':
					sb.append('\t');
					break;
				case 'n':
					sb.append('\n');
					break;
				case 'f':
					sb.append('\f');
					break;
				case 'r':
					sb.append('\r');
					break;
				case 'u':
					if (index + 4 > source.length()) {
						throw syntaxError("Bad escape");
					}
					try {
						sb.append((char) Integer.parseInt(source.substring(index, index + 4), 16));
					} catch (final NumberFormatException e) {
						throw syntaxError("Bad escape");
					}
					index += 4;
					break;
				default:
					sb.append(c);
				}
				break;
			default:
				if (c == quote) {
					return sb.toString();
				}
				sb.append(c);
			}
		}
	}

	/**
	 * Get the next value. The value can be a Boolean, Integer, Long, Double,
	 * String, JsonArray, JsonObject, or null for the JSON null.
	 * 
	 * @return An object.
	 * @throws JsonException
	 *             If the text is not a value.
	 */
	public Object nextValue() throws JsonException {
		char c = nextClean();
		switch (c) {
		case '"':
		case '\'':
			return nextString(c);
		case '{':
			back();
			return new JsonObject(this);
		case '[':
			back();
			return new JsonArray(this);
		}

		// Accumulate the characters up to a delimiter: true, false, null or a number.
		final StringBuffer sb = new StringBuffer();
		while (c >= ' ' && ",:]}/\\\"[{;=#".indexOf(c) < 0) {
			sb.append(c);
			c = next();
		}
		back();

		final String s = sb.toString().trim();
		if (s.equals("")) {
			throw syntaxError("Missing value");
		}
		if (s.equals("true")) {
			return Boolean.TRUE;
		}
		if (s.equals("false")) {
			return Boolean.FALSE;
		}
		if (s.equals("null")) {
			return null;
		}
		try {
			if (s.indexOf('.') >= 0 || s.indexOf('e') >= 0 || s.indexOf('E') >= 0) {
				return Double.valueOf(s);
			}
			try {
				return new Integer(Integer.parseInt(s));
			} catch (final NumberFormatException e) {
				return new Long(Long.parseLong(s));
			}
		} catch (final NumberFormatException e) {
			throw syntaxError("Bad value " + s);
		}
	}

	/**
	 * Make a JsonException to signal a syntax error.
	 * 
	 * @param message
	 *            The error message.
	 * @return A JsonException object, suitable for throwing
	 */
	public JsonException syntaxError(final String message) {
		return new JsonException(message + " at character " + index);
	}
}
