package unnamed;

/**
 * Thrown by the JSON classes if things are amiss.
 */
public final class JsonException extends Exception {
	/**
	 * Constructs a JSONException with an explanatory message.
	 * 
	 * @param message
	 *            Detail about the reason for the exception.
	 */
	public JsonException(final String message) {
		super(message);
	}

	/**
	 * Constructs a new JSONException with the message of the given cause.
	 */
	public JsonException(final Throwable cause) {
		// Only the cause's message is kept; the cause itself is not stored.
		super(cause.getMessage());
	}
}
