/*
 * An exception whose toString returns message when set, otherwise a fixed connection-failure text
 * followed by errorCode in parentheses, (-1) by default.
 */
package unnamed;

public final class ConnectionException extends Exception {	
	
	public int errorCode = -1;
	
	public String message = null;
	
	private static String defaultMessage = null;
	
	public final String toString(){
		
		if(this.message != null){
			return message;
		}
		
		if(defaultMessage == null) {
			defaultMessage="Could not connect to the internet, please check your connection settings and restart Pinch";
		}
	
		return new StringBuffer().append(defaultMessage)
			.append(" (").append(this.errorCode).append(")")
			.toString();
	}
}
