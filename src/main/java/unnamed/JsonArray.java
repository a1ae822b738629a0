package unnamed;

import java.util.Vector;

/**
 * A JSONArray is an ordered sequence of values. Its external text form is a
 * string wrapped in square brackets with commas separating the values.
 */
public final class JsonArray {

	/**
	 * The Vector where the JSONArray's values are kept.
	 */

	public Vector values;

	/** Construct an empty JSONArray. */
	public JsonArray() {
		values = new Vector();
	}

	/**
	 * Construct a JSONArray from a source JSON text.
	 * 
	 * @param x
	 *            A tokener whose text begins with <code>[</code>&nbsp;<small>(left
	 *            bracket)</small> and ends with <code>]</code>&nbsp;<small>(right
	 *            bracket)</small>.
	 * @throws JsonException
	 *             If there is a syntax error.
	 */
	public JsonArray(final JsonTokener x) throws JsonException {
		// A comma right after another comma adds a null element, and a trailing separator before
		// ']' is accepted. A semicolon also counts as a separator.
		this();
		if (x.nextClean() != '[') {
			throw x.syntaxError("A JSONArray text must start with '['");
		}
		if (x.nextClean() == ']') {
			return;
		}
		// Steps back so the first value's opening character is read again by the loop.
		x.back();
		for (;;) {
			if (x.nextClean() == ',') {
				x.back();
				values.addElement(null); // not standard
			} else {
				x.back();
				values.addElement(x.nextValue());
			}
			switch (x.nextClean()) {
			case ',':
			case ';':
				if (x.nextClean() == ']') {
					return;
				}
				x.back();
				break;
			case ']':
				return;
			default:
				throw x.syntaxError("Expected a ',' or ']'");
			}
		}
	}

	/**
	 * Make a string from the contents of this JSONArray. The
	 * <code>separator</code> string is inserted between each element. Warning: This
	 * method assumes that the data structure is acyclical.
	 * 
	 * @param separator
	 *            A string that will be inserted between the elements.
	 * @return a string.
	 * @throws JsonException
	 *             If an element cannot be converted to JSON text.
	 */
	private String join(final String separator) throws JsonException {
		final int len = values.size();
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < len; i += 1) {
			if (i > 0) {
				sb.append(separator);
			}
			sb.append(JsonObject.valueToString(values.elementAt(i)));
		}
		return sb.toString();
	}

	/**
	 * Make a JSON text of this JSONArray. For compactness, no unnecessary
	 * whitespace is added. If it is not possible to produce a syntactically correct
	 * JSON text then null will be returned instead.
	 * <p>
	 * Warning: This method assumes that the data structure is acyclical.
	 * 
	 * @return a printable, displayable, transmittable representation of the array.
	 */
	public String toString() {
		try {
			return '[' + join(",") + ']';
		} catch (final Exception e) {
			return null;
		}
	}

}
