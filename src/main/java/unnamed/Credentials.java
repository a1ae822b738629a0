package unnamed;

public final class Credentials {
	public String loginId;
	public String password;
	/**
	 * Login credentials to be encoded into a POST body
	 */
	public Credentials(String loginId, String password){
		this.loginId = loginId;
		this.password = password;
	}
}
