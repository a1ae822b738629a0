/*
 * Exception holding a numeric error code and optional message, whose text falls back to a generic
 * message.
 */
package unnamed;

public final class ApiException extends Exception {
    public int errorCode = -1;
    public String message = null;
    private static String defaultMessage = null;
    
    public final String toString()
    {
        if (message != null) {
            return message;
        }
        
        if (defaultMessage == null) {
            defaultMessage = "Internal error";
        }
        
        // With no message and the default code, this yields "Internal error (-1)".
        return defaultMessage+" ("+errorCode+")";
    }
}
