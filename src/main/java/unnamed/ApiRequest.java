/*
 * Queues chat-server HTTP calls and runs each one in execute, reporting the outcome through a
 * ResponseCallback. Every constructor appends the request to the shared pending vector and starts
 * a low-priority RequestWorker when none is flagged as running and workerCount is below
 * maxWorkers. execute chooses by state: a login that keeps sessionId, loginId and status flags in
 * static fields and saves the credentials to a record store, a logout that sends those session
 * fields back, or a POST of a prepared body to a relative path. postRequest does the shared POST
 * and JSON parsing, and escapeJson and encodeValue shape the body values.
 */
package unnamed;

import a.PinchMIDlet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class ApiRequest {

	/**
	 * Shared exception handed to the callback in place of the caught one when a failure coincides
	 * with the RequestConnection reporting timedOut.
	 */
	private static Exception timeoutError = new Exception("Timeout");
	
	
	/**
	 * Set by login before the request is queued, so it is set even for a login that later fails.
	 */
	public static Credentials credentials;
	
	public final void unregister(){
		pending.removeElement(this);
	}
	
	/**
	 * Filled from the sessionToken of a successful login reply and copied into the logout body.
	 */
	public static String sessionId = null;
	public static String loginId = null;
	public static boolean hasServices = false;
	public static boolean unverified = false;
	
	private ResponseCallback callback;
	private Object callbackArg;
	
	/**
	 * The data to be passed as a payload for the server
	 */
	private Object payload;
	/**
	 * The relative path for the server to handle
	 */
	private String path = null;
	
	public byte kind;
	
	/**
	 * The current state of the request - 0 = 'login', 1 = 'logout',
	 * -1 = post the payload to path
	 */
	private int state;

	public static Vector pending = new Vector();
	/**
	 * Tells the constructors whether a worker is active; only the POST branch of execute clears
	 * it.
	 */
	static boolean workerRunning = false;
	static int workerCount = 0;
	private int maxWorkers = 2;
	
	/**
	 * Name of the record store holding the saved login
	 */
	public static String loginRecordName = "_login";
	public static String firstRunRecordName = "_first";
	/**
	 * Prefix of the contacts record store names
	 */
	public static String contactsRecordPrefix = "_contacts_";

	private static int maxBatchSize = 20;

	/**
	 * The server, from the JAD attribute Server-URL when it is set
	 */
	private static String baseUrl = PinchMIDlet.instance.getAppProperty("Server-URL") != null
			? PinchMIDlet.instance.getAppProperty("Server-URL") : "http://chat-server.example/";
	
	/**
	 * Client version sent with the device info on login
	 */
	private static String clientVersion = PinchMIDlet.instance.getAppProperty("MIDlet-Version");
	
	private ApiRequest(ResponseCallback cb, Object arg, Object cred){
		this.callback = cb;
		this.callbackArg = arg;
		this.payload = cred;
		this.state = 0; // LOGIN
		
		ApiRequest.pending.addElement(this);
		
		if(!workerRunning && workerCount < maxWorkers){
			workerRunning = true;
			
			Thread t;
			(t = new RequestWorker()).setPriority(Thread.MIN_PRIORITY);
			t.start();
		}
	}
	
	private ApiRequest(ResponseCallback cb, Object arg, byte[] payload, String path, byte mode){
		this.callback = cb;
		this.callbackArg = arg;
		this.payload = payload;
		this.path = path;
		this.state = -1; // POST to path
		
		// Any exception while queuing or starting the worker is swallowed, so the caller still
		// gets the object.
		try{
		
		ApiRequest.pending.addElement(this);
		
		if(!workerRunning && workerCount < maxWorkers){
			workerRunning = true;
			
			Thread t;
			(t = new RequestWorker()).setPriority(Thread.MIN_PRIORITY);
			t.start();
		}
		} catch(Exception e){
		}
	}

	public static final ApiRequest login(Credentials cred, ResponseCallback cb, Object arg){
		credentials = cred;
		return new ApiRequest(cb,arg,cred);
	}

	
	/**
	 * XXX: POST is blocking, UI call must be threaded
	 */
	public final void execute(){
		
		Object obj = null;
		
		switch(this.state){
		
		case -1: // POST to path
			HttpConnection connect = null;
			RequestConnection superConnect = null;
			boolean success = false;
			
			byte[] body = (byte[]) this.payload;
			
			try{
				connect = (HttpConnection) Connector.open(baseUrl + this.path);
				superConnect = new RequestConnection(connect);
				
				obj = postRequest(connect, body);
				
				// A reply carrying errorCode fails and is replaced by what
				// ContactSyncRequest.parseErrorResponse builds from it; any other parsed reply
				// succeeds.
				if(obj != null && ((JsonObject)obj).has("errorCode")){
					success = false;
					obj = ContactSyncRequest.parseErrorResponse((JsonObject)obj);
				}else{
					success = true;
				}
			} catch (OutOfMemoryError om){
			} catch (SecurityException e) {
				obj = e;
			}catch (Exception e){
					if(superConnect != null && superConnect.timedOut){
						obj = timeoutError;
					}else{
						obj = e;
					}
			}finally{
				// postRequest has already closed the connection; this close matters when the
				// failure came earlier, and an exception from closing twice is ignored.
				if(connect != null)try{connect.close();} catch(Exception e){}
				try{
					superConnect.close();
				} catch(Exception e){
				}
			}
			
			// Cleared before the callback, so a request created inside onResult can start a fresh
			// worker.
			workerRunning = false;
			
			if(this.callback!=null)
				this.callback.onResult(success, obj, this.callbackArg);
			break;
			
		case 0: // LOGIN
			
			Credentials cred = (Credentials) this.payload;
			
			HttpConnection connection = null;
			RequestConnection requestConnection = null;
			boolean success2 = false;

		// Two form fields, credentials and deviceInfo, each a JSON object whose values pass
		// through escapeJson and then encodeValue; e.g. password p"w becomes p\"w, then p%5C"w,
		// while the = and & joining the fields stay literal.
		try{
			
			// Write encoded credentials
			byte[] body2 = new StringBuffer()
			.append("credentials=").append(encodeValue(new StringBuffer().append("{\"loginId\":\"").append(escapeJson(cred.loginId)).append("\",\"password\":\"").append(escapeJson(cred.password))
					.append("\"}").toString())).append("&").append("deviceInfo=").append(encodeValue(new StringBuffer().append("{\"deviceUri\":\"j2me_basic:").append(escapeJson(cred.loginId)).append("\",\"locale\":\"en\",")
					.append("\"clientVersion\":\"").append(clientVersion).append("\",")
					.append("\"protocolVersion\":\"").append("1.3.15").append("\",")
					.append("\"osName\":\"J2ME\"").append(",\"applicationId\":\"YOUR_APPLICATION_ID\"")
					.append("}").toString())).toString().getBytes();
				connection = (HttpConnection) Connector.open(baseUrl 
					+ "chatapp/json/login");
				requestConnection = new RequestConnection(connection);
				
				obj = postRequest(connection, body2);
				
				// An errorCode reply is converted and fails, a sessionToken reply succeeds, and
				// any other reply fails with obj set to null.
				if(obj == null){
					obj = null;
				}else if(((JsonObject)obj).has("errorCode")){
					obj = ContactSyncRequest.parseErrorResponse((JsonObject)obj);
				}else if(obj != null && ((JsonObject)obj).has("sessionToken")){
					JsonObject json = (JsonObject) obj;
					
					JsonObject session = json.getObject("sessionToken");
					
					sessionId = session.getString("sessionId");
					loginId = session.getString("loginId");
					
					
					if(json.has("services") && json.getArray("services").values.size() > 0){
						hasServices = true;
					}
					
					if(json.has("verificationStatuses")){
						JsonObject statuses = json.getObject("verificationStatuses");
						
						// Each status defaults to verified, so a missing status object or verified
						// key never marks the account unverified; phone true with email false
						// does.
						boolean verifiedPhone = true;
						boolean verifiedEmail = true;
						
						JsonObject phoneStatus;
						if(statuses.has("primaryPhoneNumberVerificationStatus")
								&& (phoneStatus = statuses.getObject("primaryPhoneNumberVerificationStatus")).has("verified")){
							verifiedPhone = phoneStatus.getBoolean("verified");
						}
						
						JsonObject emailStatus;
						if(statuses.has("primaryEmailVerificationStatus")
								&& (emailStatus = statuses.getObject("primaryEmailVerificationStatus")).has("verified")){
							verifiedEmail = emailStatus.getBoolean("verified");
						}
						
						if(!verifiedPhone || !verifiedEmail){
							unverified = true;
						}
					}

					// Success is fixed before the save, so a failure while saving the credentials
					// does not change the reported result.
					success2 = true;

					try{
						// Deleting first leaves only this login stored: loginId then password as
						// two writeUTF strings, to be read back in that order.
						RecordStoreQueue.deleteStores(loginRecordName);
						RecordDataOutputStream output = RecordStoreQueue.createWriter(loginRecordName);
						output.writeUTF(cred.loginId);
						output.writeUTF(cred.password);
						// Closing the writer is what passes the buffered bytes to the record
						// store.
						output.close();
					}catch(Exception e){}
				}else{
					obj = null;
				}
				
			} catch (SecurityException e){
				obj = e;
			} catch (Exception e){
				if(requestConnection != null && requestConnection.timedOut){
					obj = timeoutError;
				} else {
					obj = e;
				}
			}finally{
				
				try{connection.close();} catch(Exception e){}
				try{requestConnection.close();} catch(Exception e){}
			}

			if(this.callback!=null)
				this.callback.onResult(success2, obj, callbackArg);
			
			return;
		case 1: // LOGOUT
			HttpConnection connection2 = null;
			RequestConnection requestConnection2 = null;
			boolean success3 = false;

		try{
			// A single sessionToken field holding the stored loginId and sessionId as JSON,
			// percent-encoded as one value.
			String body3 = new StringBuffer()
			.append("sessionToken=").append(encodeValue(new StringBuffer().append("{\"loginId\":\"").append(loginId).append("\",\"sessionId\":\"").append(sessionId)
					.append("\"}").toString())).toString();
				connection2 = (HttpConnection) Connector.open(baseUrl 
					+ "chatapp/json/logout");
				requestConnection2 = new RequestConnection(connection2);
				
				obj = postRequest(connection2, body3.getBytes());
				
				// Any reply postRequest returns without throwing counts as success, one with
				// errorCode included, and the saved login is then deleted.
				success3 = true;
				
				try{
					RecordStoreQueue.deleteStores(loginRecordName);
				}catch(Exception e){
				}
				
			} catch (Exception e){
				if(requestConnection2 != null && requestConnection2.timedOut){
					obj = timeoutError;
				} else {
					obj = e;
				}
			}finally{
				
				try{connection2.close();} catch(Exception e){}
				try{requestConnection2.close();} catch(Exception e){}
			}
			if(this.callback!=null){
				this.callback.onResult(success3, obj, callbackArg);
			}			
						
			return;		
		}
	}
	
	/**
	 * Builds request= followed by JSON in which only the values are percent-encoded while braces,
	 * quotes and colons stay literal, and queues it as a plain POST to chatapp/json/registerUser.
	 */
	public static final ApiRequest register(String number, String email, String password, String dob, ResponseCallback cb, Object cbArg){

		StringBuffer sb = new StringBuffer();
		sb.append("request=");
		sb.append("{\"password\":\"").append(encodeValue(escapeJson(password))).append("\",");
		
		String user = encodeValue(escapeJson(email));
		// The text before the first @ becomes firstName; an email without @ is used whole.
		if(email.indexOf('@')!=-1){
			user = encodeValue(escapeJson(email.substring(0, email.indexOf('@'))));
		}
		
		sb.append("\"profile\":{\"firstName\":\"").append(user);
		
		// Day comes from characters 0-1, month from 3-4 and year from 6 onward, whatever the
		// separators are; shorter or non-numeric text throws before anything is queued.
		int day = Integer.parseInt(dob.substring(0, 2));
		int month = Integer.parseInt(dob.substring(3, 5));
		int year = Integer.parseInt(dob.substring(6));
		sb.append("\",").append("\"birthDate\":{\"year\":").append(year).append(",\"month\":").append(month).append(",\"day\":").append(day).append("},");
		
		sb.append("\"primaryEmail\":\"").append(encodeValue(escapeJson(email))).append("\",\"primaryPhoneNumber\":\"").append(encodeValue(escapeJson(number))).append("\"}}");
		
		return new ApiRequest(cb, cbArg, sb.toString().getBytes(), "chatapp/json/registerUser", (byte) 0);
	}
	
	/**
	 * Any exception while building the body goes to callback as a failure and null is returned.
	 */
	public static final ApiRequest recoverPassword(String primary, ResponseCallback callback, Object arg){
		try{
			JsonObject profile = new JsonObject();
			
			profile.setIdField("uid");
			
			profile.put("primaryEmail", primary);
			
			StringBuffer buff = new StringBuffer();
			buff.append("sessionToken=").append("{}");
			buff.append("&profile=");
			buff.append(encodeValue(profile.toString()));
						
			return new ApiRequest(callback, arg, buff.toString().getBytes(), "chatapp/json/recoverPassword", (byte) 0);
		}catch(Exception e){
			if(callback!=null)callback.onResult(false, e, arg);
		}
		
		return null;
	}
	
	/**
	 * Hands the two lists of ids to a BatchRequest, together with
	 * maxBatchSize as the size per connection, and starts it.
	 * 
	 * @param first the first list of ids
	 * @param second the second list of ids
	 * @param callbackObserver
	 * @param arg
	 * @return always null
	 */
	public static final ApiRequest sendBatch(Vector first, Vector second, 
			ResponseCallback callbackObserver, Object arg){
		
		// Returns at once only when both vectors are null or empty; one non-empty list is enough.
		if(first == null || first.isEmpty()){
			if(second == null || second.isEmpty()){
				return null;
			}
		}
		
		final int perConnectionSize = maxBatchSize;
		// A fresh two-element array handed to ContactSyncRequest; this method never reads it.
		final int[] counts = new int[2];
		
		ContactSyncRequest batch;
		
		try{
			batch = new ContactSyncRequest(counts,
					callbackObserver, arg, 
					first, 
					perConnectionSize, 
					second);
			
			// Calling onResult with success true and no result is how the batch is started here.
			batch.onResult(true, null, null);
		}catch(Exception e){
			batch = null;
		}
		
		return null;
	}
	
	public ApiRequest(ResponseCallback cb, Object arg, byte[] payload, String path){
		this(cb, arg, payload, path, (byte) 0);
	}
	
	/**
	 * Each element must be a String and is escaped and percent-encoded while the separator goes in
	 * raw; e.g. a and b"c joined by a comma give a,b%5C"c, and an empty vector gives an empty
	 * string.
	 */
	public static final String joinEncoded(Vector values,
			String separator){
		StringBuffer result;
		String value = null;

		result = new StringBuffer();
		
		for(int i = 0, size = values.size(); i < size; i++){
			if(i != 0)
				result.append(separator);
			
			value = (String)values.elementAt(i);
			
			result.append(encodeValue(escapeJson(value)));
		}
		
		return result.toString();
	}
	
	/**
	 * Escapes quotes and backslashes so the value stays inside a JSON string
	 */
	static String escapeJson(String value){
		// null passes through; otherwise a backslash is put before each quote and each backslash,
		// so a"b becomes a\"b.
		if(value == null)
			return null;
		
		StringBuffer result = new StringBuffer();
		
		for(int i = 0, end = value.length(); i < end; i++){
			char ch = value.charAt(i);
			
			if(ch == '"' || ch == '\\')
				result.append('\\');
			
			result.append(ch);
		}
		
		return result.toString();
	}
	
	public static final String encodeValue(String value){
		if(value == null || value.length() == 0)
			return "";
		
		StringBuffer result = new StringBuffer();
		char ch;
		// Form values are percent-encoded UTF-8 bytes
		byte[] bytes;
		try{
			bytes = value.getBytes("UTF-8");
		}catch(java.io.UnsupportedEncodingException e){
			bytes = value.getBytes();
		}
		
		for(int i = 0, end = bytes.length; i < end; i++){
			// Masking makes each signed byte 0-255, so bytes of non-ASCII characters are escaped
			// rather than turned into negative values.
			ch = (char) (bytes[i] & 0xFF);
			
			// Letters, digits, - . _ ~ and the JSON punctuation { } : " [ ] , pass through; space,
			// &, = and every byte from 128 up are escaped.
			if((ch >= 'a' && ch <= 'z') 
					|| (ch >= 'A' && ch <= 'Z') 
					|| (ch >= '0' && ch <= '9') 
					|| ch =='-' 
					|| ch =='.' 
					|| ch =='_' 
					|| ch =='~'
					|| ch == '{'
					|| ch == '}'
					|| ch == ':'
					|| ch == '"'
					|| ch == '['
					|| ch == ']'
					|| ch == ','){
				result.append(ch);
			}else{
				result.append('%');
				
				// Uppercase hex padded to two digits: a newline (0x0A) gives %0A and the UTF-8
				// bytes of é give %C3%A9.
				String hex = Integer.toHexString(ch).toUpperCase();
				
				if(hex.length() == 1)
					result.append('0');
				
				result.append(hex);
			}
				
		}
		
		return result.toString();
	}
	
	/**
	 * Form-encodes the writeUTF bytes of s: letters, digits and . - * _ stay, space becomes +, and
	 * other bytes become lowercase %xx; an exception stops the loop and the text built so far is
	 * returned.
	 */
	private static String encodeUtf8(String s) {
		StringBuffer sbuf = new StringBuffer();
		int ch;
		try {
			ByteArrayOutputStream bout = new ByteArrayOutputStream();
			(new DataOutputStream(bout)).writeUTF(s);
			ByteArrayInputStream bin = new ByteArrayInputStream(bout
					.toByteArray());
			// skip the two length bytes written by writeUTF
			bin.read();
			bin.read();
			// writeUTF uses at most three bytes per character, so the lead byte picks how many
			// follow: below 224 one more, below 240 two more.
			while ((ch = bin.read()) >= 0) {
				if (((ch >= 'a') && (ch <= 'z')) || ((ch >= 'A') && (ch <= 'Z')) || ((ch >= '0') && (ch <= '9')) || (ch == '.')
						|| (ch == '-') || (ch == '*') || (ch == '_')) {
					sbuf.append((char) ch);
				} else if (ch == ' ') {
					sbuf.append('+');
				} else {
					if (ch < 128) {
						appendHex(ch, sbuf);
					} else {
						if (ch < 224) {
							appendHex(ch, sbuf);
							appendHex(bin.read(), sbuf);
						} else {
							if (ch < 240) {
								appendHex(ch, sbuf);
								appendHex(bin.read(), sbuf);
								appendHex(bin.read(), sbuf);
							}
						}
					}
				}
			}
		} catch (Exception ex) {
		}
		return sbuf.toString();
	}
	
	public static String xorDecode1(String s) {
		String key = "";
		int len = s.length();
		String tempkey =s;
		while(key.length()<len){
			key+=key;
		}
		key = key.substring(0,len);
		StringBuffer st = new StringBuffer();
		for(int i=0;i<len;i++){
			st.append((char)(tempkey.charAt(i)^key.charAt(i)));
		}
		String decd = "";
		try{
		decd = encodeUtf8(st.toString());
		}catch(Exception e){
			
		}
		return decd;
	}
	
	private static final void appendHex(int j,
			StringBuffer buf) {
  buf.append('%');
  if (j < 16) {
    buf.append('0');
  }
  buf.append(Integer.toHexString(j));
}
	
	/**
	 * Posts body on con as a form and parses the whole reply as one JsonObject, or throws; it
	 * closes con and its streams itself in finally.
	 */
	private static JsonObject postRequest(HttpConnection con, byte[] body) throws Exception{
		JsonObject result = null;
		OutputStream os = null;
		InputStream is = null;
		try
		{
 
			// Set to POST
			con.setRequestMethod(HttpConnection.POST);
			
			// Method and headers are set before openOutputStream, because the connection leaves
			// its setup state once that stream is opened; Content-Length is sent only with a body.
			con.setRequestProperty("Content-Type","application/x-www-form-urlencoded");      

			if(body != null)
				con.setRequestProperty("Content-Length", "" + body.length);                     
			
			// Get the output stream and write
			if(body != null){
				os = con.openOutputStream(); 
				os.write(body); 
			}
		
			// Read the whole response
					byte[] data = new byte[1024];
					int len = 0;
					
					StringBuffer raw = new StringBuffer();
					try{
					 is = con.openInputStream();
						while ((len = is.read(data, 0, 1024)) != -1) {
							// ISO-8859-1 maps each byte to one char, so a chunk boundary never
							// splits a character, and multi-byte UTF-8 in the reply stays as
							// separate chars.
							raw.append(new String(data, 0, len, "ISO-8859-1"));
						}
					}catch(Exception e){
						throw e;
					}
					result = new JsonObject(raw.toString());

		}
		catch (Exception e)
		{
			System.out.println(e.getMessage() + "");
			throw e;
		}
		finally
		{
			// Clean up
			if(os != null)
				try { os.close(); } catch (Exception e) {}
			if(is != null)
				try { is.close(); } catch (Exception e) {}
			if(con != null)
				try { con.close(); } catch (Exception e) {}
		}
	
		return result;
	}
	
	
}
