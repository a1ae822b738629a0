package unnamed;

/**
 * Receives the outcome of a request: success, the parsed answer or the error, and the argument
 * the request was made with.
 */
public interface ResponseCallback {
	void onResult(boolean success, Object result, Object arg);
}
